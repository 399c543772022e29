/*
 * Builds a TLSv1.2 socket factory that sends trust decisions to TrustCerManager, with default key
 * managers and a strong SecureRandom.
 */
package cn.veltanix.netmaster.setting;

import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class SslScoketFactory {

    public static SSLSocketFactory getSocketFactory() {
        SSLSocketFactory ssf = null;
        try {
            SSLContext ctx = SSLContext.getInstance("TLSv1.2");
            ctx.init(null, new TrustManager[]{new TrustCerManager()}, SecureRandom.getInstanceStrong());
            ssf = ctx.getSocketFactory();
        } catch (NoSuchAlgorithmException | KeyManagementException ignored) {
        }
        // Null when the protocol or random source is unavailable or init fails, so callers must
        // check for null.
        return ssf;
    }

}
