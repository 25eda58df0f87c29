package ish.messaging;

/**
 * A course as messages name it.
 */
public interface ICourse {

	String getName();

	String getCode();
}
