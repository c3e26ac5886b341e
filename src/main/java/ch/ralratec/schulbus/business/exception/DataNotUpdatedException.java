/*
 * Unchecked exception signalling data that could not be updated; takes an optional message.
 */
package ch.ralratec.schulbus.business.exception;

public class DataNotUpdatedException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public DataNotUpdatedException() {
	}

	public DataNotUpdatedException(String message) {
		super(message);
	}
}
