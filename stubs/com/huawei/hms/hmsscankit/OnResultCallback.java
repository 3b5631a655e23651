package com.huawei.hms.hmsscankit;

import com.huawei.hms.ml.scan.HmsScan;

/** Stand-in for the Huawei HMS Scan Kit callback: RemoteView hands its scan results here. */
public interface OnResultCallback {
    void onResult(HmsScan[] result);
}
