package app.config;

/** The app's settings. Change a value here and rebuild. */
public final class Settings2 {
    /** The page loaded after the splash; several may be given. */
    public static String homeUrl = "http://localhost:8080/";
    public static boolean splashEnabled = true;
    public static boolean showCountdown = true;
    public static boolean showTopBar = true;
    public static boolean showBottomBar = true;
    public static boolean fullscreen = false;
    public static boolean allowScreenshots = true;
    /** "" follows the sensor; otherwise a fixed orientation. */
    public static String orientation = "";
    /** A colour such as #3F51B5 for the status bar, or "" for none. */
    public static String statusBarColor = "";
    /** "" lets the status bar take the page's colour (X5). */
    public static String themeColor = "";
    public static String userAgent = "";
    public static boolean useCache = true;
    /** Hosts that stay in the app; "" keeps every link in the app. */
    public static String allowedHosts = "";
    public static String customScript = "";
    public static boolean skipDefaultScript = false;
    public static boolean videoFullscreenBlocked = false;
    /** "true" plays full-screen video in portrait. */
    public static String portraitMode = "false";
    public static boolean showVideoPopup = false;
    public static boolean backNavigates = true;
    public static boolean longPressMenuEnabled = true;
    public static boolean downloadsEnabled = true;
    public static boolean showExitDialog = false;
    public static boolean gateEnabled = false;
    public static boolean showNotice = false;
    public static String noticeMessage = "";
    public static String noticeLink = "";
    public static boolean noticeCancelable = false;
    public static boolean checkUpdate = false;
    public static boolean forceUpdate = false;
    public static String updateUrl = "http://localhost:8080/update.xml";
    public static boolean requireActivation = true;
    public static String activationKey = "";
    public static String activationMessage = "";
    public static boolean requestStartupPermissions = true;
    /** Four switches, one per group of permissions asked for at start. */
    public static String startupPermissions = "";
    /** The umeng app key; "" leaves umeng off. */
    public static String umengKey = "";
}
