/*
 * Plain checked exception with an optional message and no cause.
 */
package unnamed;

public class StoreException extends Exception {
    public StoreException() { super(); }
    public StoreException(String message) { super(message); }

    private static final long serialVersionUID = 1L;
}
