/*
 * Wraps a server reply as a status code plus a result payload, and runs the app's HTTP calls
 * through NoHttp's shared queues. The request overloads all lead to a map-body version or a
 * byte-body version. Each one queues the call and then turns the string reply into an ApiResult
 * through parse, or into raw bytes when the content type is an image. downloadRequest saves the
 * reply to a file, then reads and deletes it on a new thread through downloadParse. Every outcome
 * goes to a Listener, whose default onFailed picks a toast text from the status code. VersionItems
 * compares a versioned item list with a cached copy and merges the results through CBase.union.
 */
package com.syrovia.cloud;

import android.text.TextUtils;

import app.ids.StringIds;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSONReader;
import com.alibaba.fastjson.annotation.JSONField;
import com.syrovia.cloud.Base.CBase;
import com.syrovia.common.DzApplication;
import com.syrovia.common.DzArrays;
import com.syrovia.common.FileUtils;
import com.syrovia.common.StringUtils;
import com.syrovia.common.TextCodec;
import com.syrovia.common.ToastUtils;
import com.yanzhenjie.nohttp.Headers;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.download.DownloadListener;
import com.yanzhenjie.nohttp.download.DownloadRequest;
import com.yanzhenjie.nohttp.error.TimeoutError;
import com.yanzhenjie.nohttp.rest.CacheMode;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.StringRequest;
import com.syrovia.net.RequestUtil;
import com.syrovia.view.ResourceUtils;

import com.syrovia.net.DzNetUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Codes 90 to 93 are never read from a reply; the request and download callbacks set them for
 * network failures and bad replies. StatusCode_ErrorParam and StatusCode_Exception are also set on
 * the client: the first for an unexpected HTTP reply, the second for a reply or file that could
 * not be parsed.
 */
public class ApiResult {
    /**
     * 无错误
     */
    public static final int StatusCode_Success = 0;
    /**
     * 参数错误
     */
    public static final int StatusCode_ErrorParam = 2;
    /***
     * 服务异常
     */
    public static final int StatusCode_Exception = 1;
    /**
     * 服务维护中
     */
    public static final int StatusCode_ServiceMaintenance = 7;
    /**
     * 需要升级
     */
    public static final int StatusCode_NeedUpgrade = 9;
    /**
     * 密码错误
     */
    public static final int StatusCode_WrongPassword = 10;
    public static final int StatusCode_NeedFactory = 11;
    /**
     * 匿名访问错误
     */
    public static final int StatusCode_NoPublicVisit = 12;
    /**
     * 需要重新登录
     */
    public static final int StatusCode_NeedRelogin = 19;
    /**
     * 无效的对象
     */
    public static final int StatusCode_InvalidObj = 20;
    /**
     * 无效的文件
     */
    public static final int StatusCode_InvalidFile = 21;
    /**
     * 手机号码不变
     */
    public static final int StatusCode_PhoneNumberNotChanged = 24;
    /**
     * 无效的认证信息
     */
    public static final int StatusCode_InvalidCertification = 29;
    /**
     * 名称重复
     */
    public static final int StatusCode_DuplicateName = 30;
    /**
     * 新旧密码相同
     */
    public static final int StatusCode_SamePassword1 = 31;
    /**
     * Listener.onFailed gives this code the same toast text as StatusCode_SamePassword1.
     */
    public static final int StatusCode_SamePassword2 = 32;
    /**
     * 已注册
     */
    public static final int StatusCode_Registerd = 33;
    /**
     * 邮箱已注册
     */
    public static final int StatusCode_Email_Registerd = 34;
    /**
     * 无效的手机号码
     */
    public static final int StatusCode_InvalidPhoneNumber = 15;
    /**
     * 无效的手机号
     */
    public static final int StatusCode_InvalidPhoneNuber2 = 61;
    /**
     * 无效的邮件地址
     */
    public static final int StatusCode_InvalidEmail = 63;
    /**
     * 不支持验证手机号码
     */
    public static final int StatusCode_NotSupportVerifyPhoneNumber = 62;
    /**
     * 邮箱未找到
     */
    public static final int StatusCode_MailboxNotFound = 96;
    /**
     * 验证码超时了
     */
    public static final int StatusCode_VerifyCodeTimeout = 68;
    /**
     * 发送验证码不正确
     */
    public static final int StatusCode_InvalidVerifyCode = 69;
    /**
     * 验证码不匹配
     */
    public static final int StatusCode_VerificationCodeMismatched = 6;
    /**
     * 其他错误
     */
    public static final int StatusCode_OtherError = 99;

