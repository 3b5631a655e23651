/*
 * Static entry points that forward label serial-number operations to the shared
 * LabelSerialNoRequest instance. The four global-ID calls return without sending anything when
 * StringUtils.isEmpty reports the ID empty, so the listener is then never called. The two product
 * calls take a LabelSerialNo and unpack its fields into request arguments.
 */
package com.syrovia.cloud.labelSerialNo;

import com.syrovia.common.StringUtils;

public class LabelSerialNoManager {

    /**
     * 收到  {@link LabelSerialNo}
     */
    public static void receiveLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, OnLabelSerialNoResultListener listener) {
        if (StringUtils.isEmpty(globalID)) {
            return;
        }
        LabelSerialNoRequest.createInstance().receiveLabelSerialNoWithGlobalId(globalID, serialNo, leftPages, listener);
    }

    /**
     * 打印  {@link LabelSerialNo}
     */
    public static void printLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, OnLabelSerialNoResultListener listener) {
        if (StringUtils.isEmpty(globalID)) {
            return;
        }
        LabelSerialNoRequest.createInstance().printLabelSerialNoWithGlobalId(globalID, serialNo, leftPages, listener);
    }

    /**
     * 退回  {@link LabelSerialNo}
     */
    public static void backLabelSerialNoWithGlobalId(String globalID, int serialNo, int leftPages, OnLabelSerialNoResultListener listener) {
        if (StringUtils.isEmpty(globalID)) {
            return;
        }
        LabelSerialNoRequest.createInstance().backLabelSerialNoWithGlobalId(globalID, serialNo, leftPages, listener);
    }

    /**
     * 按全局ID下载   {@link LabelSerialNo}
     */
    public static void downloadLabelSerialNoWithGlobalId(String globalID, OnLabelSerialNoResultListener listener) {
        if (StringUtils.isEmpty(globalID)) {
            return;
        }
        LabelSerialNoRequest.createInstance().downloadLabelSerialNoWithGlobalId(globalID, listener);
    }

    /**
     * 按产品下载  {@link LabelSerialNo}
     */
    public static void downloadLabelSerialNo(int type, LabelSerialNo labelSerialNo, OnLabelSerialNoResultListener listener) {
        // labelSerialNo must be non-null, and only its product and serialNo are read. The request
        // layer replaces the remaining amounts with Integer.MAX_VALUE and sends the call through
        // the upload path.
        LabelSerialNoRequest.createInstance().downloadLabelSerialNoWithProduct(labelSerialNo.product, type, labelSerialNo.serialNo, listener);
    }

    /**
     * 将流水号上传云端
     */
    public static void uploadLabelSerialNo(int type, LabelSerialNo labelSerialNo, OnLabelSerialNoResultListener listener) {
        // The type argument, not labelSerialNo.type, decides whether the ribbon endpoint and the
        // shorter checksum are used. leftLength and leftPages come from the record.
        LabelSerialNoRequest.createInstance().uploadLabelSerialNoWithProduct(labelSerialNo.product, type, labelSerialNo.serialNo, labelSerialNo.leftLength, labelSerialNo.leftPages, listener);
    }

}
