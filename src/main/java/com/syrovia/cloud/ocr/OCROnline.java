/*
 * Client for an online OCR service that first obtains an access token and then posts a base64 JPEG
 * image as a form. The token is cached in mAccessToken and in a file under the app data directory,
 * so getAccessToken reaches the network only when neither copy is valid. startRecognize chains
 * token retrieval into generateRecognizeRequest, which posts to the recognize host plus the
 * Builder's mode. Listeners get raw JSON or an OcrError, normally from OkHttp's background thread.
 * The Builder set by newBuilder is shared by every later request; a token-error reply clears both
 * cached copies so the next call fetches a new token.
 */
package com.syrovia.cloud.ocr;

import android.graphics.Bitmap;

import app.ids.StringIds;

import com.syrovia.cloud.Base;
import com.syrovia.cloud.ocr.model.AccessToken;
import com.syrovia.cloud.ocr.model.OcrError;
import com.syrovia.cloud.ocr.model.OcrResult;
import com.syrovia.common.DzBitmap;
import com.syrovia.common.DzConfig;
import com.syrovia.common.StringUtils;
import com.syrovia.common.FileUtils;
import com.syrovia.view.ResourceUtils;
import com.syrovia.wdcloud.R;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import app.storage.AppPaths;

public class OCROnline {
    private static volatile OCROnline instance;
    private Builder mBuilder;
    private AccessToken mAccessToken;

    /**
     * Runs once through getInstance and builds the shared client, whose interceptor sets the form
     * Content-Type and JSON Accept headers on every request.
     */
    private OCROnline() {
        mBuilder = new Builder();
        if (HTTP_CLIENT == null) {
            HTTP_CLIENT = new OkHttpClient().newBuilder().addInterceptor(chain -> {
                Request.Builder b = chain.request().newBuilder();
                b.header("Content-Type", "application/x-www-form-urlencoded");
                b.header("Accept", "application/json");
                return chain.proceed(b.build());
            }).build();
        }
    }

    private static OkHttpClient HTTP_CLIENT;

    /**
     * Both endpoints take the host from configuration, falling back to a built-in host, and they
     * differ only in path.
     */
    private static final String AUTH_HOST = DzConfig.getStringOr(R.string.ocr_host, "https://aip.baidubce.com") + "/oauth/2.0/token";

    private static final String RECOGNIZE_HOST = DzConfig.getStringOr(R.string.ocr_host, "https://aip.baidubce.com") + "/rest/2.0/ocr/v1/";

    private static final String OCR_CONFIG_FILE = "ocr_config.bin";

    /**
     * Double-checked locking; instance is volatile, so other threads see it only once fully built.
     */
    public static OCROnline getInstance() {
        if (instance == null) {
            synchronized (OCROnline.class) {
                if (instance == null) {
                    instance = new OCROnline();
                }
            }
        }
        return instance;
    }

    /**
     * The resource value is passed through decodeAlphabet before being sent as client_id;
     * getSecretKey does the same for client_secret.
     */
    private String getApiKey() {
        return StringUtils.decodeAlphabet(ResourceUtils.getString(StringIds.ocr_api_key));
    }

    private String getSecretKey() {
        return StringUtils.decodeAlphabet(ResourceUtils.getString(StringIds.ocr_secret_key));
    }

    /**
     * A null bitmap gives null content, which generateRecognizeRequest reports as an image-data
     * error.
     */
    private String getValidContent(Bitmap bitmap) {
        return bitmap == null ? null :
                DzBitmap.toBase64Jpeg(bitmap);
    }

    /**
     * Sends the bitmap as given, with no resize and no size loop.
     */
    public void startRecognize(Bitmap bitmap, OnResultListener<String> listener) {
        getAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                if (mBuilder == null) {
                    mBuilder = new Builder();
                }
                String base64Content = getValidContent(bitmap);
                generateRecognizeRequest(accessToken.getAccessToken(), base64Content, listener);
            }

