package unnamed;

/** Result of an API call: success carries the reply's data, failure the code and message. */
public abstract class ResponseCallback {
    public abstract void handleResponseSuccess(int code, String data);

    public abstract void handleResponseFail(int code, String message, String content);
}
