package ish.oncourse.cayenne;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.cayenne.DataChannel;
import org.apache.cayenne.ObjectId;
import org.apache.cayenne.Persistent;
import org.apache.cayenne.PersistenceState;
import org.apache.cayenne.reflect.ClassDescriptor;
import org.apache.cayenne.reflect.PropertyVisitor;
import org.apache.cayenne.reflect.AttributeProperty;
import org.apache.cayenne.reflect.ToManyProperty;
import org.apache.cayenne.reflect.ToOneProperty;
import org.apache.log4j.Logger;

/**
 * The client's object context. A child context's channel is its parent context: committing the
 * child to its parent moves its changes into the parent without reaching the server.
 */
public class CayenneContext extends org.apache.cayenne.CayenneContext {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(CayenneContext.class);

	public CayenneContext(DataChannel channel) {
		super(channel);
	}

	public CayenneContext(DataChannel channel, boolean changeEventsEnabled, boolean lifecycleEventsEnabled) {
		super(channel, changeEventsEnabled, lifecycleEventsEnabled);
	}

	/**
	 * Creates the object and gives it its defaults through {@link PersistentObject#onEntityCreation()}.
	 */
	@Override
	public <T> T newObject(Class<T> persistentClass) {
		T object = super.newObject(persistentClass);
		if (object instanceof PersistentObject) {
			((PersistentObject) object).onEntityCreation();
		}
		return object;
	}

	/**
	 * Commits; once an editor's context has committed to the server, the shared context's unchanged
	 * copies of the records that it modified are invalidated, so the lists read them and their
	 * related records afresh.
	 */
	@Override
	public void commitChanges() {
		List<ObjectId> modified = new ArrayList<ObjectId>();
		for (Object o : modifiedObjects()) {
			modified.add(((Persistent) o).getObjectId());
		}
		super.commitChanges();
		CayenneContext shared = getChannel() == ContextManager.getChannel() ? ContextManager.getSharedContext() : this;
		List<Object> copies = new ArrayList<Object>();
		for (ObjectId id : modified) {
			Object copy = shared.getGraphManager().getNode(id);
			if (shared != this && copy instanceof Persistent && ((Persistent) copy).getPersistenceState() == PersistenceState.COMMITTED) {
				copies.add(copy);
			}
		}
		if (!copies.isEmpty()) {
			shared.invalidateObjects(copies);
		}
	}

	/**
	 * @return true for an exception that must not be swallowed: a failure to reach the server,
	 *         which surfaces as a runtime exception caused by an I/O error
	 */
	public static boolean ignoreableException(Exception e) {
		if (!(e instanceof RuntimeException)) {
			return false;
		}
		for (Throwable t = e; t != null && t.getCause() != t; t = t.getCause()) {
			if (t instanceof IOException) {
				return true;
			}
		}
		return false;
	}

	/**
	 * @return a new context whose channel is this one
	 */
	@Override
	public CayenneContext createChildContext() {
		return new CayenneContext(this, isChangeEventsEnabled(), isLifecycleEventsEnabled());
	}

	/**
	 * @return the object of the given id in this context
	 */
	public Persistent localObject(ObjectId id) {
		return localObject(id, null);
	}

	/**
	 * @return the copy of the given object in this context, or null for null
	 */
	@SuppressWarnings("unchecked")
	public <T extends Persistent> T localObject(T object) {
		if (object == null) {
			return null;
		}
		if (object.getObjectContext() == this) {
			return object;
		}
		return (T) localObject(object.getObjectId(), null);
	}

	/**
	 * @return the copy of the given object in this context as the given subclass of its entity
	 */
	@SuppressWarnings("unchecked")
	public <T extends Persistent> T localObject(Persistent object, Class<T> type) {
		if (object.getObjectContext() == this && type.isInstance(object)) {
			return (T) object;
		}
		ObjectId id = object.getObjectId().isTemporary() ? object.getObjectId()
				: new ObjectId(getEntityResolver().lookupObjEntity(type).getName(), object.getObjectId().getIdSnapshot());
		return (T) localObject(id, null);
	}

	/**
	 * @return the new objects of this context that are instances of the given class
	 */
	public List<PersistentObject> getNewObjectsOfType(Class<?> type) {
		return objectsOfType(newObjects(), type);
	}

	/**
	 * @return the modified objects of this context that are instances of the given class
	 */
	public List<PersistentObject> getModifiedObjectsOfType(Class<?> type) {
		return objectsOfType(modifiedObjects(), type);
	}

	private static List<PersistentObject> objectsOfType(Collection<?> objects, Class<?> type) {
		List<PersistentObject> result = new ArrayList<PersistentObject>();
		for (Object o : objects) {
			if (type.isInstance(o) && o instanceof PersistentObject) {
				result.add((PersistentObject) o);
			}
		}
		return result;
	}

	/**
	 * Logs the uncommitted objects of this context, or all its objects if printAll is set; with
	 * printDiff, also the values of their properties.
	 */
	public void debugPrintObjectsInContext(boolean printDiff, boolean printAll) {
		Collection<?> objects = printAll ? getGraphManager().registeredNodes() : uncommittedObjects();
		logger.debug("context " + this + " holds " + objects.size() + (printAll ? " objects" : " uncommitted objects"));
		for (Object o : objects) {
			if (!(o instanceof Persistent)) {
				continue;
			}
			final Persistent p = (Persistent) o;
			logger.debug(p.getObjectId() + " state " + p.getPersistenceState() + ": " + p);
			if (printDiff) {
				ClassDescriptor descriptor = getEntityResolver().getClassDescriptor(p.getObjectId().getEntityName());
				descriptor.visitProperties(new PropertyVisitor() {
					public boolean visitAttribute(AttributeProperty property) {
						logger.debug("  " + property.getName() + " = " + property.readPropertyDirectly(p));
						return true;
					}

					public boolean visitToOne(ToOneProperty property) {
						logger.debug("  " + property.getName() + " = " + property.readPropertyDirectly(p));
						return true;
					}

					public boolean visitToMany(ToManyProperty property) {
						return true;
					}
				});
			}
		}
	}
}
