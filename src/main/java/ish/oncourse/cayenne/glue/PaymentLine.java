/*
 * Abstract base joining PersistentObject with PaymentLineInterface for payment line entities.
 */
package ish.oncourse.cayenne.glue;

import ish.oncourse.cayenne.PaymentLineInterface;

public abstract class PaymentLine extends PersistentObject
		implements PaymentLineInterface {

}
