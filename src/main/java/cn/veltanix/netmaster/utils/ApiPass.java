package cn.veltanix.netmaster.utils;

/**
 * Hands the strings given to decrypt on unchanged; the app decodes none.
 */
public class ApiPass {
    private static final ApiPass INSTANCE = new ApiPass();

    public static ApiPass getInstance() {
        return INSTANCE;
    }

    public String decrypt(String text) {
        return text;
    }
}
