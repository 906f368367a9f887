package app.browser;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public final class SystemHostnameVerifier implements HostnameVerifier {
    // Captured at class load, before this verifier can have been installed as the default
    private static final HostnameVerifier DEFAULT_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

    public static void sink(String s, String s1) {
        return;
    }

    public static String emptyString() {
        return "";
    }

    @Override
    public final boolean verify(String host, SSLSession session) {
        return DEFAULT_VERIFIER.verify(host, session);
    }
}
