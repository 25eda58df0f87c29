// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.activity.view;

import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.util.dates.ImmutableDateRange;

import javax.swing.JComponent;

public class DefaultActivityView implements ActivityView {

	private final JComponent container;
	private final Activity model;
	private final ImmutableDateRange dateRange;
	private InteractionListener interactionListener;

	/**
	 * @param dateRange the occurrence shown, or null to follow the activity's base range
	 */
	public DefaultActivityView(JComponent container, Activity model, InteractionListener interactionListener, ImmutableDateRange dateRange) {
		this.container = container;
		this.model = model;
		this.interactionListener = interactionListener;
		this.dateRange = dateRange;
	}

	public Activity getModel() {
		return model;
	}

	public ImmutableDateRange getViewDateRange() {
		return dateRange != null ? dateRange : model.getBaseDateRange();
	}

	public JComponent getContainer() {
		return container;
	}

	public InteractionListener getInteractionListener() {
		return interactionListener;
	}

	public void setInteractionListener(InteractionListener listener) {
		this.interactionListener = listener;
	}

	public void repaint() {
		if (container != null) {
			container.repaint();
		}
	}

	public void invalidate() {
		if (container != null) {
			container.revalidate();
		}
	}
}