    // 无法联网
    public static final int StatusCode_NetNotAvailable = 90;
    /**
     * 网络请求失败
     */
    public static final int StatusCode_NetRequestFailed = 91;
    /**
     * 网络请求超时
     */
    public static final int StatusCode_RequestTimeout = 92;
    /**
     * 网络返回数据错误
     */
    public static final int StatusCode_NetWrongCode = 93;

    /**
     * 返回错误码
     */
    public int statusCode;
    /**
     * 状态描述
     */
    public Object resultInfo;

    public ApiResult() {
    }

    /**
     * resultInfo holds whatever explains the outcome. That is the converted payload on success, a
     * message string, or the raw NoHttp Response or exception text in the network callbacks.
     */
    public ApiResult(int statusCode, Object resultInfo) {
        this.statusCode = statusCode;
        this.resultInfo = resultInfo;
    }

    /**
     * Shape of resultInfo when a downloaded reply carries StatusCode_Exception; downloadParse
     * reads that case into this class. Inside ApiResult this simple name hides
     * java.lang.Exception, so the download callback has to spell out the full name.
     */
    public static class Exception extends Base {
        @JSONField
        public String message;
        @JSONField
        public String stackTrace;
    }

    public static class Version extends Base {
        public @JSONField
        String version;
    }

    /**
     * A list of comparable items with a version string. compareTo reports whether the version, the
     * items, or both differ from another copy, such as a cached one.
     */
    public abstract static class VersionItems<T extends CBase> extends Base {
        public @JSONField
        String type;
        public @JSONField
        String version;
        public @JSONField
        String versionL;
        public @JSONField
        String language;
        public @JSONField
        String defaultFontName;
        public @JSONField
        String defaultFontNameF;

        public @JSONField
        List<T> items = new ArrayList<>();

        /**
         * A null other counts as BothChanged. Otherwise the version test gives Equal or
         * VersionChanged, and this is merged with the list result. TextUtils.equals treats two
         * null versions as equal. Example: equal versions and one item whose compareTo gives
         * ContentChanged yield union(Equal, ContentChanged) = ContentChanged.
         */
        public CResult compareTo(VersionItems<T> other) {
            if (other == null)
                return CResult.BothChanged;
            return CBase.union(TextUtils.equals(version, other.version) ? CResult.Equal : CResult.VersionChanged, compareTo(items, other.items));
        }

        /**
         * Compares items pair by pair at the same index. A null list and an empty list count as
         * the same, so null against empty gives Equal. An empty side against a non-empty one, or
         * any size difference, gives BothChanged.
         */
        public static <T extends CBase> CResult compareTo(List<T> current, List<T> cached) {
            if (current == null || current.isEmpty())
                return (cached == null || cached.isEmpty()) ? CResult.Equal : CResult.BothChanged;
            if (cached == null || cached.isEmpty())
                return CResult.BothChanged;
            if (current.size() != cached.size())
                return CResult.BothChanged;

            CResult result = CResult.Equal;
            for (int i = 0; i < current.size(); ++i) {
                CBase a = current.get(i), b = cached.get(i);
                // Two null items at one index are skipped; a null on only one side ends the
                // comparison as BothChanged.
                if (a == null)
                    if (b == null)
                        continue;
                    else
                        return CResult.BothChanged;
                else if (b == null)
                    return CResult.BothChanged;
                // Results add up through union, so one item giving VersionChanged and a later one
                // giving ContentChanged end as BothChanged.
                result = CBase.union(result, a.compareTo(b));

                // BothChanged is the top state of union and cannot be lowered, so the remaining
                // items are not compared.
                if (result == CResult.BothChanged)
                    break;
            }
            return result;
        }
    }

