package ish.messaging;

/**
 * An enrolment as an enrolment confirmation reads it: who enrolled, in which class, and the invoice line that charged for it.
 * 
 * @param <C>
 *            the class
 * @param <S>
 *            the student
 * @param <L>
 *            the invoice line
 */
public interface IEnrolment<C, S, L> {

	C getCourseClass();

	S getStudent();

	L getInvoiceLine();
}
