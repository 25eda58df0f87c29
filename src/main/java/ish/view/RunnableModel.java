package ish.view;

import ish.oncourse.ContextManager;
import ish.oncourse.cayenne.CayenneContext;
import ish.oncourse.cayenne.glue.PersistentObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.cayenne.query.SelectQuery;
import org.apache.log4j.Logger;

/**
 * Background search run as a Runnable. It waits for a pause, queries the main context and appends
 * new objects from extra contexts on the running thread; the completion reaches the subclass and
 * the listeners on the event thread.
 */
public abstract class RunnableModel<T extends PersistentObject> implements Runnable {
	private static final long serialVersionUID = 1L;

	private static Logger logger = Logger.getLogger(RunnableModel.class);

	/**
	 * The pause lets a search that is stopped during the wait end without ever querying.
	 */
	private static final long DEFAULT_PAUSE_BEFORE_SEARCH_IN_MILISECONDS = 500l;
	private long pause = DEFAULT_PAUSE_BEFORE_SEARCH_IN_MILISECONDS;
	private volatile boolean terminated = false;
	private volatile boolean completed = false;

	private String searchText;

	private CayenneContext context;

	/**
	 * Guards the list, the listeners and the flags. It is shared with subclasses.
	 */
	protected final Object lock = new Object();

	/**
	 * Creates an RunnableModel using the shared context from ContextManager.
	 */
	public RunnableModel() {
		this(ContextManager.getSharedContext());
	}

	/**
	 * Creates an RunnableModel using context as the model context.
	 * 
	 * @param context
	 *            sets the model's context.
	 */
	public RunnableModel(CayenneContext context) {
		synchronized (lock) {
			this.context = context;
		}
	}

	private ArrayList<CayenneContext> additionalContexts = new ArrayList<CayenneContext>();

	private EventListenerList listenerList = new EventListenerList();

	public void addThreadedSearchListener(ThreadedSearchListener listener) {
		synchronized (lock) {
			listenerList.add(ThreadedSearchListener.class, listener);
		}
	}

	public void removeThreadedSearchListener(ThreadedSearchListener listener) {
		synchronized (lock) {
			listenerList.remove(ThreadedSearchListener.class, listener);
		}
	}

	/**
	 * specify another model context that should be searched.
	 * 
	 * @param context
	 */
	public void addContextToSearchIn(CayenneContext context) {
		synchronized (lock) {
			additionalContexts.add(context);
		}
	}

	public void removeContextToSearchIn(CayenneContext context) {
		synchronized (lock) {
			additionalContexts.remove(context);
		}
	}

	/**
	 * get any model contexts that should be searched.
	 * 
	 * @return an unmodifiable view of the additional contexts.
	 */
	protected List<CayenneContext> getAdditionalContexts() {
		synchronized (lock) {
			// The view wraps the live list, so later additions and removals show through it.
			return Collections.unmodifiableList(additionalContexts);
		}
	}

	protected EventListenerList getListenerList() {
		synchronized (lock) {
			return listenerList;
		}
	}

