package app.config;

/** Build switches: the web engine and the debug behaviour. */
public final class BrowserUnit {
    /** Tencent's X5 web view instead of the system one. */
    public static boolean useX5 = false;
    public static boolean pullToRefresh = false;
    /** Off: long presses on the page are consumed and the clipboard is cleared every two seconds. */
    public static boolean debug = false;
    /** Leaves the home page unloaded after the web view is set up: the splash's end loads it. Off with the splash off. */
    public static boolean skipHomeLoad = true;
}
