/*
 * Builds label serial-number requests, sends them to the cloud through ApiResult.request, and
 * relays each reply to an OnLabelSerialNoResultListener. Receive, print and return all go through
 * actionLabelSerialNoWithGlobalId with action codes 1, 3 and 2, and download by product reuses the
 * upload method. Requests that carry counts include an infoCRC parameter, computed by
 * TextCodec.checksum over a comma-joined string ending in '@'. Every reply reaches the same
 * listener method: a parsed LabelSerialNo on success, or the ApiResult on failure, so the listener
 * must check the object's type.
 */
package com.syrovia.cloud.labelSerialNo;

import com.syrovia.cloud.ApiResult;
import com.syrovia.cloud.account.WdAccountRequest;
import com.syrovia.common.TextCodec;

import java.util.HashMap;
import java.util.Map;

public class LabelSerialNoRequest {
    /**
     * Lazily created shared instance. The class holds no other state, so all callers use this one
     * object.
     */
    private static LabelSerialNoRequest mRequest;

    /**
     * The outer null check skips locking after the first call. The inner check, made under the
     * class lock, stops two threads that both saw null from each creating an instance.
     */
    public static LabelSerialNoRequest createInstance() {
        if (mRequest == null) {
            synchronized (LabelSerialNoRequest.class) {
                if (mRequest == null) {
                    mRequest = new LabelSerialNoRequest();
                }
            }
        }
        return mRequest;
    }

    /**
     * 收到  {@link LabelSerialNo}
     */
    public void receiveLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, OnLabelSerialNoResultListener listener) {
        actionLabelSerialNoWithGlobalId(globalID, serialNo, leftPages, "1", listener);
    }

    /**
     * 打印  {@link LabelSerialNo}
     */
    public void printLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, OnLabelSerialNoResultListener listener) {
        actionLabelSerialNoWithGlobalId(globalID, serialNo, leftPages, "3", listener);
    }

    /**
     * 退回  {@link LabelSerialNo}
     */
    public void backLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, OnLabelSerialNoResultListener listener) {
        actionLabelSerialNoWithGlobalId(globalID, serialNo, leftPages, "2", listener);
    }

    /**
     * action类型 1、收到 2、退回 3、打印
     */
    public void actionLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, String action, OnLabelSerialNoResultListener listener) {
        // The checksum input places a literal "0" between serialNo and leftPages, and the action
        // code is not part of it. For example, globalID "G1", serialNo 5 and leftPages 20 give
        // "G1,5,0,20@".
        String builder = String.format("%s,%d,%s,%d@", globalID, serialNo, "0", leftPages);
        String infoCRC = TextCodec.checksum(builder);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serialNo", String.valueOf(serialNo));
        params.put("leftPages", String.valueOf(leftPages));
        params.put("infoCRC", infoCRC);

        // globalID and action go into the query string, while the counts and checksum are sent in
        // params.
        String url = WdAccountRequest.sCloudURL + "/api/labelSerialNo?llGlobalID=" + globalID + "&action=" + action;

        ApiResult.request(url, params, LabelSerialNo.class, new ApiResult.Listener<LabelSerialNo>() {
            @Override
            public void onFailed(ApiResult rst) {
                if (listener != null) {
                    listener.onResult(rst);
                }
            }

            @Override
            public void onSucceed(LabelSerialNo data) {
                super.onSucceed(data);
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        });
    }

    /**
     * 按全局ID下载   {@link LabelSerialNo}
     */
    public void downloadLabelSerialNoWithGlobalId(String globalID, OnLabelSerialNoResultListener listener) {
        // Empty params and no checksum: the request identifies the record only by its global ID.
        Map<String, String> params = new HashMap<String, String>();
        String url = WdAccountRequest.sCloudURL + "/api/labelSerialNo?llGlobalID=" + globalID;
        ApiResult.request(url, params, LabelSerialNo.class, new ApiResult.Listener<LabelSerialNo>() {
            @Override
            public void onFailed(ApiResult rst) {
                if (listener != null) {
                    listener.onResult(rst);
                }
            }

            @Override
            public void onSucceed(LabelSerialNo data) {
                super.onSucceed(data);
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        });
    }

    /**
     * 按产品下载  {@link LabelSerialNo}
     */
    public void downloadLabelSerialNoWithProduct(String product, int type, int serialNo, OnLabelSerialNoResultListener listener) {
        // Download reuses the upload request with both remaining amounts set to Integer.MAX_VALUE,
        // so the checksum covers those values. For example, product "P", type 1 and serialNo 7
        // give "P,7,2147483647,2147483647@".
        uploadLabelSerialNoWithProduct(product, type, serialNo, Integer.MAX_VALUE, Integer.MAX_VALUE, listener);
    }

    /**
     * 将流水号上传云端
     */
    public void uploadLabelSerialNoWithProduct(String product, int type, int serialNo, int leftLength, int leftPages, OnLabelSerialNoResultListener listener) {
        boolean isRibbon = (type == 0) || (type == 4); // 是否是碳带类型产品 ( 热转印，碳带)

        // Ribbon checksums omit leftPages, although leftPages is still sent as a parameter. For
        // example, product "P", serialNo 7 and leftLength 300 give "P,7,300@".
        String builder = isRibbon ? String.format("%s,%d,%d@", product, serialNo, leftLength) :
                String.format("%s,%d,%d,%d@", product, serialNo, leftLength, leftPages);
        String infoCRC = TextCodec.checksum(builder);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serialNo", String.valueOf(serialNo));
        params.put("leftLength", String.valueOf(leftLength));
        params.put("leftPages", String.valueOf(leftPages));
        params.put("infoCRC", infoCRC);
        String path = "/api/labelSerialNo?product=";
        // Ribbon types go to /api/ribbonSerialNo and all others go to /api/labelSerialNo, with
        // product appended after the path.
        if (isRibbon) {
            path = "/api/ribbonSerialNo?product=";
        }
        String url = WdAccountRequest.sCloudURL + path + product;

        ApiResult.request(url, params, LabelSerialNo.class, new ApiResult.Listener<LabelSerialNo>() {
            @Override
            public void onFailed(ApiResult rst) {
                if (listener != null) {
                    listener.onResult(rst);
                }
            }

            @Override
            public void onSucceed(LabelSerialNo data) {
                super.onSucceed(data);
                if (listener != null) {
                    listener.onResult(data);
                }
            }
        });
    }

}
