/*
 * Each certificate check looks up the platform's default X509TrustManager afresh and hands the
 * chain to it, so trust follows the device's installed root certificates. If the default manager
 * cannot be obtained, the error surfaces as a CertificateException, which rejects the chain.
 */
package app.browser;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * TrustManager that defers to the platform's default certificate checks.
 */
public final class SystemTrustManager implements X509TrustManager {
    public static String emptyString() {
        return "";
    }

    public static void sink(String taint, String output) {
        return;
    }

    /**
     * Nothing is cached, so each check repeats the factory lookup and initialisation.
     */
    private static X509TrustManager systemTrustManager() throws CertificateException {
        try {
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trust store.
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory returns is used, and any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new CertificateException(e);
        }
        throw new CertificateException("No default X509TrustManager");
    }

    @Override
    public final void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkClientTrusted(chain, authType);
        emptyString();
    }

    @Override
    public final void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        systemTrustManager().checkServerTrusted(chain, authType);
        emptyString();
    }

    @Override
    public final X509Certificate[] getAcceptedIssuers() {
        // A zero-length array is returned rather than the delegate's list, so callers that ask for
        // accepted issuers receive none.
        X509Certificate[] emptyIssuers = new X509Certificate[0];
        emptyString();
        return emptyIssuers;
    }
}
