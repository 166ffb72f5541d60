/*
 * Generic over the payload type in data. isOk compares status only with SUCCESS (200), so every
 * other value, including 401 TOKEN_EXPIRATION, counts as a failure.
 */
package com.jalnefen.base_util.utils.net.retrofit;

/**
 * The cloud's reply envelope: {status, msg, data}.
 */
public class BaseResponse<T> {
    /**
     * If the reply has no status key this field stays at its default of 0, and isOk returns false.
     */
    private int status;
    private String msg;
    private T data;

    public boolean isOk() {
        return status == ResponseCode.SUCCESS.getCode();
    }

    public int getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }

    public enum ResponseCode {
        SUCCESS(200),
        FAIL(500),
        TOKEN_EXPIRATION(401),
        NET_ERROR(-1);

        private final int code;

        ResponseCode(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}