    /**
     * Callback base with empty or default behaviour that callers subclass. The request methods
     * store the outgoing request in mRequest before queueing it, so getRequest already returns it
     * in onStart. The download methods never set it, so there it stays null.
     */
    public static class Listener<T> {
        /**
         * 发起请求时的请求对象。
         */
        protected Request<String> mRequest;

        /**
         * 获取发起此异步请求时的请求对象。
         *
         * @return 返回请求对象。
         */
        public Request<String> getRequest() {
            return mRequest;
        }

        /**
         * 请求开始。
         */
        public void onStart() {

        }

        /**
         * 请求成功。
         *
         * @param data 数据对象。
         */
        public void onSucceed(T data) {

        }

        /**
         * 请求失败。
         *
         * @param result API执行结果。
         */
        public void onFailed(ApiResult result) {
            // A null result shows nothing. If needShowErrorToast agrees, any text from
            // obtainFailedMessage wins over the built-in text for the code.
            if (result != null && needShowErrorToast(result)) {
                String msg = obtainFailedMessage(result);

                // The text comes from a string resource per status code. Of the client-set codes
                // 90 to 93, only 90 and 92 have their own case. A code without a case, e.g.
                // StatusCode_NetRequestFailed (91), gets general_net_error formatted with the
                // number 91.
                if (StringUtils.isEmpty(msg)) {
                    switch (result.statusCode) {
                        case StatusCode_RequestTimeout:
                            msg = ResourceUtils.getString(StringIds.net_request_timeout);
                            break;

                        case StatusCode_InvalidFile:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_file);
                            break;

                        case StatusCode_WrongPassword:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_wrong_password);
                            break;

                        case StatusCode_InvalidEmail:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_email_number);
                            break;

                        case ApiResult.StatusCode_SamePassword1:
                        case ApiResult.StatusCode_SamePassword2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_invalid_password);
                            break;

                        case ApiResult.StatusCode_MailboxNotFound:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_mailbox_not_found);
                            break;

