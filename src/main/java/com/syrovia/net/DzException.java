/*
 * Checked exception whose status code stays -1 unless given to the constructor or setStatusCode;
 * DzHttpUtil fills it with the HTTP response code.
 */
package com.syrovia.net;

/**
 * 异常基类定义, 必要时装载其它异常对象，便于分类处理
 */
public class DzException extends Exception {

    private static final long serialVersionUID = -4414340320441755690L;

    public final static int CODE_HTTPREQUEST_FAILED = 1;

    private int statusCode = -1;

    public DzException(String msg) {
        super(msg);
    }

    public DzException(Exception cause) {
        super(cause);
    }

    public DzException(String msg, int statusCode) {
        super(msg);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }
}
