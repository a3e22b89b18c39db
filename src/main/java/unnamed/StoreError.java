package unnamed;

/**
 * An error of the store: its response code and a message.
 */
public class StoreError {
    private final int code;
    private final String message;

    public StoreError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "StoreError " + code + ": " + message;
    }
}
