package ish.util;

/**
 * Receives the answer of the error dialog.
 */
public interface Log4jErrorAppenderClient {

	public void dialogReturnOK(String email, String description);

	public void dialogReturnCancel();
}
