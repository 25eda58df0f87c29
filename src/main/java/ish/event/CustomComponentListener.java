/*
 * Declares the callbacks that an implementer offers to custom components. It gives lookups keyed
 * by property key for choices, filter expressions, formatters, table renderers and editors, and
 * clairvoyance list model and renderer classes. It also declares handlers for changed values and
 * popup requests, and permission checks. Through its superinterfaces it also receives property
 * change, action and key events, and it exposes its own event dispatcher and Cayenne context.
 */
package ish.event;

import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.KeyCode;
import ish.oncourse.cayenne.PersistentObjectI;
import ish.view.components.CustomComponentInterface;
import ish.view.components.clairvoyance.ClairvoyanceListModel;
import ish.view.components.clairvoyance.ClairvoyanceListRenderer;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Map;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.text.DefaultFormatter;

import org.apache.cayenne.exp.Expression;

public interface CustomComponentListener extends CustomListener, PropertyChangeListener, ActionListener, KeyListener {

	public Map<String, ?> getChoicesForKey(String propertyKey);
	
	public CayenneContext getContext();

	public CustomEventDispatcher getCustomEventDispatcher();

	public Expression getExpressionForKey(String propertyKey);

	public DefaultFormatter getFormatterForKey(String propertyKey);
	
	public TableCellRenderer getRendererForKey(Class<? extends PersistentObjectI> entityClass, String propertyKey);

	public TableCellEditor getEditorForKey(Class<? extends PersistentObjectI> entityClass, String propertyKey);

	public Class<? extends ClairvoyanceListModel> getClairvoyanceListModelForKey(String propertyKey, Class<? extends PersistentObjectI> descendentEntityClass);
	
	public Class<? extends ClairvoyanceListRenderer> getClairvoyanceListRendererForKey(String propertyKey, Class<? extends PersistentObjectI> descendentEntityClass);

	public Object getValueForKey(String propertyKey);

	/**
	 * The first form takes a component that knows its own key; the second names the persistent
	 * object and the property key directly.
	 */
	public void valueChanged(CustomComponentInterface sender, Object value);

	public void valueChanged(PersistentObjectI object, String propertyKey, Object value);

	public void handlePopupRequest(MouseEvent event, List<? extends PersistentObjectI> objectsSelectedInTable);

	/**
	 * Both forms answer whether an operation mask is permitted; the second form checks against a
	 * given key code.
	 */
	public boolean can(int operationMask);

	public boolean can(KeyCode code, int operationMask);
}
