package com.syrovia.cloud.ocr.model;

/**
 * One answer of the Baidu OCR service: either an error (error_code, error_msg) or the result JSON,
 * with the service's log_id.
 */
public class OcrResult {
    /** Baidu's codes for an invalid and for an expired access token. */
    private static final int INVALID_ACCESS_TOKEN = 110;
    private static final int EXPIRED_ACCESS_TOKEN = 111;

    /**
     * Stays 0, the int default, until set; 0 means the service reported no error.
     */
    private int errorCode;
    private String errorMsg;
    private String logId;
    private String jsonRes;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setJsonRes(String jsonRes) {
        this.jsonRes = jsonRes;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getLogId() {
        return logId;
    }

    public String getJsonRes() {
        return jsonRes;
    }

    public boolean isInvalidTokenError() {
        // Invalid and expired tokens are treated alike: either way a new access token is needed.
        return errorCode == INVALID_ACCESS_TOKEN || errorCode == EXPIRED_ACCESS_TOKEN;
    }

    /** The service reported an error, so there is no result to parse. */
    public boolean isParseError() {
        // Any non-zero code counts, token errors included.
        return errorCode != 0;
    }
}
