package ish.view;

import java.util.EventListener;

/**
 * Notified by a {@link RunnableModel} as its background search starts, completes or is terminated.
 */
public interface ThreadedSearchListener extends EventListener {

	public void searchStarted(ThreadedSearchEvent e);

	public void searchCompleted(ThreadedSearchEvent e);

	public void searchTerminated(ThreadedSearchEvent e);
}
