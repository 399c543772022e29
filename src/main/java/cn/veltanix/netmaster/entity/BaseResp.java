/*
 * Common response shape with an integer code and a message; Gson fills msg from either a msg or a
 * message key.
 */
package cn.veltanix.netmaster.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BaseResp implements Serializable{
    public int code;//不同的code来代表不同的操作
    @SerializedName(value = "msg", alternate = "message")
    public String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * No separator between parts: code 0 with msg ok prints code:0msg:ok.
     */
    @Override
    public String toString() {
        return "code:"+code+"msg:"+msg;
    }
}
