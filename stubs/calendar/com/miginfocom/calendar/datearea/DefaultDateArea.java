// Stand-in for the commercial calendar library (com.miginfocom), written from this project's calls.
package com.miginfocom.calendar.datearea;

import com.miginfocom.ashape.Visibility;
import com.miginfocom.ashape.interaction.InteractionEvent;
import com.miginfocom.ashape.interaction.InteractionListener;
import com.miginfocom.ashape.interaction.MouseInteractionEvent;
import com.miginfocom.ashape.interaction.OverrideFilter;
import com.miginfocom.ashape.shapes.AShape;
import com.miginfocom.ashape.shapes.ImageAShape;
import com.miginfocom.beans.ActivityAShapeBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.activity.Activity;
import com.miginfocom.calendar.activity.ActivityDepository;
import com.miginfocom.calendar.activity.ActivityInteractor;
import com.miginfocom.calendar.activity.view.ActivityView;
import com.miginfocom.calendar.decorators.AbstractGridDecorator;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.DefaultGridLineProvider;
import com.miginfocom.calendar.grid.GridLineSpecProvider;
import com.miginfocom.calendar.grid.GridLineSpecification;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.states.ToolTipProvider;

import java.awt.AWTEvent;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Paint;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.RoundRectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JToolTip;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;

/**
 * Draws a grid of date cells and, in it, the activities of one activity depository context as
 * labelled boxes: along time in the rows of day columns (primary dimension 1), or stacked in day
 * cells (primary dimension 0). Mouse actions on activities become interaction events; dragging one
 * becomes activity move events, after which the activity gets the new range.
 */
public class DefaultDateArea extends JComponent implements DateArea {

	private static final long serialVersionUID = 1L;

	private static final Color DEFAULT_ACTIVITY_PAINT = new Color(170, 200, 240);
	private static final Color GRID_LINE_PAINT = new Color(204, 204, 204);
	private static final Color OUTSIDE_PAINT = new Color(242, 242, 242);
	private static final long QUARTER_HOUR = 15 * 60 * 1000L;
	private static final int BOX_HEIGHT = 12;

	private ImmutableDateRange visibleRange;
	private ImmutableDateRange selectedRange;
	private int primaryDimension = 0;
	private int primaryCellType = DateRangeI.RANGE_TYPE_DAY;
	private int primaryCellCount = 1;
	private Integer wrapBoundary = Integer.valueOf(DateRangeI.RANGE_TYPE_WEEK);
	private GridDimensionLayoutBean primaryLayout;
	private GridDimensionLayoutBean secondaryLayout;
	private boolean activitiesSupported = true;
	private ActivityDepository depository;
	private String activityPaintContext;
	private String labelDateFormat;
	private Font labelFont;
	private Color labelForeground = Color.DARK_GRAY;
	private Paint backgroundPaint;
	private int selectionType = 0;
	private int selectionBoundaryType = DateRangeI.RANGE_TYPE_DAY;
	private BoundaryRounder selectionRounder;
	private ToolTipProvider toolTipProvider;
	private GridLineSpecProvider gridLineSpecProvider;
	private final List<AbstractGridDecorator> decorators = new ArrayList<AbstractGridDecorator>();
	private final List<DateChangeListener> dateChangeListeners = new ArrayList<DateChangeListener>();
	private final List<ActivityMoveListener> moveListeners = new ArrayList<ActivityMoveListener>();
	private final List<InteractionListener> interactionListeners = new ArrayList<InteractionListener>();
	private final StateHandler stateHandler = new StateHandler();

	private final InteractionListener dispatcher = new InteractionListener() {
		public void interactionOccured(InteractionEvent e) {
			for (InteractionListener l : new ArrayList<InteractionListener>(interactionListeners)) {
				l.interactionOccured(e);
			}
		}
	};