            @Override
            public void onError(OcrError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    public void startRecognize(String filePath, OnResultListener<String> listener) {
        getAccessToken(new OnResultListener<AccessToken>() {
            @Override
            public void onResult(AccessToken accessToken) {
                if (mBuilder == null) {
                    mBuilder = new Builder();
                }
                // The Builder's target size and quality drive the first resize.
                Bitmap resizeBitmap = ImageUtils.resize(filePath,
                        mBuilder.getDstWidth(), mBuilder.getDstHeight(), mBuilder.getQuality());
                String base64Content = getValidContent(resizeBitmap);
                float scale = 1.0f;
                // While the base64 text exceeds 8 MiB, the target shrinks by a tenth and the file
                // is resized again. For example, 1080x1080 becomes 972x972 at scale 0.9. A null
                // resize ends the loop, and the request then reports the error.
                while (base64Content != null && base64Content.getBytes().length > 8 * 1024 * 1024) {
                    scale -= 0.1f;
                    resizeBitmap = ImageUtils.resize(filePath,
                            (int)(mBuilder.getDstWidth() * scale), (int)(mBuilder.getDstHeight() * scale),
                            mBuilder.getQuality());
                    base64Content = getValidContent(resizeBitmap);
                }
                generateRecognizeRequest(accessToken.getAccessToken(), base64Content, listener);
            }

            @Override
            public void onError(OcrError error) {
                if (listener != null) {
                    listener.onError(error);
                }
            }
        });
    }

    /**
     * Requires mBuilder to be non-null; the startRecognize paths ensure this. The token travels as
     * a query parameter and the image as form field image.
     */
    public void generateRecognizeRequest(String accessToken, String base64Content,
                                         OnResultListener<String> listener) {
        if (StringUtils.isEmpty(base64Content)) {
            if (listener != null) {
                listener.onError(new OcrError("解析图片数据异常！"));
            }
            return;
        }
        try {
            // 创建FormBody.Builder
            FormBody.Builder formBuilder = new FormBody.Builder();
            formBuilder.add("image", base64Content);
            formBuilder.add("detect_direction", "true");

            if (mBuilder.getParams() != null && !mBuilder.getParams().isEmpty()) {
                // Blank keys are skipped. FormBody.add appends, so an extra key named image or
                // detect_direction adds a second field instead of replacing the first.
                for (Map.Entry<String, String> item : mBuilder.getParams().entrySet()) {
                    String key = item.getKey();
                    if (!StringUtils.isBlank(key)) {
                        formBuilder.add(key, item.getValue());
                    }
                }
            }

            FormBody body = formBuilder.build();
            // 创建Request
            Request request = new Request.Builder().url(RECOGNIZE_HOST + mBuilder.getMode() +
                    "?access_token=" + accessToken).post(body).build();
            // Asynchronous, so both callbacks run on OkHttp's thread rather than the caller's.
            HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onError(new OcrError(283505, "请求异常！"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A failed status, a missing body, or JSON that throws while parsing all fall
                    // through to the generic recognition error at the end.
                    if (response.isSuccessful() && response.body() != null) {
                        String json = response.body().string();
                        try {
                            // Parse the JSON error code to see if the current access_token has expired;
                            // if it has expired, delete the file where the access_token has been saved
                            OcrResult result = new OcrResult();
                            JSONObject resultObj = new JSONObject(json);
                            // A reply containing error_code is recorded as an error; otherwise the
                            // whole JSON text is kept for the listener.
                            if (resultObj.has("error_code")) {
                                int errorCode = resultObj.optInt("error_code");
                                String errorMsg = resultObj.optString("error_msg");
                                String logId = resultObj.optString("log_id");
                                result.setErrorCode(errorCode);
                                result.setErrorMsg(errorMsg);
                                result.setLogId(logId);
                            } else {
                                String logId = resultObj.optString("log_id");
                                result.setLogId(logId);
                                result.setJsonRes(json);
                            }

                            // If the token is reported invalid, the cached copies are cleared.
                            // When the file cannot be deleted, or there is no listener, the
                            // callback returns without notifying anyone.
                            if (result.isInvalidTokenError()) {
                                boolean success = clearAccessToken();
                                if (!success || listener == null) {
                                    return;
                                }

                                listener.onError(new OcrError("鉴权信息失效，请重试！"));
                                return;
                            }

                            if (result.isParseError()) {
                                if (listener == null) {
                                    return;
                                }

                                listener.onError(new OcrError(result.getErrorMsg()));
                                return;
                            }
                            if (listener != null) {
                                listener.onResult(result.getJsonRes());
                            }
                            return;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (listener != null) {
                        listener.onError(new OcrError("识别失败！"));
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new OcrError(283505, "请求异常！"));
            }
            e.printStackTrace();
        }
    }

    /**
     * Drops the in-memory token and deletes the saved file, returning whether the delete
     * succeeded.
     */
    private boolean clearAccessToken() {
        mAccessToken = null;
        return FileUtils.deleteFile(AppPaths.DATA_DIR + OCR_CONFIG_FILE);
    }

    private synchronized boolean isTokenValid() {
        return mAccessToken != null && mAccessToken.isValid();
    }

    /**
     * Loads the saved token from the file only while no token is held in memory. The method
     * returns null when the token is absent or isValid rejects it, which tells getAccessToken to
     * fetch a new one.
     */
    public AccessToken getAccessTokenCache() {
        if (mAccessToken == null) {
            mAccessToken = Base.parse(FileUtils.readFileText(AppPaths.DATA_DIR + OCR_CONFIG_FILE),
                    AccessToken.class);
        }

        if (isTokenValid()) {
            return mAccessToken;
        }

        return null;
    }

    public void getAccessToken(OnResultListener<AccessToken> listener) {
        AccessToken cache = getAccessTokenCache();
        // On a cache hit the listener is called synchronously on the caller's thread, unlike the
        // network path.
        if (cache != null) {
            if (listener != null) {
                listener.onResult(cache);
            }
            return;
        }

        try {
            // Create FormBody.Builder
            FormBody.Builder formBodyBuilder = new FormBody.Builder();
            // Client-credentials grant built from the two decoded keys.
            formBodyBuilder.add("grant_type", "client_credentials");
            formBodyBuilder.add("client_id", getApiKey());
            formBodyBuilder.add("client_secret", getSecretKey());

            FormBody body = formBodyBuilder.build();
            Request request = new Request.Builder().url(AUTH_HOST).post(body).build();
            HTTP_CLIENT.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (listener != null) {
                        listener.onError(new OcrError(283505, "请求异常！"));
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (response.isSuccessful() && response.body() != null) {
                        String json = response.body().string();
                        AccessToken accessToken = Base.parse(json, AccessToken.class);
                        if (accessToken != null) {
                            // The response's expires-in value goes through setExpiresOut before
                            // the token is cached and saved, so the stored copy carries it.
                            accessToken.setExpiresOut(accessToken.getExpiresIn());
                            mAccessToken = accessToken;
                            if (listener != null) {
                                // The listener is notified before the token is written. The file
                                // holds toString(), which getAccessTokenCache later reads back
                                // with Base.parse.
                                listener.onResult(accessToken);
                            }
                            FileUtils.saveFileText(AppPaths.DATA_DIR + OCR_CONFIG_FILE, accessToken.toString());
                            return;
                        }
                    }
                    if (listener != null) {
                        listener.onError(new OcrError("请求鉴权失败！"));
                    }
                }
            });
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(new OcrError(283505, "请求异常！"));
            }
            e.printStackTrace();
        }
    }

    /**
     * Replaces the options for every later request on the singleton, and a null argument restores
     * the defaults. The method returns the static instance, not necessarily this object.
     */
    public OCROnline newBuilder(Builder builder) {
        if (builder == null) {
            builder = new Builder();
        }
        mBuilder = builder;
        return instance;
    }

    /**
     * Source-only annotation listing the mode strings appended to the recognize path.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface OCR_MODE {
        String GENERAL = "general";
        String GENERAL_BASIC = "general_basic";
        String ACCURATE = "accurate";
        String ACCURATE_BASIC = "accurate_basic";
        String BUSINESS_LICENSE = "business_license";
        String TABLE = "table";
    }

    /**
     * Defaults are the general mode, a 1080x1080 target, quality 80 and no extra parameters.
     */
    public static final class Builder {
        private @OCR_MODE
        String mode = OCR_MODE.GENERAL;
        private int dstWidth = 1080;
        private int dstHeight = 1080;
        /**
         * Extra form fields, added after image and detect_direction.
         */
        private Map<String, String> params;
        private int quality = 80;

        public Builder() {

        }

        public int getDstHeight() {
            return dstHeight;
        }

        public int getDstWidth() {
            return dstWidth;
        }

        public String getMode() {
            return mode;
        }

        public Map<String, String> getParams() {
            return params;
        }

        /**
         * Set the target height passed to the image resize before recognition.
         * @param dstHeight The image compression height, the number of pixels.
         */
        public Builder setDstHeight(int dstHeight) {
            this.dstHeight = dstHeight;
            return this;
        }

        /**
         * Set the target width passed to the image resize before recognition.
         * @param dstWidth The image compression width, the number of pixels.
         */
        public Builder setDstWidth(int dstWidth) {
            this.dstWidth = dstWidth;
            return this;
        }

        /**
         * The mode is not checked against OCR_MODE; any string is appended to the path as given.
         */
        public Builder setMode(String mode) {
            this.mode = mode;
            return this;
        }

        public Builder setParams(Map<String, String> params) {
            this.params = params;
            return this;
        }

        /**
         * The quality of the compression; values of 0 or less fall back to 80.
         */
        public Builder setQuality(int quality) {
            this.quality = quality;
            return this;
        }

        public int getQuality() {
            return quality;
        }
    }
}
