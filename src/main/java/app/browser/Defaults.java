/*
 * Holds emptyIds, one shared zero-length int array. The class is abstract, so it cannot be
 * instantiated directly and is used through its static members.
 */
package app.browser;

public abstract class Defaults {
    public static final int[] emptyIds = {};

    static {
        emptyString();
    }

    public static void sink(String taint, String enc) {
        return;
    }

    public static String emptyString() {
        return "";
    }
}
