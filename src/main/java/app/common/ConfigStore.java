package app.common;

import java.util.Hashtable;

/** Values the app keeps while it runs (the gate's answer among them). */
public final class ConfigStore {
    public static final Hashtable values = new Hashtable();
}
