// Stand-in for the Amazon Mobile Ads SDK's AdError (com.amazon.device.ads), for building and running without the real SDK.
package com.amazon.device.ads;

public class AdError {

    private final ErrorCode code;
    private final String message;

    AdError(ErrorCode code, String message) {
        this.code = code;
        this.message = message;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public enum ErrorCode {
        REQUEST_ERROR
    }
}
