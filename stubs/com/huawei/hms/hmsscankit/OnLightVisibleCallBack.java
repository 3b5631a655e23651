package com.huawei.hms.hmsscankit;

/** Stand-in for the Huawei HMS Scan Kit callback telling whether the flash button should show. */
public interface OnLightVisibleCallBack {
    void onVisibleChanged(boolean visible);
}