                        case ApiResult.StatusCode_DuplicateName:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_duplicate_name);
                            break;

                        case ApiResult.StatusCode_NoPublicVisit:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_no_public_visit);
                            break;

                        case ApiResult.StatusCode_InvalidObj:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_obj);
                            break;

                        case ApiResult.StatusCode_NeedFactory:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_need_factory);
                            break;

                        case ApiResult.StatusCode_VerifyCodeTimeout:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_timeout);
                            break;

                        case ApiResult.StatusCode_InvalidVerifyCode:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_sending_verification_incorrectly);
                            break;

                        case ApiResult.StatusCode_Email_Registerd:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_email_number_already_registered);
                            break;

                        case ApiResult.StatusCode_NeedRelogin:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_need_relogin);
                            break;

                        case ApiResult.StatusCode_NeedUpgrade:
                            msg = ResourceUtils.getString(StringIds.DzDataController_app_needs_upgrade);
                            break;

                        case ApiResult.StatusCode_InvalidCertification:
                            msg = ResourceUtils.getString(StringIds.api_error_invalid_certification);
                            break;

                        case ApiResult.StatusCode_InvalidPhoneNuber2:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_invalid_phone_number);
                            break;

                        case ApiResult.StatusCode_OtherError:
                            msg = ResourceUtils.getString(StringIds.DzDataController_api_error_other_error);
                            break;

                        case ApiResult.StatusCode_NetNotAvailable:
                            msg = ResourceUtils.getString(StringIds.dzview_msg_not_open_network);
                            break;

                        default:
                            msg = ResourceUtils.formatString(StringIds.general_net_error, result.statusCode);
                            break;
                    }
                }

                // This runs on whichever thread called onFailed. For downloads that is the parsing
                // thread started in onFinish.
                ToastUtils.show(msg);
            }
        }

        /**
         * 是否需要显示错误消息的提示。
         */
        public boolean needShowErrorToast(ApiResult result) {
            // Subclasses return false to hide the toast for some or all results; the listener
            // still receives onFailed.
            return true;
        }

        /**
         * 指定显示的错误消息。
         *
         * @return 返回 null 则使用默认的消息
         */
        public String obtainFailedMessage(ApiResult result) {
            return null;
        }
    }

    /**
     * Returns null when the text is not a JSON object, has no statusCode key, or throws anywhere
     * outside the inner try. On success, resultInfo is converted to resultType. For any other
     * code, the code tries to reduce resultInfo to a readable message.
     */
    public static <T> ApiResult parse(String json, Class<T> resultType) {
        JSONObject jsonObj = null;
        try {
            jsonObj = Base.parse(json);
            if (jsonObj == null || !jsonObj.containsKey("statusCode"))
                return null;

            ApiResult ret = new ApiResult();
            ret.statusCode = jsonObj.getIntValue("statusCode");
            if (ret.statusCode == StatusCode_Success) {
                // If converting to resultType throws, the outer catch returns null rather than a
                // failed ApiResult. The request callbacks pass that null on to onFailed.
                ret.resultInfo = jsonObj.getObject("resultInfo", resultType);
                return ret;
            }

            // Errors after this point are swallowed, so the status code is still returned even
            // when no message can be pulled out.
            try {
                Object obj = jsonObj.get("resultInfo");
                // This is the fallback. resultInfo keeps the parsed value (object, array, number
                // or null) when no branch below finds a message.
                ret.resultInfo = obj;

                if (obj instanceof String) {
                    ret.resultInfo = jsonObj.getString("resultInfo");
                    return ret;
                } else if (obj instanceof Map) {
                    Map<String, Object> map = DzArrays.castMap(obj, String.class, Object.class);

                    if (map != null) {
                        // The first key that StringUtils.equalsLoose matches to "message" and
                        // whose value is a string becomes resultInfo. If there is none, resultInfo
                        // stays the whole map.
                        for (String k : map.keySet()) {
                            if (StringUtils.equalsLoose(k, "message")) {
                                obj = map.get(k);
                                if (obj instanceof String) {
                                    ret.resultInfo = obj;
                                    return ret;
                                }
                            }
                        }
                    }
                } else {
                    // When resultInfo is missing or is neither a string nor a map, top-level
                    // Message and MessageDetail keys are joined into one text. A missing one of
                    // the two prints as null through String.format.
                    if (jsonObj.containsKey("Message") || jsonObj.containsKey("MessageDetail")) {
                        ret.resultInfo = String.format("Message: %s\nMessageDetail：%s", jsonObj.get("Message"), jsonObj.get("MessageDetail"));
                    }
                }

            } catch (Throwable e) {
            }

            return ret;

        } catch (Throwable e) {
            return null;
        }
    }

    /***
     * 下载文件
     */
    public static <T> DownloadRequest downloadRequest(String url, String fileDir, String fileName, Class<T> clazz, Listener<T> listener) {
        // Uses no range resume (isRange false) and deletes any old file of that name first
        // (isDeleteOld true).
        return downloadRequest(url, fileDir, fileName, false, true, clazz, listener);
    }

    /**
     * Queues a NoHttp download into fileDir/fileName and returns the request at once. When the
     * file is done, it is parsed on a new thread and the listener is told. Returns null if
     * creating or queueing throws; the listener then gets no callback.
     */
    public static <T> DownloadRequest downloadRequest(String url, String fileDir, String fileName, boolean isRange, boolean isDeleteOld, Class<T> clazz, Listener<T> listener) {
        try {
            DownloadRequest ret = NoHttp.createDownloadRequest(url, fileDir, fileName, isRange, isDeleteOld);
            RequestUtil.unifyRequestParams(ret, 60000);

            // fileDir ，保存的文件路径;fileName，保存的文件名称;
            final DownloadRequest request = ret;
            final Listener<T> finalListener = listener;
            // 1 is the what id that NoHttp passes back to each callback; these callbacks ignore
            // it.
            NoHttp.getDownloadQueueInstance().add(1, request, new DownloadListener() {

                @Override
                public void onDownloadError(int what, java.lang.Exception exception) {
                    if (finalListener != null) {
                        // A timeout gives StatusCode_RequestTimeout. Otherwise the device's
                        // connectivity decides between 91 (online) and 90 (offline). The exception
                        // text becomes resultInfo.
                        if (exception instanceof SocketTimeoutException || exception instanceof TimeoutError) {
                            finalListener.onFailed(new ApiResult(StatusCode_RequestTimeout, exception.getMessage()));
                        } else if (DzNetUtil.isNetworkAvailable(DzApplication.getContext())) {
                            finalListener.onFailed(new ApiResult(StatusCode_NetRequestFailed, exception.getMessage()));
                        } else {
                            finalListener.onFailed(new ApiResult(StatusCode_NetNotAvailable, exception.getMessage()));
                        }
                    }

                }

                @Override
                public void onStart(int what, boolean isResume, long rangeSize,
                                    Headers responseHeaders, long allCount) {
                    // As in the other callbacks, a null listener is skipped.
                    if (finalListener != null)
                        finalListener.onStart();

                }


                // Progress is not forwarded to the listener.
                @Override
                public void onProgress(int what, int progress, long fileCount,
                                       long speed) {
                }

                @Override
                public void onFinish(int what, String filePath) {
                    if (finalListener != null) {
                        // Reading the saved file happens off the thread that delivered onFinish,
                        // so the listener's onSucceed or onFailed also runs on this new thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                ApiResult result = ApiResult.downloadParse(filePath, clazz);
                                // The file is deleted right after parsing, whatever the outcome,
                                // so a listener never gets the path.
                                FileUtils.deleteFile(filePath);
                                if (result != null) {
                                    if (result.statusCode == StatusCode_Success) {
                                        T data = null;
                                        try {
                                            // If resultInfo is null here, neither onSucceed nor
                                            // onFailed is called.
                                            data = (T) result.resultInfo;
                                        } catch (Throwable e) {
                                            result = new ApiResult(StatusCode_Exception, e.getMessage());
                                            finalListener.onFailed(result);
                                        }

                                        if (data != null) {
                                            finalListener.onSucceed(data);
                                        }
                                    } else {
                                        finalListener.onFailed(result);
                                    }
                                } else {
                                    // A null from downloadParse (file unreadable or not the
                                    // expected JSON) becomes StatusCode_Exception with an empty
                                    // message.
                                    result = new ApiResult(StatusCode_Exception, "");
                                    finalListener.onFailed(result);
                                }
                            }
                        }).start();
                    }
                }

                @Override
                public void onCancel(int what) {
                }
            });
            return ret;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Streams the saved file through fastjson's JSONReader instead of loading it whole. How
     * resultInfo is decoded depends on the statusCode read before it. A success code uses
     * resultType, or a generic object when resultType is null. StatusCode_Exception uses the
     * Exception class, and any other code expects a string. If resultInfo comes before statusCode
     * in the file, statusCode is still 0 at that point, so it is decoded as a success payload.
     */
    public static <T> ApiResult downloadParse(String filePath, Class<T> resultType) {
        JSONReader reader = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader(filePath);
            bufferedReader = new BufferedReader(fileReader);
            reader = new JSONReader(bufferedReader);

            ApiResult jsonObj = new ApiResult();
            reader.startObject();
            while (reader.hasNext()) {
                String name = reader.readString();
                if ("statusCode".equals(name)) {
                    jsonObj.statusCode = reader.readInteger();
                } else if ("resultInfo".equals(name)) {
                    if (jsonObj.statusCode == StatusCode_Success) {
                        jsonObj.resultInfo = resultType != null ? reader.readObject(resultType) : reader.readObject();
                    } else if (jsonObj.statusCode == StatusCode_Exception) {
                        jsonObj.resultInfo = reader.readObject(Exception.class);
                    } else {
                        // For other codes, a resultInfo that readString cannot take throws here.
                        // The error is ignored and resultInfo keeps its prior value.
                        try {
                            jsonObj.resultInfo = reader.readString();
                        } catch (Throwable e) {
                        }
                    }
                } else {
                    // Values of unknown keys are read and dropped just to move the reader past
                    // them.
                    reader.readObject();
                }
            }
            reader.endObject();
            // fileReader and bufferedReader are set to null after closing, so the finally block
            // skips them on the normal path.
            fileReader.close();
            fileReader = null;
            bufferedReader.close();
            bufferedReader = null;
            reader.close();
            return jsonObj;
        } catch (Throwable e) {

        } finally {
            try {
                if (fileReader != null) {
                    fileReader.close();
                }
                if (bufferedReader != null) {
                    bufferedReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            } catch (IOException e) {
            }
        }
        // Any read or parse error ends here with null; downloadRequest turns that into
        // StatusCode_Exception.
        return null;
    }

    /**
     * The string request of request(): an image body is read as ISO-8859-1, whose characters stand
     * one for one for the bytes, so getBytes(ISO_8859_1) gives the image back unchanged. Other
     * bodies are read in their own charset.
     */
    static class ImageStringRequest extends StringRequest {
        ImageStringRequest(String url, RequestMethod method) {
            super(url, method);
        }

        @Override
        public String parseResponse(Headers responseHeaders, byte[] responseBody) {
            if (StringUtils.startsWith(responseHeaders.getContentType(), "image/"))
                return new String(responseBody, StandardCharsets.ISO_8859_1);
            return super.parseResponse(responseHeaders, responseBody);
        }
    }

    /**
     * 执行一个简单的 GET 请求
     *
     * @param urlAPI         请求的 API
     * @param resultDataType 数据结果对象类型
     * @param listener       异步请求结果回调监听器
     */
    public static <T> Request<String> request(String urlAPI, Class<T> resultDataType, Listener<T> listener) {
        // The cast picks the Map overload, because a bare null would fit the Base, Map and byte[]
        // overloads alike.
        return request(urlAPI, (Map<String, String>) null, RequestMethod.GET, resultDataType, listener);
    }

    /**
     * 执行一个简单的 POST 请求
     *
     * @param urlAPI         请求的 API
     * @param params         请求参数
     * @param resultDataType 数据结果对象类型
     * @param listener       异步请求结果回调监听器
     */
    public static <T> Request<String> request(String urlAPI, Base params, Class<T> resultDataType, Listener<T> listener) {
        return request(urlAPI, params, RequestMethod.POST, resultDataType, listener);
    }

    /**
     * 执行一个简单的请求
     *
     * @param urlAPI         请求的 API
     * @param params         请求参数
     * @param method         指定一种请求方式
     * @param resultDataType 数据结果对象类型
     * @param listener       异步请求结果回调监听器
     */
    public static <T> Request<String> request(String urlAPI, Base params, RequestMethod method, Class<T> resultDataType, Listener<T> listener) {
        // A Base argument is flattened into strings through fieldsToMap, so only @JSONField fields
        // that serialize and are not null are sent. Null params means no parameters.
        Map<String, String> _params = null;

        if (params != null) {
            _params = new HashMap<>();
            params.fieldsToMap(_params);
        }

        return request(urlAPI, _params, method, resultDataType, listener);
    }

    /**
     * 执行一个简单的 POST 请求
     *
     * @param urlAPI         请求的 API
     * @param params         请求参数
     * @param resultDataType 数据结果对象类型
     * @param listener       异步请求结果回调监听器
     */
    public static <T> Request<String> request(String urlAPI, Map<String, ?> params, Class<T> resultDataType, Listener<T> listener) {
        return request(urlAPI, params, RequestMethod.POST, resultDataType, listener);
    }

    /**
     * 执行一个简单的请求
     *
     * @param urlAPI         请求的 API
     * @param params         请求参数
     * @param method         指定一种请求方式
     * @param resultDataType 数据结果对象类型
     * @param listener       异步请求结果回调监听器
     */
    public static <T> Request<String> request(String urlAPI, Map<String, ?> params, RequestMethod method, final Class<T> resultDataType, final Listener<T> listener) {
        // Builds an ImageStringRequest, applies RequestUtil.unifyRequestParams, adds the params,
        // queues the call and returns it at once; results reach listener later. Returns null if
        // building or queueing throws, and then the listener gets no callback at all.
        try {
            Request<String> ret = new ImageStringRequest(urlAPI, method);
            RequestUtil.unifyRequestParams(ret, true);

            // An empty map adds nothing, the same as null.
            if (params != null && params.size() > 0)
                ret.add(params);

            // Bypasses NoHttp's cache, so every call goes to the network.
            ret.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            // Set before queueing, so listener.getRequest already works inside onStart.
            if (listener != null)
                listener.mRequest = ret;

            final Request<String> request = ret;

            // The request is added to the shared request queue with what=1.
            NoHttp.getRequestQueueInstance().add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                    if (listener != null)
                        listener.onStart();

                }

                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (listener == null) {

                    } else if (response == null) {
                        // response is null on this branch, so resultInfo is null as well.
                        ApiResult result = new ApiResult(StatusCode_NetWrongCode, response);
                        listener.onFailed(result);
                    } else {
                        String type = response.getHeaders().getContentType();

                        // Only HTTP 200 is parsed. Any other code, such as 201 or 404, becomes
                        // StatusCode_ErrorParam with the Response as resultInfo.
                        if (response.responseCode() == HttpURLConnection.HTTP_OK) {
                            // Image content is handed back as a byte[], whatever resultDataType
                            // is. ImageStringRequest read the body as ISO-8859-1, so these are
                            // the body's own bytes.
                            if (StringUtils.startsWith(type, "image/")) {
                                // 图片数据
                                byte[] imageBytes = response.get().getBytes(StandardCharsets.ISO_8859_1);
                                // 回调图片数据

                                @SuppressWarnings("unchecked")
                                T data = (T) imageBytes;
                                listener.onSucceed(data);
                            } else {
                                // parse returns null for text that is not a JSON object with
                                // statusCode. That null reaches onFailed, and Listener's default
                                // then shows no toast.
                                ApiResult result = parse(response.get(), resultDataType);

                                if (result != null && result.statusCode == StatusCode_Success) {
                                    T data = null;
                                    try {
                                        // As in downloads, a null payload calls neither onSucceed
                                        // nor onFailed.
                                        data = (T) result.resultInfo;
                                    } catch (Throwable e) {
                                        result = new ApiResult(StatusCode_Exception, e.getMessage());
                                        listener.onFailed(result);
                                    }

                                    if (data != null) {
                                        listener.onSucceed(data);
                                    }
                                } else {
                                    listener.onFailed(result);
                                }
                            }
                        } else {
                            ApiResult result = new ApiResult(StatusCode_ErrorParam, response);
                            listener.onFailed(result);
                        }
                    }

                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (listener != null) {
                        // A response with no exception counts as no timeout and falls through to
                        // the connectivity check. The Response itself, not a message, is kept as
                        // resultInfo.
                        Throwable throwable = response != null ? response.getException() : null;

                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutError) {
                            listener.onFailed(new ApiResult(StatusCode_RequestTimeout, response));
                        } else if (DzNetUtil.isNetworkAvailable(DzApplication.getContext())) {
                            listener.onFailed(new ApiResult(StatusCode_NetRequestFailed, response));
                        } else {
                            listener.onFailed(new ApiResult(StatusCode_NetNotAvailable, response));
                        }

                    }

                }

                @Override
                public void onFinish(int what) {
                }
            });

            return request;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * Same flow as the map overload, but params is sent as the raw request body. Replies are
     * checked more strictly: a non-200 code gives StatusCode_NetWrongCode, and only image or
     * application/json content is accepted.
     */
    public static <T> Request<String> request(String urlAPI, byte[] params, RequestMethod method, Class<T> resultDataType, Listener<T> listener) {
        try {
            Request<String> ret = new ImageStringRequest(urlAPI, method);
            RequestUtil.unifyRequestParams(ret, true);

            // A null or empty array sends no custom body.
            if (params != null && params.length > 0)
                ret.setDefineRequestBody(new ByteArrayInputStream(params), method.toString());

            ret.setCacheMode(CacheMode.ONLY_REQUEST_NETWORK);
            if (listener != null)
                listener.mRequest = ret;

            final Request<String> request = ret;

            NoHttp.getRequestQueueInstance().add(1, request, new OnResponseListener<String>() {
                @Override
                public void onStart(int what) {
                    if (listener != null)
                        listener.onStart();

                }

                @SuppressWarnings("unchecked")
                @Override
                public void onSucceed(int what, Response<String> response) {
                    if (listener == null) {

                    } else if (response == null || response.responseCode() != HttpURLConnection.HTTP_OK) {
                        // Unlike the map overload, a non-200 code lands here as
                        // StatusCode_NetWrongCode rather than StatusCode_ErrorParam.
                        ApiResult result = new ApiResult(StatusCode_NetWrongCode, response);
                        listener.onFailed(result);
                    } else {
                        String type = response.getHeaders().getContentType();
                        // Image content is handed back as a byte[], as in the map overload.
                        if (StringUtils.startsWith(type, "image/")) {
                            // 图片数据
                            byte[] imageData = response.get().getBytes(StandardCharsets.ISO_8859_1);
                            // The ISO-8859-1 round trip from ImageStringRequest gives back the
                            // body's exact bytes. They are handed over whatever resultDataType is.
                            listener.onSucceed((T) imageData);
                        } else if (StringUtils.contains(type, "application/json")) {
                            ApiResult result = parse(response.get(), resultDataType);

                            if (result != null && result.statusCode == StatusCode_Success) {
                                T data = null;
                                try {
                                    data = (T) result.resultInfo;
                                } catch (Throwable e) {
                                    result = new ApiResult(StatusCode_Exception, e.getMessage());
                                    listener.onFailed(result);
                                }

                                if (data != null) {
                                    listener.onSucceed(data);
                                }
                            } else {
                                listener.onFailed(result);
                            }
                        } else {
                            // Content types other than image and application/json, e.g. text/html,
                            // end as StatusCode_ErrorParam.
                            ApiResult result = new ApiResult(StatusCode_ErrorParam, response);
                            listener.onFailed(result);
                        }
                    }
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (listener != null) {
                        Throwable throwable = response != null ? response.getException() : null;

                        if (throwable instanceof SocketTimeoutException || throwable instanceof TimeoutError) {
                            listener.onFailed(new ApiResult(StatusCode_RequestTimeout, response));
                        } else if (DzNetUtil.isNetworkAvailable(DzApplication.getContext())) {
                            listener.onFailed(new ApiResult(StatusCode_NetRequestFailed, response));
                        } else {
                            listener.onFailed(new ApiResult(StatusCode_NetNotAvailable, response));
                        }
                    }
                }

                @Override
                public void onFinish(int what) {
                }
            });

            return request;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return null;
    }

    public static String hashPassword(String text) {
        text = (text == null ? "" : text);
        // A null password is encoded the same way as an empty one, since both become "@" before
        // encoding.
        return TextCodec.encode(text + "@");
    }
}
