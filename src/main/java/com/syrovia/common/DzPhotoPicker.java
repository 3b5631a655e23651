/*
 * Wraps the AndroidX photo picker contract so a caller registers once and then opens the system
 * picker by a simple media type. register ties a PickVisualMedia launcher to the caller and routes
 * each result to the callback, and the returned PhotoPickerLauncher builds a fresh request from
 * the MediaType on every launch. As with any registerForActivityResult call, register has to run
 * before the caller's lifecycle reaches STARTED, while launching can come later.
 */
package com.syrovia.common;

import android.net.Uri;

import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;

/**
 * 基于 Photo Picker 的统一调用入口
 */
public abstract class DzPhotoPicker {

  public enum MediaType {
    IMAGE_ONLY,
    VIDEO_ONLY,
    IMAGE_AND_VIDEO
  }

  public interface PhotoPickerLauncher {
    void launch(MediaType mediaType);
  }

  public interface PickResultCallback {
    void onPicked(Uri uri);
    void onCancelled();
  }

  private static PickVisualMediaRequest buildRequest(MediaType type) {
    return new PickVisualMediaRequest.Builder()
        .setMediaType(toVisualMediaType(type))
        .build();
  }

  private static ActivityResultContracts.PickVisualMedia.VisualMediaType toVisualMediaType(
      MediaType type) {
    // A null type is treated like IMAGE_AND_VIDEO, the same as the default branch.
    if (type == null) {
      return ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
    }
    switch (type) {
      case IMAGE_ONLY:
        return ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE;
      case VIDEO_ONLY:
        return ActivityResultContracts.PickVisualMedia.VideoOnly.INSTANCE;
      case IMAGE_AND_VIDEO:
      default:
        return ActivityResultContracts.PickVisualMedia.ImageAndVideo.INSTANCE;
    }
  }

  public static PhotoPickerLauncher register(ActivityResultCaller caller,
                                             PickResultCallback callback) {
    final ActivityResultLauncher<PickVisualMediaRequest> launcher =
        caller.registerForActivityResult(
            new ActivityResultContracts.PickVisualMedia(),
            uri -> {
              // The contract reports a null Uri when the user leaves without choosing, which
              // becomes onCancelled.
              if (uri != null) {
                callback.onPicked(uri);
              } else {
                callback.onCancelled();
              }
            });

    return mediaType -> {
      final PickVisualMediaRequest request = buildRequest(mediaType);
      launcher.launch(request);
    };
  }
}
