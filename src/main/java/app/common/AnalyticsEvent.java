package app.common;

/** An event on the event bus: 332341 a video went full screen, 33221 a scanned text to load. */
public final class AnalyticsEvent {
    public final int code;
    public String value;

    public AnalyticsEvent(int code) {
        this.code = code;
    }
}
