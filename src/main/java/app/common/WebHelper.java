package app.common;

import android.webkit.CookieManager;

/** Cookies that a download's response set, kept for the web view. */
public final class WebHelper {
    /** cookies: the Set-Cookie header values as a list's text, "[a=1; Path=/, b=2]". */
    public static void saveCookies(String url, String cookies) {
        String values = cookies.startsWith("[") && cookies.endsWith("]")
                ? cookies.substring(1, cookies.length() - 1) : cookies;
        CookieManager manager = CookieManager.getInstance();
        for (String cookie : values.split(", (?=[^;=,]+=)")) {
            manager.setCookie(url, cookie);
        }
        manager.flush();
    }
}
