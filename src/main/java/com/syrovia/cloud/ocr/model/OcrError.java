/*
 * Checked exception carrying a numeric error code and a message; the two- and three-argument
 * constructors format the exception message as "[code] message", so code 5 and "bad" give "[5]
 * bad".
 */
package com.syrovia.cloud.ocr.model;

public class OcrError extends Exception {
    protected int errorCode;
    protected String errorMessage;
    protected Throwable cause;

    private static String generateMessage(int code, String message) {
        StringBuilder builder = new StringBuilder();
        builder.append("[").append(code).append("] ").append(message);
        return builder.toString();
    }

    public OcrError(int errorCode, String errorMessage, Throwable cause) {
        super(generateMessage(errorCode, errorMessage), cause);
        this.cause = cause;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public OcrError(int errorCode, String errorMessage) {
        super(generateMessage(errorCode, errorMessage));
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public OcrError(String errorMessage){
        super(errorMessage);
        // errorCode stays 0 here and in the no-argument constructor.
        this.errorMessage = errorMessage;
    }

    public OcrError() {
        super();
    }

    @Override
    public Throwable getCause() {
        // Returns the stored field, which only the three-argument constructor sets; the other
        // constructors leave it null.
        return cause;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }


    public interface ErrorCode {

        // 传入的数据出现异常错误
        int SERVICE_DATA_ERROR = 0x00045371;
    }
}
