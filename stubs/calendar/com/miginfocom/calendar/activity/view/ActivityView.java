// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity.view;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.ImmutableDateRange;

import javax.swing.JComponent;

/**
 * One occurrence of an activity as drawn in one component.
 */
public interface ActivityView {

	Activity getModel();

	ImmutableDateRange getViewDateRange();

	JComponent getContainer();

	InteractionListener getInteractionListener();

	void setInteractionListener(InteractionListener listener);

	void repaint();

	void invalidate();
}
