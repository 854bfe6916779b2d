package com.velsatec.misdk.http;

/**
 * Outcome of one request. mErrorNo 0 is success; HttpThread sets -1 when no response came, and the
 * response handlers set their own negative codes, with the server's status for -5.
 */
public class HttpResult {
    public int mErrorNo = 0;
    public HttpCallback mHttpCallback;
    private int mStatus;
    private String mMessage;

    public void setStatus(int status) {
        mStatus = status;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setMessage(String message) {
        mMessage = message;
    }
}
