/*
 * Abstract base for payments on PersistentObject that declares setters for administration centre,
 * creator, amount and account, so code typed against Payment can fill them without knowing the
 * concrete subclass.
 */
package ish.oncourse.cayenne.glue;

import ish.math.Money;
import ish.oncourse.cayenne.Account;
import ish.oncourse.cayenne.PaymentInterface;
import ish.oncourse.cayenne.Site;
import ish.oncourse.cayenne.SystemUser;

/**
 * This @Payment@ class is the superclass of classes representing payments.
 */
public abstract class Payment extends PersistentObject
		implements PaymentInterface {

	public abstract void setAdministrationCentre(Site administrationCentre);

	public abstract void setCreatedBy(SystemUser createdBy);

    public abstract void setAmount(Money amount);

    public abstract void setAccount(Account account);
}
