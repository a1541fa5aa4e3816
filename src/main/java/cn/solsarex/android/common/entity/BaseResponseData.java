/*
 * Carries one server reply as a code, a message and a typed payload; ResponseTransformer reads
 * isSuccess, getMsg and getData to decide whether a call succeeded.
 */
package cn.solsarex.android.common.entity;

import java.io.Serializable;

/**
 * The server's reply envelope: a status code, a message and the payload. Code 100 means success and
 * the payload is the answer; any other code is an error whose text is in msg.
 */
public class BaseResponseData<T> implements Serializable {

    public static final int CODE_SUCCESS = 100;

    private int code;
    private String msg;
    private T data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public boolean isSuccess() {
        // Only an exact 100 counts, so a code left at its int default of 0 is a failure.
        return code == CODE_SUCCESS;
    }
}
