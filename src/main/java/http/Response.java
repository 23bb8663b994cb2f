package http;

/**
 * The outcome of a request: the HTTP status and body, or why there is none.
 */
public class Response {
    /** The HTTP status, 0 when no answer came. */
    public int status;
    public byte[] data;
    public String errorMessage;
    /** What went wrong in transport, for the logs. */
    public String detail;

    public boolean isSuccess() {
        return status == 200 && data != null;
    }

    public String getMessage() {
        return errorMessage;
    }

    public String describe() {
        return "status=" + status + " bytes=" + (data == null ? 0 : data.length)
                + (errorMessage == null ? "" : " error=" + errorMessage)
                + (detail == null ? "" : " detail=" + detail);
    }
}
