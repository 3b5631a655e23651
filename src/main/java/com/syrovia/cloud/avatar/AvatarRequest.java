/*
 * Sends the avatar HTTP calls through ApiResult and NoHttp and turns each outcome into a single
 * listener callback. The delete, use and list calls all go to /api/avatar under
 * WdAccountCache.sCloudURL, using DELETE, POST and GET. Any failure reaches the caller as a null
 * result, so callers only need to check for null. Image downloads go through NoHttp's shared
 * download queue into a folder and file name the caller chooses. They report the saved path, or
 * null on error or cancel.
 */
package com.syrovia.cloud.avatar;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountCache;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.rest.Request;
import com.syrovia.net.RequestUtil;

import java.util.HashMap;
import java.util.Map;

public class AvatarRequest {

    public interface OnDeleteAvatarListener {
        void onResult(AvatarInfo.DeleteAvatarResult result);
    }

    public interface OnDownloadAvatarListener {
        void onResult(String filePath);
    }

    public interface OnUseAvatarListener {
        void onResult(AvatarInfo.UseAvatarResult result);
    }

    public interface OnRequestAvatarsListener {
        void onResult(AvatarInfo result);
    }

    /**
     * 根据loginid删除自定义头像
     *
     * @param loginID
     * @param targetID
     * @param listener
     */
    public static void deleteAvatar(String loginID, String targetID, String aid, OnDeleteAvatarListener listener) {
        // The ids travel in the query string, so the request carries no parameter map.
        String url = WdAccountCache.sCloudURL + "/api/avatar?loginID=" + loginID + "&targetID=" + targetID + "&avatarID=" + aid;
        ApiResult.request(url, (Map<String, String>) null, RequestMethod.DELETE, AvatarInfo.DeleteAvatarResult.class, new ApiResult.Listener<AvatarInfo.DeleteAvatarResult>() {
            @Override
            public void onFailed(ApiResult result) {
                // A failure reaches the caller as null, which AvatarManager reads as a failed
                // delete.
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSucceed(AvatarInfo.DeleteAvatarResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });

    }

    /**
     * 根据url下载图片
     *
     * @param url
     * @param path
     * @param name
     * @param listener
     */
    public static void downloadAvatar(String url, String path, String name, final OnDownloadAvatarListener listener) {
        DownloadRequest request = NoHttp.createDownloadRequest(url, path, name, false, false);
        // 2 * 60 * 1000 is 120000 ms, two minutes. RequestUtil applies it together with the shared
        // request settings.
        RequestUtil.unifyRequestParams(request, 2 * 60 * 1000, true);
        // Every download is queued with what code 1, and none of the callbacks below read that
        // code.
        NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {
            @Override
            public void onStart(int what, boolean isResume, long rangeSize, Headers responseHeaders, long allCount) {

            }

            @Override
            public void onProgress(int what, int progress, long fileCount, long speed) {

            }

            @Override
            public void onFinish(int what, String filePath) {
                // filePath is where NoHttp saved the file, inside the folder and under the name
                // given to createDownloadRequest.
                if (listener != null) {
                    listener.onResult(filePath);
                }
            }

            @Override
            public void onDownloadError(int what, Exception exception) {
                // Errors and cancels both report null, so callers cannot tell them apart or see
                // the exception.
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onCancel(int what) {
                if (listener != null) {
                    listener.onResult(null);
                }
            }
        });


    }

    /**
     * 刷新头像信息
     *
     * @param loginID
     * @param targetID
     * @param listener
     */
    public static void requestAvatarsWithLoginID(String loginID, String targetID, OnRequestAvatarsListener listener) {
        String url = WdAccountCache.sCloudURL + "/api/avatar";
        // Unlike the other calls here, the ids go as request parameters, with the target under the
        // key _targetID.
        Map<String, String> params = new HashMap<>();
        params.put("loginID", loginID);
        params.put("_targetID", targetID);

        ApiResult.request(url, params, RequestMethod.GET, AvatarInfo.class, new ApiResult.Listener<AvatarInfo>() {
            @Override
            public void onFailed(ApiResult result) {
                // The base onFailed still runs before the caller receives null.
                super.onFailed(result);
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSucceed(AvatarInfo result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

    public static void useAvatar(String loginID, String targetID, String aid, byte[] bitmapByte, OnUseAvatarListener listener) {
        String url = WdAccountCache.sCloudURL + "/api/avatar?loginID=" + loginID + "&targetID=" + targetID + "&avatarID=" + aid;
        // bitmapByte becomes the POST body. uploadAndUseAvatarWithAvatarID passes file bytes, and
        // useAvatarWithAvatarID passes null.
        ApiResult.request(url, bitmapByte, RequestMethod.POST, AvatarInfo.UseAvatarResult.class, new ApiResult.Listener<AvatarInfo.UseAvatarResult>() {

            @Override
            public Request<String> getRequest() {
                return super.getRequest();
            }

            @Override
            public void onFailed(ApiResult result) {
                super.onFailed(result);
                // The base onFailed runs first, then the caller gets null instead of any error
                // detail.
                if (listener != null) {
                    listener.onResult(null);
                }
            }

            @Override
            public void onSucceed(AvatarInfo.UseAvatarResult result) {
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        });
    }

}
