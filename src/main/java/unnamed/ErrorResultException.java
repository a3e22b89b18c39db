/*
 * Checked exception that carries a StoreError; every constructor ends in the (StoreError,
 * Exception) one, which takes the error's message as its own message and keeps the error for
 * getResult.
 */
package unnamed;

public class ErrorResultException extends Exception {
    StoreError result;

    public ErrorResultException(StoreError result) {
        this(result, null);
    }

    public ErrorResultException(int code, String message) {
        this(new StoreError(code, message));
    }

    public ErrorResultException(StoreError result, Exception cause) {
        // result must be non-null, since its message is read before it is stored.
        super(result.getMessage(), cause);
        this.result = result;
    }

    public ErrorResultException(int code, String message, Exception cause) {
        this(new StoreError(code, message), cause);
    }

    public StoreError getResult() { return result; }
}
