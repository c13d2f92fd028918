package findu.mk.findu.models;

/**
 * Envelope of every server reply. status is a code such as "OK" or "NOT_FOUND"; content holds the
 * payload of type T.
 */
public class FdResponse<T> {
    private String status;
    private String message;
    private T content;
    private boolean success;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getContent() {
        return content;
    }

    public boolean getSuccess() {
        return success;
    }
}
