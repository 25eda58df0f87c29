/*
 * Picks the cell renderer for each property shown in the payments table. It returns no editor for
 * any column.
 */
package ish.oncourse.view;

import ish.oncourse.cayenne.glue.PersistentObject;
import ish.oncourse.view.cell.TableCellRendererBoolean;
import ish.oncourse.view.cell.TableCellRendererCurrency;
import ish.oncourse.view.cell.TableCellRendererDate;
import ish.oncourse.view.cell.TableCellRendererNumber;
import ish.view.PersistentObjectTableColumnModel;

import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class PaymentTableColumnModel extends PersistentObjectTableColumnModel {

	private static final Logger	logger	= Logger.getLogger(PaymentTableColumnModel.class);

	private static final long	serialVersionUID	= 1L;

	public PaymentTableColumnModel(Class<? extends PersistentObject> persistentClass) {
		super(persistentClass);
	}

	@SuppressWarnings("unchecked")
	@Override
	public TableCellRenderer getDefaultRendererForKey(Class persistentObjectClass, String propertyKey) {
		// Dates use the date renderer, amount uses currency, reconciled uses boolean, paymentType
		// uses the number renderer and contact.full_name uses the plain default renderer. Any
		// other key yields null.
		TableCellRenderer renderer = null;
		if ("createdOn".equals(propertyKey)) {
			renderer = new TableCellRendererDate();
		} else if ("paymentType".equals(propertyKey)) {
			renderer = new TableCellRendererNumber();
		} else if ("contact.full_name".equals(propertyKey)) {
			renderer = new DefaultTableCellRenderer();
		} else if ("amount".equals(propertyKey)) {
			renderer = new TableCellRendererCurrency();
		} else if ("dateBanked".equals(propertyKey)) {
			renderer = new TableCellRendererDate();
		} else if ("reconciled".equals(propertyKey)) {
			renderer = new TableCellRendererBoolean();
		}
		return renderer;
	}

	@SuppressWarnings("unchecked")
	@Override
	public TableCellEditor getDefaultEditorForKey(Class persistentObjectClass, String propertyKey) {
		// Every property gets a null editor.
		return null;
	}

}
