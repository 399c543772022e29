/*
 * Pairs an integer code with a message, both set in the constructor; the fields stay public and
 * writable.
 */
package cn.veltanix.netmaster.entity;

public class HttpFail {
    public int code;
    public String msg;

    public HttpFail(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
