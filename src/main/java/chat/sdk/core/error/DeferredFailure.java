package chat.sdk.core.error;

/**
 * Why a chat promise was rejected: a chat error code, a message and, when there is one, the
 * underlying error (for example a DatabaseError).
 */
public class DeferredFailure {

    private final int code;
    private final String message;
    private final Object details;

    public DeferredFailure(int code) {
        this(code, null, null);
    }

    public DeferredFailure(int code, String message) {
        this(code, message, null);
    }

    public DeferredFailure(int code, String message, Object details) {
        this.code = code;
        this.message = message;
        this.details = details;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getDetails() {
        return details;
    }

    @Override
    public String toString() {
        return "DeferredFailure{code=" + code + ", message='" + message + "'}";
    }
}
