package com.androidnetworking.error;

/**
 * Stand-in for Fast Android Networking's request failure. The code is the HTTP status, 0 when no
 * reply came; the detail is "connectionError", "responseFromServerError" or "parseError".
 */
public class ANError extends Exception {
    private final int errorCode;
    private final String errorBody;
    private final String errorDetail;

    public ANError(int errorCode, String errorBody, String errorDetail, Throwable cause) {
        super(cause != null ? cause.toString() : errorDetail + " " + errorCode, cause);
        this.errorCode = errorCode;
        this.errorBody = errorBody;
        this.errorDetail = errorDetail;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorBody() {
        return errorBody;
    }

    public String getErrorDetail() {
        return errorDetail;
    }
}
