package app.event;

/** Whether the permissions of a request (code) were all granted. */
public final class ResultCallback {
    public final int code;
    public boolean result;

    public ResultCallback(int code, boolean result) {
        this.code = code;
        this.result = result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }
}
