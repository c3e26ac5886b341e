/*
 * General unchecked exception for the application, with an optional message and no throws
 * declaration needed.
 */
package ch.ralratec.schulbus.business.exception;

public class SchulbusException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public SchulbusException() {
    }

    public SchulbusException(String message) {
        super(message);
    }

}
