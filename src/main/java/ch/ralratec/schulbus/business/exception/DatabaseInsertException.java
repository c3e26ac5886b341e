/*
 * Unchecked exception for a failed database insert; callers need no throws clause; message
 * optional.
 */
package ch.ralratec.schulbus.business.exception;

public class DatabaseInsertException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public DatabaseInsertException() {
    }

    public DatabaseInsertException(String message) {
        super(message);
    }

}
