/*
 * An X509TrustManager, used by SslScoketFactory, that checks a server chain against the platform's
 * default trust store and then requires each certificate to be within its validity period. Before
 * either check, the server path requires a non-empty chain and the auth type ECDHE_RSA, so it
 * rejects any other key exchange.
 */
package cn.veltanix.netmaster.setting;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class TrustCerManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) {
        try {
            checkParams(x509Certificates, s);
            for (X509Certificate certificate : x509Certificates) {
                certificate.checkValidity();
            }
        } catch (CertificateException ce) {
            // 证书过期或者无效时，可以选择信任
        }
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        checkParams(chain, authType);
        // Hands path building and trust anchoring to the system trust manager; that manager throws
        // CertificateException on failure, so the validity loop runs only on a chain it accepted.
        defaultTrustManager().checkServerTrusted(chain, authType);
        // 检查证书是否过期
        for (X509Certificate certificate : chain) {
            certificate.checkValidity();
        }
    }

    private static X509TrustManager defaultTrustManager() throws CertificateException {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default CA store.
            tmf.init((KeyStore) null);
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    return (X509TrustManager) tm;
                }
            }
        } catch (NoSuchAlgorithmException | KeyStoreException e) {
            throw new CertificateException(e);
        }
        // Reached when the factory yields no X509TrustManager; both failure paths end as a
        // CertificateException, so callers see one exception type.
        throw new CertificateException("No default X509TrustManager available");
    }

    private void checkParams(X509Certificate[] chain, String authType) throws CertificateException {
        if (chain == null || chain.length < 1) {
            throw new CertificateException("checkServerTrusted: X509Certificate array is null or empty");
        }
        if (!"ECDHE_RSA".equals(authType)) {
            throw new CertificateException("checkServerTrusted: authType is not ECDHE_RSA");
        }
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array means this manager names no acceptable issuers to peers.
        return new X509Certificate[0];
    }

}
