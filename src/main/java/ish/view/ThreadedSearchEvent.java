package ish.view;

import java.util.EventObject;

/**
 * Event sent by a {@link RunnableModel} to its {@link ThreadedSearchListener}s; the id tells which
 * stage of the search it reports.
 */
public class ThreadedSearchEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public static final int SEARCH_STARTED = 1;
	public static final int SEARCH_COMPLETED = 2;
	public static final int SEARCH_TERMINATED = 3;

	private int id;

	public ThreadedSearchEvent(Object source, int id) {
		super(source);
		this.id = id;
	}

	public int getId() {
		return id;
	}
}