	protected void fireSearchStarted() {
		Object[] listeners;
		synchronized (lock) {
			listeners = listenerList.getListenerList();
		}
		ThreadedSearchEvent e = new ThreadedSearchEvent(this, ThreadedSearchEvent.SEARCH_STARTED);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ThreadedSearchListener.class) {
				((ThreadedSearchListener) listeners[i + 1]).searchStarted(e);
			}
		}
	}

	protected void fireSearchCompleted() {
		Object[] listeners;
		synchronized (lock) {
			listeners = listenerList.getListenerList();
		}
		ThreadedSearchEvent e = new ThreadedSearchEvent(this, ThreadedSearchEvent.SEARCH_COMPLETED);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ThreadedSearchListener.class) {
				((ThreadedSearchListener) listeners[i + 1]).searchCompleted(e);
			}
		}
	}

	protected void fireSearchTerminated() {
		Object[] listeners;
		synchronized (lock) {
			listeners = listenerList.getListenerList();
		}
		ThreadedSearchEvent e = new ThreadedSearchEvent(this, ThreadedSearchEvent.SEARCH_TERMINATED);
		// Process the listeners last to first, notifying
		// those that are interested in this event
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ThreadedSearchListener.class) {
				((ThreadedSearchListener) listeners[i + 1]).searchTerminated(e);
			}
		}

	}

	protected boolean isCompleted() {
		synchronized (lock) {
			return completed;
		}
	}

	protected void setCompleted(boolean completed) {
		synchronized (lock) {
			this.completed = completed;
		}
	}

	private List<T> objectList = new Vector<T>();

	/**
	 * @return the result of this query's searching.
	 */
	public List<T> getList() {
		synchronized (lock) {
			// Returns the live list, not a copy.
			return objectList;
		}
	}
	
	public void setList(List<T> objectList) {
		synchronized (lock) {
			this.objectList = objectList;
		}
	}

	public void addToList(List<T> list) {
		if (list != null) {
			synchronized (lock) {
				this.objectList.addAll(list);
			}
		}
	}

	public void removeFromList(List<T> list) {
		if (list != null) {
			synchronized (lock) {
				this.objectList.removeAll(list);
			}
		}
	}

	/**
	 * The pause in miliseconds before performing the search when the model
	 * is run.
	 * 
	 * @param pause
	 *            in miliseconds
	 */
	public void setPause(long pause) {
		synchronized (lock) {
			this.pause = pause;
		}
	}

	/**
	 * Requests that the search stops executing.
	 */
	public void stopSearchExecution() {
		synchronized (lock) {
			this.terminated = true;
		}
	}

	public boolean isStoppingExecution() {
		synchronized (lock) {
			return this.terminated;
		}
	}

	public Object getElementAt(int index) {
		synchronized (lock) {
			if (index < objectList.size() && index >= 0)
				return objectList.get(index);
			return null;
		}
	}

	public int getSize() {
		synchronized (lock) {
			return objectList.size();
		}
	}

	public abstract void onException(Throwable th, SelectQuery query);

	public final void run() {
		try {
			// An interrupt only ends the wait early. The search still runs unless a stop was
			// requested.
			Thread.sleep(pause);
		} catch (InterruptedException ignored) {
			// nothing to worry about
		}
		// do not run search if there is termination request
		if (isStoppingExecution()) {
			fireSearchTerminated();
			return;
		}

		fireSearchStarted();
		searchStarting();
		SelectQuery query = null;
		try {
			query = getSearchQuery();
			if (logger.isDebugEnabled())
				logger.debug("Performing query: " + query.getQualifier() + " with ordering: " + query.getOrderings());
			// Replaces the list outright. Results from any earlier run are dropped.
			setList(context.performQuery(query));
			if (logger.isDebugEnabled())
				logger.debug("...resulting in: " + objectList.size());

			List<CayenneContext> otherContexts;
			synchronized (lock) {
				otherContexts = new ArrayList<CayenneContext>(getAdditionalContexts());
			}
			if (otherContexts != null && otherContexts.size() > 0) {
				// Only uncommitted objects whose class is exactly the query root are merged,
				// filtered by the query's qualifier when it has one.
				List cachedObjects = new ArrayList();
				for (CayenneContext context : otherContexts) {
					for (Object obj : context.newObjects()) {
						if (query.getRoot() == obj.getClass())
							cachedObjects.add(obj);
					}
				}
				addToList(query.getQualifier() == null ? cachedObjects : query.getQualifier().filterObjects(cachedObjects));
			}

			// The completed flag is set before the late stop check, so a stop during the query
			// leaves completed true but skips searchCompleted.
			setCompleted(true);
		} catch (Throwable th) {
			// Any failure, including from getSearchQuery, marks the model terminated. Nothing in
			// this class clears the flag, so a later run ends after the pause with a terminated
			// event.
			terminated = true;
			onException(th, query);
			fireSearchTerminated();
			return;
		}
		// The completion updates Swing components, so it runs on the event thread. A stop requested
		// by then skips it. The subclass hook runs before listeners receive the completed event.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (isStoppingExecution()) {
					fireSearchTerminated();
					return;
				}
				searchCompleted();
				fireSearchCompleted();
			}
		});
	}

	/**
	 * Perform any logic that needs to happen before a background search
	 * commences.
	 * 
	 */
	public abstract void searchStarting();

	/**
	 * Perform any logic that needs to happen after a background search
	 * completes.
	 * 
	 */
	public abstract void searchCompleted();

	public abstract SelectQuery getSearchQuery();

}