	private final PropertyChangeListener depositoryListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			recreateActivityViews();
		}
	};

	private DateGrid grid;
	private GridLineSpecification gridLineSpecification;
	private int gridWidth = -1, gridHeight = -1;
	/** The activity views of the visible range, placed or not (a full cell shows no more). */
	private final List<ActivityView> activityViews = new ArrayList<ActivityView>();
	/** The activity views as last placed, each with one of its boxes, bottom one first. */
	private final List<ActivityView> placedViews = new ArrayList<ActivityView>();
	private final List<Rectangle> placedBoxes = new ArrayList<Rectangle>();
	private boolean placementNeeded = true;

	private ActivityView hovered;
	private ActivityView dragView;
	private long dragStartMillis;
	private Point dragStart;
	private ImmutableDateRange dragBase;
	private ImmutableDateRange dragLast;

	public DefaultDateArea() {
		long start = BoundaryRounder.floor(System.currentTimeMillis(), DateRangeI.RANGE_TYPE_DAY, null, null);
		visibleRange = new ImmutableDateRange(start, start + 7 * 24 * 3600 * 1000L - 1, false, null, null);
		setOpaque(true);
		setBackground(Color.WHITE);
		MouseHandler handler = new MouseHandler();
		addMouseListener(handler);
		addMouseMotionListener(handler);
	}

	// -- settings --

	public void setPrimaryDimension(int dimension) {
		this.primaryDimension = dimension;
		gridChanged();
	}

	public void setPrimaryDimensionCellType(int boundaryType) {
		this.primaryCellType = boundaryType;
		gridChanged();
	}

	public void setPrimaryDimensionCellTypeCount(int count) {
		this.primaryCellCount = count;
		gridChanged();
	}

	/**
	 * @param boundaryType where a run of cells wraps, or null for no wrapping
	 */
	public void setWrapBoundary(Integer boundaryType) {
		this.wrapBoundary = boundaryType;
		gridChanged();
	}

	public void setPrimaryDimensionLayout(GridDimensionLayoutBean layout) {
		this.primaryLayout = layout;
		gridChanged();
	}

	public void setSecondaryDimensionLayout(GridDimensionLayoutBean layout) {
		this.secondaryLayout = layout;
		gridChanged();
	}

	public void setActivitiesSupported(boolean supported) {
		this.activitiesSupported = supported;
		recreateActivityViews();
	}

	public void setActivityDepositoryContext(String context) {
		ActivityDepository newDepository = context != null ? ActivityDepository.getInstance(context) : null;
		if (newDepository != depository) {
			if (depository != null) {
				depository.removePropertyChangeListener(depositoryListener);
			}
			depository = newDepository;
			if (depository != null) {
				depository.addPropertyChangeListener(depositoryListener);
			}
		}
		recreateActivityViews();
	}

	public void setActivityPaintContext(String context) {
		this.activityPaintContext = context;
		repaint();
	}

	public void setLabelDateFormat(String format) {
		this.labelDateFormat = format;
		repaint();
	}

	public void setLabelFont(Font font) {
		this.labelFont = font;
	}

	public void setLabelForeground(Color color) {
		this.labelForeground = color;
	}

	public void setBackgroundPaint(Paint paint) {
		this.backgroundPaint = paint;
		repaint();
	}

	public void setSelectionType(int type) {
		this.selectionType = type;
	}

	public int getSelectionBoundaryType() {
		return selectionBoundaryType;
	}

	public void setSelectionBoundaryType(int boundaryType) {
		this.selectionBoundaryType = boundaryType;
	}

	public void setSelectionRounder(BoundaryRounder rounder) {
		this.selectionRounder = rounder;
	}

	public void setGridLineSpecProvider(GridLineSpecProvider provider) {
		this.gridLineSpecProvider = provider;
		gridChanged();
	}

	public void setToolTipProvider(ToolTipProvider provider) {
		this.toolTipProvider = provider;
		ToolTipManager.sharedInstance().registerComponent(this);
	}

	/**
	 * Accepted for compatibility; this area always paints all of itself.
	 */
	public void setUseVisibilityOptimizations(boolean use) {
	}

	/**
	 * Accepted for compatibility; this area lays activities out when it paints.
	 */
	public void setActivityLayoutDelay(int millis) {
	}

	public void addDecorator(AbstractGridDecorator decorator) {
		decorators.add(decorator);
		repaint();
	}

	public void addDateChangeListener(DateChangeListener l) {
		dateChangeListeners.add(l);
	}

	/**
	 * @param tellAboutValidation unused: every change is told
	 */
	public void addDateChangeListener(DateChangeListener l, boolean tellAboutValidation) {
		dateChangeListeners.add(l);
	}

	public void addActivityMoveListener(ActivityMoveListener l) {
		moveListeners.add(l);
	}

	public void addInteractionListener(InteractionListener l) {
		interactionListeners.add(l);
	}

	public StateHandler getStateHandler() {
		return stateHandler;
	}

	// -- ranges --

	public ImmutableDateRange getVisibleDateRange() {
		return visibleRange;
	}

	public void setVisibleDateRange(ImmutableDateRange range) {
		ImmutableDateRange old = visibleRange;
		visibleRange = range.getImmutable();
		gridChanged();
		fireDateChange(DateChangeEvent.VISIBLE, old, visibleRange);
		if (getParent() != null) {
			getParent().repaint();
		}
	}

	public ImmutableDateRange getSelectedRange() {
		return selectedRange;
	}

	public void setSelectedRange(DateRangeI range) {
		ImmutableDateRange old = selectedRange;
		selectedRange = range != null ? range.getImmutable() : null;
		repaint();
		fireDateChange(DateChangeEvent.SELECTED, old, selectedRange);
	}

	private void fireDateChange(int type, ImmutableDateRange old, ImmutableDateRange range) {
		DateChangeEvent e = new DateChangeEvent(this, type, old, range);
		for (DateChangeListener l : new ArrayList<DateChangeListener>(dateChangeListeners)) {
			l.dateRangeChanged(e);
		}
	}

	/**
	 * @return the range of the cell at the point (the nearest cell when outside)
	 */
	public DateRange getDateRangeForPoint(Point p, boolean roundStart, boolean roundEnd, boolean inside) {
		DateGrid g = getDateGrid();
		if (g.getRowCount() == 0 || g.getColumnCount() == 0) {
			return new DateRange(visibleRange.getStartMillis(), visibleRange.getStartMillis(), visibleRange.getTimeZone(), visibleRange.getLocale());
		}
		int[] cell = g.getCellAt(p);
		DateRangeI r = g.getDateRangeForCell(cell[0], cell[1]);
		return new DateRange(r.getStartMillis(), r.getEndMillis(), r.getTimeZone(), r.getLocale());
	}

	// -- grid --

	private void gridChanged() {
		grid = null;
		placementNeeded = true;
		revalidate();
		repaint();
	}

	public DateGrid getDateGrid() {
		if (grid == null || gridWidth != getWidth() || gridHeight != getHeight()) {
			gridWidth = getWidth();
			gridHeight = getHeight();
			Insets in = getInsets();
			int w = Math.max(1, gridWidth - in.left - in.right), h = Math.max(1, gridHeight - in.top - in.bottom);
			long[][] bounds = DateGrid.createBounds(visibleRange, wrapBoundary, primaryCellType, primaryCellCount);
			int wraps = bounds.length, cells = wraps == 0 ? 0 : bounds[0].length - 1;
			int[] colX = evenLines(in.left, w, primaryDimension == 0 ? cells : wraps);
			int[] rowY = primaryDimension == 0 ? sizedLines(in.top, h, wraps, secondaryLayout, null)
					: sizedLines(in.top, h, cells, primaryLayout, wraps > 0 ? bounds[0] : null);
			grid = new DateGrid(primaryDimension, bounds, rowY, colX, visibleRange.getTimeZone(), visibleRange.getLocale());
			gridLineSpecification = gridLineSpecProvider != null ? gridLineSpecProvider.createSpecification(this) : null;
			placementNeeded = true;
			for (AbstractGridDecorator d : decorators) {
				d.gridChanged(new PropertyChangeEvent(this, "grid", null, grid));
			}
		}
		return grid;
	}

	private static int[] evenLines(int start, int length, int count) {
		int[] lines = new int[count + 1];
		for (int i = 0; i <= count; i++) {
			lines[i] = start + (count == 0 ? 0 : (int) Math.round((double) i * length / count));
		}
		return lines;
	}

	private int[] sizedLines(int start, int length, int count, GridDimensionLayoutBean layout, long[] cellStarts) {
		int[] sizes = new int[count];
		boolean[] compressed = new boolean[count];
		int total = 0, normal = 0;
		for (int i = 0; i < count; i++) {
			compressed[i] = layout != null && cellStarts != null && layout.isCompressed(cellStarts[i], visibleRange.getTimeZone());
			sizes[i] = layout == null ? 0 : compressed[i] ? layout.getCompressedSize() : layout.getNormalSize();
			total += sizes[i];
			normal += compressed[i] ? 0 : 1;
		}
		if ((layout == null || layout.isExpandRowsToFit()) && normal > 0 && length > total) {
			int extra = length - total, given = 0;
			for (int i = 0, n = 0; i < count; i++) {
				if (!compressed[i]) {
					n++;
					int share = (int) ((long) extra * n / normal) - given;
					sizes[i] += share;
					given += share;
				}
			}
		}
		int[] lines = new int[count + 1];
		lines[0] = start;
		for (int i = 0; i < count; i++) {
			lines[i + 1] = lines[i] + sizes[i];
		}
		return lines;
	}

	/**
	 * Unless set, the sum of the rows' sizes from the layouts, with some width per column.
	 */
	@Override
	public Dimension getPreferredSize() {
		if (isPreferredSizeSet()) {
			return super.getPreferredSize();
		}
		long[][] bounds = DateGrid.createBounds(visibleRange, wrapBoundary, primaryCellType, primaryCellCount);
		int wraps = bounds.length, cells = wraps == 0 ? 0 : bounds[0].length - 1;
		int[] rowY = primaryDimension == 0 ? sizedLines(0, 0, wraps, secondaryLayout, null)
				: sizedLines(0, 0, cells, primaryLayout, wraps > 0 ? bounds[0] : null);
		Insets in = getInsets();
		return new Dimension((primaryDimension == 0 ? cells : wraps) * 30 + in.left + in.right, rowY[rowY.length - 1] + in.top + in.bottom);
	}

	@Override
	public void doLayout() {
		super.doLayout();
		gridChanged();
	}

	// -- activities --

	/**
	 * Forgets the activity layout, so that it is made again from the depository.
	 */
	public void recreateActivityViews() {
		placementNeeded = true;
		repaint();
	}

	/**
	 * @return the activity views in the visible range
	 */
	public List<ActivityView> getActivityViews() {
		placeActivities();
		List<ActivityView> views = new ArrayList<ActivityView>();
		for (ActivityView v : activityViews) {
			if (!views.contains(v)) {
				views.add(v);
			}
		}
		return views;
	}

	private List<ActivityView> collectViews() {
		List<ActivityView> views = new ArrayList<ActivityView>();
		if (!activitiesSupported || depository == null) {
			return views;
		}
		List<Activity> activities = depository.getActivities();
		Collections.sort(activities, new Comparator<Activity>() {
			public int compare(Activity a1, Activity a2) {
				if (a1.getLayerIndex() != a2.getLayerIndex()) {
					return a1.getLayerIndex() < a2.getLayerIndex() ? -1 : 1;
				}
				return Long.compare(a1.getBaseDateRange().getStartMillis(), a2.getBaseDateRange().getStartMillis());
			}
		});
		for (Activity a : activities) {
			Collections.addAll(views, a.getViews(this, dispatcher, visibleRange));
		}
		return views;
	}

	private void placeActivities() {
		DateGrid g = getDateGrid();
		if (!placementNeeded) {
			return;
		}
		placementNeeded = false;
		placedViews.clear();
		placedBoxes.clear();
		List<ActivityView> views = collectViews();
		activityViews.clear();
		activityViews.addAll(views);
		if (g.getRowCount() == 0 || g.getColumnCount() == 0) {
			return;
		}
		if (primaryDimension == 1) {
			placeInTimeColumns(g, views);
		} else {
			placeInCells(g, views);
		}
	}

	/**
	 * Activities of one layer that overlap in a column share its width.
	 */
	private void placeInTimeColumns(DateGrid g, List<ActivityView> views) {
		for (int col = 0; col < g.getColumnCount(); col++) {
			long colStart = g.getDateRangeForCell(0, col).getStartMillis();
			long colEnd = g.getDateRangeForCell(g.getRowCount() - 1, col).getEndMillis() + 1;
			List<Object[]> segments = new ArrayList<Object[]>();
			for (ActivityView v : views) {
				ImmutableDateRange r = v.getViewDateRange();
				long s = Math.max(r.getStartMillis(), colStart), e = Math.min(r.getEndMillis(), colEnd);
				if (s < e) {
					segments.add(new Object[] { v, s, e, 0, 1 });
				}
			}
			List<Object[]> cluster = new ArrayList<Object[]>();
			List<Long> laneEnds = new ArrayList<Long>();
			long clusterEnd = Long.MIN_VALUE;
			int layer = Integer.MIN_VALUE;
			for (Object[] seg : segments) {
				ActivityView v = (ActivityView) seg[0];
				long s = (Long) seg[1], e = (Long) seg[2];
				if (v.getModel().getLayerIndex() != layer || s >= clusterEnd) {
					closeCluster(cluster, laneEnds.size());
					laneEnds.clear();
					clusterEnd = Long.MIN_VALUE;
					layer = v.getModel().getLayerIndex();
				}
				int lane = 0;
				while (lane < laneEnds.size() && laneEnds.get(lane) > s) {
					lane++;
				}
				if (lane == laneEnds.size()) {
					laneEnds.add(e);
				} else {
					laneEnds.set(lane, e);
				}
				seg[3] = lane;
				clusterEnd = Math.max(clusterEnd, e);
				cluster.add(seg);
			}
			closeCluster(cluster, laneEnds.size());
			Rectangle colBounds = g.getBoundsOfCell(0, col, 0, true);
			for (Object[] seg : segments) {
				int lane = (Integer) seg[3], lanes = (Integer) seg[4];
				int width = Math.max(4, (colBounds.width - 3) / lanes);
				int y1 = g.pixelAt(col, (Long) seg[1]);
				int y2 = Math.max(y1 + BOX_HEIGHT, g.pixelAt(col, (Long) seg[2]));
				placedViews.add((ActivityView) seg[0]);
				placedBoxes.add(new Rectangle(colBounds.x + 1 + lane * width, y1, width - 1, y2 - y1));
			}
		}
	}

	private static void closeCluster(List<Object[]> cluster, int lanes) {
		for (Object[] seg : cluster) {
			seg[4] = Math.max(1, lanes);
		}
		cluster.clear();
	}

	/**
	 * Each activity gets a box in every cell it overlaps, below the ones already there.
	 */
	private void placeInCells(DateGrid g, List<ActivityView> views) {
		int[][] used = new int[g.getRowCount()][g.getColumnCount()];
		int labelHeight = labelDateFormat != null ? 14 : 0;
		for (ActivityView v : views) {
			if (isInvisible(v)) {
				continue;
			}
			ImmutableDateRange r = v.getViewDateRange();
			for (int row = 0; row < g.getRowCount(); row++) {
				for (int col = 0; col < g.getColumnCount(); col++) {
					if (!r.isOverlapping(g.getDateRangeForCell(row, col)) && !(r.getStartMillis() == r.getEndMillis() && g.getDateRangeForCell(row, col).isContaining(r.getStartMillis(), true))) {
						continue;
					}
					Rectangle cell = g.getBoundsOfCell(row, col, 0, true);
					int y = cell.y + labelHeight + used[row][col] * (BOX_HEIGHT + 1);
					if (y + BOX_HEIGHT > cell.y + cell.height) {
						continue;
					}
					used[row][col]++;
					placedViews.add(v);
					placedBoxes.add(new Rectangle(cell.x + 1, y, cell.width - 2, BOX_HEIGHT));
				}
			}
		}
	}

	private ActivityAShapeBean shapeBean() {
		return ActivityAShapeBean.forPaintContext(activityPaintContext);
	}

	private String shapePrefix() {
		ActivityAShapeBean bean = shapeBean();
		return bean != null && bean.getShapeNamePrefix() != null ? bean.getShapeNamePrefix() : "";
	}

	private Object override(String shapeName, com.miginfocom.util.PropertyKey attribute, ActivityView view, Object defaultValue) {
		OverrideFilter filter = ActivityInteractor.getStaticOverride(shapePrefix() + shapeName, attribute);
		return filter != null ? filter.getOverride(view, this) : defaultValue;
	}

	private Paint background(ActivityView v) {
		return (Paint) override("defaultBackground", AShape.A_PAINT, v, DEFAULT_ACTIVITY_PAINT);
	}

	private Paint outline(ActivityView v) {
		return (Paint) override("defaultOutline", AShape.A_PAINT, v, Color.GRAY);
	}

	private String title(ActivityView v) {
		ActivityAShapeBean bean = shapeBean();
		String template = bean != null && bean.getTitleTemplate() != null ? bean.getTitleTemplate() : ActivityInteractor.TEMPL_START_TIME;
		return expand((String) override("defaultTitleText", AShape.A_TEXT, v, template), v);
	}

	private boolean isInvisible(ActivityView v) {
		return background(v) == null && outline(v) == null && title(v).trim().length() == 0;
	}

	private String expand(String template, ActivityView v) {
		if (template == null) {
			return "";
		}
		SimpleDateFormat time = new SimpleDateFormat("H:mm", visibleRange.getLocale());
		time.setTimeZone(visibleRange.getTimeZone());
		ImmutableDateRange r = v.getViewDateRange();
		String summary = v.getModel().getSummary();
		return template.replace(ActivityInteractor.TEMPL_START_TIME, time.format(r.getStartTime()))
				.replace(ActivityInteractor.TEMPL_END_TIME_EXCL, time.format(r.getEndTime()))
				.replace("$summary$", summary != null ? summary : "");
	}

	// -- painting --

	@Override
	protected void paintComponent(Graphics graphics) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			Rectangle all = new Rectangle(0, 0, getWidth(), getHeight());
			if (isOpaque() || backgroundPaint != null) {
				g.setPaint(backgroundPaint != null ? backgroundPaint : getBackground());
				g.fill(all);
			}
			paintCells(g, getDateGrid());
			List<AbstractGridDecorator> sorted = new ArrayList<AbstractGridDecorator>(decorators);
			Collections.sort(sorted, new Comparator<AbstractGridDecorator>() {
				public int compare(AbstractGridDecorator d1, AbstractGridDecorator d2) {
					return Integer.compare(d1.getLayer(), d2.getLayer());
				}
			});
			for (AbstractGridDecorator d : sorted) {
				d.doPaint((Graphics2D) g.create(), all);
			}
			placeActivities();
			for (int i = 0; i < placedViews.size(); i++) {
				paintActivity(g, placedViews.get(i), placedBoxes.get(i));
			}
		} finally {
			g.dispose();
		}
	}

	private void paintCells(Graphics2D g, DateGrid dg) {
		FontMetrics fm = g.getFontMetrics(labelFont != null ? labelFont : getFont());
		SimpleDateFormat labelFormat = null;
		if (labelDateFormat != null) {
			labelFormat = new SimpleDateFormat(labelDateFormat, visibleRange.getLocale());
			labelFormat.setTimeZone(visibleRange.getTimeZone());
		}
		for (int row = 0; row < dg.getRowCount(); row++) {
			for (int col = 0; col < dg.getColumnCount(); col++) {
				Rectangle cell = dg.getBoundsOfCell(row, col, 0, true);
				DateRangeI r = dg.getDateRangeForCell(row, col);
				if (!r.isOverlapping(visibleRange)) {
					g.setPaint(OUTSIDE_PAINT);
					g.fill(cell);
				}
				if (labelFormat != null) {
					String label = labelFormat.format(r.getStartTime());
					g.setFont(labelFont != null ? labelFont : getFont());
					g.setColor(labelForeground);
					g.drawString(label, cell.x + cell.width - fm.stringWidth(label) - 3, cell.y + fm.getAscent());
				}
			}
		}
		DefaultGridLineProvider cellLines = gridLineSpecification != null ? gridLineSpecification.getPrimary() : null;
		DefaultGridLineProvider wrapLines = gridLineSpecification != null ? gridLineSpecification.getSecondary() : null;
		Rectangle last = dg.getRowCount() > 0 && dg.getColumnCount() > 0 ? dg.getBoundsOfCell(dg.getRowCount() - 1, dg.getColumnCount() - 1, 0, true) : null;
		if (last == null) {
			return;
		}
		Rectangle first = dg.getBoundsOfCell(0, 0, 0, true);
		for (int row = 1; row < dg.getRowCount(); row++) {
			Paint p = line(primaryDimension == 0 ? wrapLines : cellLines, row);
			if (p != null) {
				g.setPaint(p);
				int y = dg.getBoundsOfCell(row, 0, 0, true).y;
				g.drawLine(first.x, y, last.x + last.width, y);
			}
		}
		for (int col = 1; col < dg.getColumnCount(); col++) {
			Paint p = line(primaryDimension == 0 ? cellLines : wrapLines, col);
			if (p != null) {
				g.setPaint(p);
				int x = dg.getBoundsOfCell(0, col, 0, true).x;
				g.drawLine(x, first.y, x, last.y + last.height);
			}
		}
	}

	private Paint line(DefaultGridLineProvider provider, int index) {
		return provider != null ? provider.getPaint(index) : GRID_LINE_PAINT;
	}

	private void paintActivity(Graphics2D graphics, ActivityView v, Rectangle box) {
		Graphics2D g = (Graphics2D) graphics.create();
		try {
			ActivityAShapeBean bean = shapeBean();
			Shape shape = new RoundRectangle2D.Float(box.x, box.y, box.width, box.height, 4, 4);
			Paint background = background(v);
			if (background != null) {
				g.setPaint(background);
				g.fill(shape);
			}
			Paint outline = outline(v);
			if (outline != null) {
				g.setPaint(outline);
				g.setStroke(new BasicStroke(1.5f));
				g.draw(shape);
			}
			g.clip(box);
			Font titleFont = (Font) override("defaultTitleText", AShape.A_FONT, v, bean != null ? bean.getTitleFont() : null);
			g.setFont(titleFont != null ? titleFont : getFont().deriveFont(9f));
			g.setColor(bean != null && bean.getTitleForeground() != null ? bean.getTitleForeground() : Color.DARK_GRAY);
			int y = box.y + g.getFontMetrics().getAscent();
			g.drawString(title(v), box.x + 3, y);
			y += g.getFontMetrics().getDescent();
			String textTemplate = bean != null && bean.getTextTemplate() != null ? bean.getTextTemplate() : "$summary$";
			if (box.height >= 2 * BOX_HEIGHT && textTemplate.length() > 0) {
				Font textFont = (Font) override("defaultMainText", AShape.A_FONT, v, bean != null ? bean.getTextFont() : null);
				g.setFont(textFont != null ? textFont : getFont().deriveFont(9f));
				g.setColor(Color.BLACK);
				for (String line : expand(textTemplate, v).split("\n")) {
					y += g.getFontMetrics().getHeight();
					g.drawString(line, box.x + 3, y);
				}
			}
			if (bean != null) {
				for (AShape sub : bean.getSubShapes()) {
					if (sub instanceof ImageAShape && ((ImageAShape) sub).getIcon() != null
							&& Visibility.TRUE.equals(override(sub.getName(), AShape.A_VISIBILITY, v, Visibility.FALSE))) {
						javax.swing.Icon icon = ((ImageAShape) sub).getIcon();
						icon.paintIcon(this, g, box.x + box.width - icon.getIconWidth() - 2, box.y + 2);
					}
				}
			}
		} finally {
			g.dispose();
		}
	}

	// -- mouse --

	/**
	 * @return the top activity view at the point, or null
	 */
	private ActivityView viewAt(Point p) {
		placeActivities();
		for (int i = placedBoxes.size() - 1; i >= 0; i--) {
			if (placedBoxes.get(i).contains(p)) {
				return placedViews.get(i);
			}
		}
		return null;
	}

	@Override
	public String getToolTipText(MouseEvent e) {
		if (toolTipProvider == null) {
			return super.getToolTipText(e);
		}
		JToolTip tip = createToolTip();
		return toolTipProvider.configureToolTip(tip, e, viewAt(e.getPoint())) > 0 ? tip.getTipText() : null;
	}

	private void interact(ActivityView v, String command, MouseEvent e) {
		dispatcher.interactionOccured(new InteractionEvent(new ActivityInteractor(v), command, e));
	}

	private ImmutableDateRange draggedRange(Point p) {
		DateGrid g = getDateGrid();
		if (primaryDimension == 1) {
			long delta = Math.round((g.millisAt(p) - dragStartMillis) / (double) QUARTER_HOUR) * QUARTER_HOUR;
			return new ImmutableDateRange(dragBase.getStartMillis() + delta, dragBase.getEndMillis() + delta, false, dragBase.getTimeZone(), dragBase.getLocale());
		}
		int[] from = g.getCellAt(dragStart), to = g.getCellAt(p);
		long diff = g.getDateRangeForCell(to[0], to[1]).getStartMillis() - g.getDateRangeForCell(from[0], from[1]).getStartMillis();
		int days = (int) Math.round(diff / (24 * 3600 * 1000.0));
		Calendar start = dragBase.getStart(), end = dragBase.getEnd();
		start.add(Calendar.DATE, days);
		end.add(Calendar.DATE, days);
		return new ImmutableDateRange(start.getTimeInMillis(), end.getTimeInMillis(), false, dragBase.getTimeZone(), dragBase.getLocale());
	}

	/**
	 * Tells the move listeners, then gives the activity the new range as they left it.
	 */
	private void fireMove(ImmutableDateRange range, AWTEvent e) {
		Activity activity = dragView.getModel();
		DateRange newRange = new DateRange(range.getStartMillis(), range.getEndMillis(), range.getTimeZone(), range.getLocale());
		ActivityMoveEvent event = new ActivityMoveEvent(this, activity, newRange, e);
		for (ActivityMoveListener l : new ArrayList<ActivityMoveListener>(moveListeners)) {
			l.activityMoved(event);
		}
		if (!newRange.equals(activity.getBaseDateRange())) {
			activity.setBaseDateRange(newRange.getImmutable());
		}
		dragLast = range;
		recreateActivityViews();
	}

	private class MouseHandler extends MouseAdapter {

		@Override
		public void mouseMoved(MouseEvent e) {
			hover(viewAt(e.getPoint()), e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			hover(null, e);
		}

		private void hover(ActivityView v, MouseEvent e) {
			if (v != hovered) {
				if (hovered != null) {
					interact(hovered, "mouseExited", e);
				}
				hovered = v;
				if (v != null) {
					interact(v, "mouseEntered", e);
				}
			}
		}

		@Override
		public void mousePressed(MouseEvent e) {
			ActivityView v = viewAt(e.getPoint());
			if (v != null && e.isPopupTrigger()) {
				interact(v, "popupTrigger", e);
			} else if (v != null && SwingUtilities.isLeftMouseButton(e) && !moveListeners.isEmpty() && isEnabled()) {
				dragView = v;
				dragStart = e.getPoint();
				dragStartMillis = getDateGrid().millisAt(dragStart);
				dragBase = v.getModel().getBaseDateRange();
				dragLast = null;
			}
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			if (dragView != null) {
				ImmutableDateRange range = draggedRange(e.getPoint());
				if (!range.equals(dragLast) && (dragLast != null || !range.equals(dragBase))) {
					fireMove(range, e);
				}
			}
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			if (dragView != null && dragLast != null) {
				fireMove(dragLast, e);
			} else if (e.isPopupTrigger()) {
				ActivityView v = viewAt(e.getPoint());
				if (v != null) {
					interact(v, "popupTrigger", e);
				}
			}
			dragView = null;
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			ActivityView v = viewAt(e.getPoint());
			if (v != null) {
				if (SwingUtilities.isLeftMouseButton(e)) {
					interact(v, e.getClickCount() >= 2 ? "doubleClicked" : "clicked", e);
					ActivityAShapeBean bean = shapeBean();
					if (bean != null) {
						bean.fireMouseInteraction(new MouseInteractionEvent(v, e));
					}
				}
			} else if (selectionType != 0 && SwingUtilities.isLeftMouseButton(e) && isEnabled()) {
				DateRange range = getDateRangeForPoint(e.getPoint(), true, true, true);
				setSelectedRange(selectionRounder != null ? selectionRounder.round(range) : range);
			}
		}
	}

	/**
	 * Sets states (such as 2, selected) of activities. Setting a state takes it from every other
	 * activity of this area's depository, so one activity at a time has it.
	 */
	public class StateHandler {

		public boolean setState(int state, boolean set, Object object, Object context) {
			if (!(object instanceof Activity)) {
				return false;
			}
			if (set && depository != null) {
				for (Activity a : depository.getActivities()) {
					if (a != object && a.getStates().isStateSet(state)) {
						a.getStates().setStates(state, false);
					}
				}
			}
			boolean changed = ((Activity) object).getStates().setStates(state, set);
			repaint();
			return changed;
		}
	}
}
