/*
 * Glide request options; each static factory creates a new builder, applies one option and returns
 * it for further chaining.
 */
package app.request;

import com.bumptech.glide.request.BaseRequestOptions;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class ImageRequestBuilder extends BaseRequestOptions<ImageRequestBuilder> {

  /**
   * decode sets the resource class the load must produce.
   */
  public static ImageRequestBuilder ofType(Class<?> type) {
    return new ImageRequestBuilder().decode(type);
  }

  public static ImageRequestBuilder ofCacheStrategy(DiskCacheStrategy strategy) {
    return new ImageRequestBuilder().diskCacheStrategy(strategy);
  }

  public static ImageRequestBuilder ofKey(Key key) {
    return new ImageRequestBuilder().signature(key);
  }
}
