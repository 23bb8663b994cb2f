package com.pelbetix.app.umeng.share;

/**
 * Why a share failed, with its code (-1 SDK or launch error, -2 storage unavailable, -3 no
 * storage permission, -4 QQ not found).
 */
public class ShareException extends Exception {
    private final int code;

    private ShareException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public static ShareException ofMessage(int code, String message) {
        return new ShareException(code, message, null);
    }

    public static ShareException ofCause(int code, Throwable cause) {
        return new ShareException(code, cause == null ? null : cause.getMessage(), cause);
    }
}
