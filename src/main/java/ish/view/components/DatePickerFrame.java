/*
 * Shows a borderless calendar window for picking a day, and hides it once it loses focus. The
 * constructor builds a MiG date area of one-day cells that wrap at each week, plus a bottom bar of
 * year and month arrows around a year combo. setSelectedDate shows the month before through the
 * month after the given date and records its time of day. Each arrow shifts that three-month
 * window, and setVisibleDateRange then moves the combo to the window's starting year. The date
 * area reports selections to dateRangeChanged, which joins the picked day with the stored time so
 * getSelection can return it.
 */
package ish.view.components;

import com.miginfocom.beans.DateAreaBean;
import com.miginfocom.beans.DateHeaderBean;
import com.miginfocom.beans.GridDimensionLayoutBean;
import com.miginfocom.calendar.datearea.DateArea;
import com.miginfocom.calendar.datearea.DefaultDateArea;
import com.miginfocom.calendar.decorators.AbstractGridDecorator;
import com.miginfocom.calendar.decorators.DateSeparatorDecorator;
import com.miginfocom.calendar.decorators.SelectionGridDecorator;
import com.miginfocom.calendar.grid.DateGrid;
import com.miginfocom.calendar.grid.DefaultGridLineProvider;
import com.miginfocom.calendar.grid.GridLineRepetition;
import com.miginfocom.calendar.grid.GridLineSpecProvider;
import com.miginfocom.calendar.grid.GridLineSpecification;
import com.miginfocom.calendar.header.CellDecorationRow;
import com.miginfocom.util.dates.BoundaryRounder;
import com.miginfocom.util.dates.DateChangeEvent;
import com.miginfocom.util.dates.DateChangeListener;
import com.miginfocom.util.dates.DateFormatList;
import com.miginfocom.util.dates.DateRange;
import com.miginfocom.util.dates.DateRangeI;
import com.miginfocom.util.dates.ImmutableDateRange;
import com.miginfocom.util.gfx.ShapeGradientPaint;
import com.miginfocom.util.gfx.geometry.AbsRect;
import com.miginfocom.util.gfx.geometry.SizeSpec;
import com.miginfocom.util.gfx.geometry.numbers.AtEnd;
import com.miginfocom.util.gfx.geometry.numbers.AtFixed;
import com.miginfocom.util.gfx.geometry.numbers.AtFraction;
import com.miginfocom.util.gfx.geometry.numbers.AtStart;
import com.miginfocom.util.repetition.DefaultRepetition;

import ish.oncourse.common.ResourcesUtil;
import ish.util.DateFormatter;
import ish.view.frame.IshFrame;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridBagLayout;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class DatePickerFrame extends IshFrame implements DateChangeListener {

	private static final Color labelColor = Color.DARK_GRAY;
	
	/**
	 * The light grey is shared by grid lines, the outer border and the selection fill; the dark
	 * grey by weekday numbers and month separator lines.
	 */
	private static final Color lightGrayColor = new Color(240, 240, 240);
	private static final Color darkDarkGrayColor = new Color(180, 180, 180);

	/**
	 * The MiG calendar component; every navigation handler reads its current visible range and
	 * replaces it.
	 */
	DateAreaBean dateArea;
	/**
	 * Set only by setSelectedDate, to the given date or to now when that is null; dateRangeChanged
	 * reads its hour and minute, so setSelectedDate must run before the user selects a day.
	 */
	Calendar value;
	/**
	 * Value returned by getSelection; stays null until a selection event arrives.
	 */
	Date selectedDate;
	/**
	 * Year choices from getYearValues, kept in step with the visible range by updateYear.
	 */
	JComboBox year;
	/**
	 * Hour and minute of the date last passed to setSelectedDate.
	 */
	int hour,minute;
		
    public DatePickerFrame() {
    	super();
    	setUndecorated(true);
    	// Hiding on focus loss dismisses the picker when the user clicks anywhere outside it.
    	addWindowFocusListener(new WindowAdapter() {
    		public void windowLostFocus(WindowEvent e) {  		
    			setVisible(false);
    		}
    		public void windowDeactivated(WindowEvent e) {
    		    setVisible(false);
    		}
    	});
        setMinimumSize(new Dimension(240, 360));
        setSize(240, 360);
        setBackground(new Color(255, 255, 255));
        setLayout(new GridBagLayout());
        
        year = new JComboBox(getYearValues()); 
        year.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				JComboBox cb = (JComboBox)e.getSource();
				
				// selStart is the start calendar of the visible range; its year is changed below
				// and the result seeds updateDatePicker.
				Calendar selStart = dateArea.getDateArea().getVisibleDateRange().getStart();							
				Integer newYear = Integer.parseInt((String) cb.getSelectedItem());
				
				
				
				// updateYear selects items from code, and JComboBox fires this listener for that
				// too; updateYear always picks the visible start's year, so this check returns
				// early then instead of moving the view again.
				if(newYear != selStart.get(Calendar.YEAR)){
					selStart.set(selStart.YEAR, newYear);
				}
				else{
					return;
				}
								
				// Rebuilds the window around the changed start, so it opens a month before that
				// start: a view starting in March 2020 with 2018 picked becomes 1 February to 30
				// April 2018.
				updateDatePicker(selStart);
				
			}
        });

        dateArea = initDateArea();
        
        //disable scrolling 
        
        dateArea.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        dateArea.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        // Registers this frame so day selections reach dateRangeChanged.
        dateArea.addDateChangeListener(this);
        
        Button prevYearButton = new Button();
        prevYearButton.setIcon(ResourcesUtil.imageIcon("/resources/images/CalendarNavArrowLeftDouble.png"));
        prevYearButton.setToolTipText("Previous Year");
        prevYearButton.setLabelText("");

        prevYearButton.setBorderPainted(false);
        prevYearButton.setContentAreaFilled(false);
        
        prevYearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// Works on clones, so moving back a year leaves the range's own start and end
				// calendars untouched.
				Calendar calStart = (Calendar) dateArea.getDateArea().getVisibleDateRange().getStart().clone();
				calStart.add(Calendar.YEAR, -1);
				// The start snaps to the first of its month at local midnight: a start of 1
				// January 2021 becomes 1 January 2020.
				long startYear = (new GregorianCalendar(calStart.get(calStart.YEAR), calStart.get(calStart.MONTH), 1)).getTimeInMillis();

				Calendar calEnd = (Calendar) dateArea.getDateArea().getVisibleDateRange().getEnd().clone();
				calEnd.add(Calendar.YEAR, -1);
				// The month length is read after the year shift, so an end of 28 February 2021
				// becomes 29 February 2020.
				long endYear = (new GregorianCalendar(
					calEnd.get(calEnd.YEAR), calEnd.get(calEnd.MONTH), calEnd.getActualMaximum(Calendar.DAY_OF_MONTH))).getTimeInMillis();
				
				ImmutableDateRange result = new ImmutableDateRange( startYear , endYear ,false, null, null);
				// Goes through setVisibleDateRange rather than the date area directly, so the year
				// combo follows the new start.
				setVisibleDateRange(result);
				
			}
        });
        
        Button prevMonthButton = new Button();
        prevMonthButton.setIcon(ResourcesUtil.imageIcon("/resources/images/CalendarNavArrowLeftNoRoundCorners.png"));
        prevMonthButton.setToolTipText("Previous Month");        
        prevMonthButton.setLabelText("");	

        prevMonthButton.setBorderPainted(false);
        prevMonthButton.setContentAreaFilled(false);
        
        prevMonthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// One month back with the same snapping: 1 March to 31 May becomes 1 February to
				// 30 April, because 31 May minus a month is 30 April and April's length is 30.
				Calendar calStart = (Calendar) dateArea.getDateArea().getVisibleDateRange().getStart().clone();
				calStart.add(Calendar.MONTH, -1);
				long startMonth = (new GregorianCalendar(calStart.get(calStart.YEAR), calStart.get(calStart.MONTH), 1)).getTimeInMillis();

				Calendar calEnd = (Calendar) dateArea.getDateArea().getVisibleDateRange().getEnd().clone();
				calEnd.add(Calendar.MONTH, -1);
				long endMonth = (new GregorianCalendar(
					calEnd.get(calEnd.YEAR), calEnd.get(calEnd.MONTH), calEnd.getActualMaximum(Calendar.DAY_OF_MONTH))).getTimeInMillis();
				
				ImmutableDateRange result = new ImmutableDateRange( startMonth , endMonth ,false, null, null);
				setVisibleDateRange(result);
				
			}
        });
        
        
        Button nextMonthButton = new Button();
        nextMonthButton.setIcon(ResourcesUtil.imageIcon("/resources/images/CalendarNavArrowRightNoRoundCorners.png"));
        nextMonthButton.setToolTipText("Next Month");
        nextMonthButton.setLabelText("");
        nextMonthButton.setBorderPainted(false);
        nextMonthButton.setContentAreaFilled(false);
        
        nextMonthButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				Calendar calStart = (Calendar) dateArea.getDateArea().getVisibleDateRange().getStart().clone();
				calStart.add(Calendar.MONTH, 1);			
				long startMonth = (new GregorianCalendar(calStart.get(calStart.YEAR), calStart.get(calStart.MONTH), 1)).getTimeInMillis();


				// 1 February to 30 April moves to 1 March to 31 May: 30 April plus a month is 30
				// May, then May's length of 31 sets the last day.
				Calendar calEnd =  (Calendar) dateArea.getDateArea().getVisibleDateRange().getEnd().clone();
				calEnd.add(Calendar.MONTH, 1);
				long endMonth = (new GregorianCalendar(calEnd.get(calEnd.YEAR), calEnd.get(calEnd.MONTH), 
						calEnd.getActualMaximum(Calendar.DAY_OF_MONTH))	).getTimeInMillis();
				
				ImmutableDateRange result = new ImmutableDateRange( startMonth , endMonth ,false, null, null);
				setVisibleDateRange(result);
				
			
			}
        });
        
        
        Button nextYearButton = new Button();
        nextYearButton.setIcon(ResourcesUtil.imageIcon("/resources/images/CalendarNavArrowRightDouble.png"));
        nextYearButton.setToolTipText("Next Year");
        nextYearButton.setLabelText("");
        
        nextYearButton.setBorderPainted(false);
        nextYearButton.setContentAreaFilled(false);
        
        nextYearButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				
				// A year forward with the same rules, so 1 December 2020 to 28 February 2021
				// becomes 1 December 2021 to 28 February 2022.
				Calendar calStart = (Calendar) dateArea.getDateArea().getVisibleDateRange().getStart().clone();
				calStart.add(Calendar.YEAR, 1);
				long startYear = (new GregorianCalendar(calStart.get(calStart.YEAR), calStart.get(calStart.MONTH), 1)).getTimeInMillis();

				Calendar calEnd = (Calendar) dateArea.getDateArea().getVisibleDateRange().getEnd().clone();
				calEnd.add(Calendar.YEAR, 1);
				long endYear = (new GregorianCalendar(
					calEnd.get(calEnd.YEAR), calEnd.get(calEnd.MONTH), calEnd.getActualMaximum(Calendar.DAY_OF_MONTH))).getTimeInMillis();
				
				ImmutableDateRange result = new ImmutableDateRange( startYear , endYear ,false, null, null);
				setVisibleDateRange(result);
				
			}
        });
      
        
        // Replaces the GridBagLayout set at the top; the calendar fills the centre and the arrow
        // bar sits below it.
        setLayout(new BorderLayout());
        add(dateArea,BorderLayout.CENTER);
        
        // Not opaque, so the frame's background shows behind the arrows and the combo.
        JPanel panel1 = new JPanel();
        panel1.setOpaque(false);
        panel1.setLayout(new FlowLayout());
        panel1.add(prevYearButton);
        panel1.add(prevMonthButton);
        panel1.add(year);
        panel1.add(nextMonthButton);
        panel1.add(nextYearButton);
        
        add(panel1, BorderLayout.SOUTH);
        
    }
   
  
    /**
     * Returns the 100 years before the formatter's pivot year as strings, oldest first: a pivot P
     * gives P-100 through P-1. A year outside this list cannot become the combo's selection.
     */
    private String[] getYearValues(){
    	
    	String years[] = new String[100];
    	
    	final int beginYear = DateFormatter.pivotYear() - 100; 
    	
    	for(int i = 0; i<100 ; i++){    		
    		years[i] = beginYear + i + "" ;    		
    	}
    	return years;
    }
    
    
    /**
     * Assembles the calendar bean: fixed 20-pixel rows on both layouts, a weekday header on top,
     * week numbers on the left and month names on the right, light grey grid lines, and decorators
     * for today's cell, the day numbers, the selection and month boundaries. Selections are
     * rounded to whole days.
     */
    private DateAreaBean initDateArea(){
    	
    	

        GridDimensionLayoutBean gridDimensionLayoutBean = new GridDimensionLayoutBean();
        GridDimensionLayoutBean gridDimensionLayoutBean1 = new GridDimensionLayoutBean();
        DateHeaderBean dateHeaderBean = new DateHeaderBean();
        DateAreaBean dateAreaBean = new DateAreaBean();

        gridDimensionLayoutBean.setRowSizeNormal(new SizeSpec(new AtFixed(20f), new AtFixed(20f), new AtFixed(20f)));        
        gridDimensionLayoutBean1.setRowSizeNormal(new SizeSpec(new AtFixed(20f), new AtFixed(20f), new AtFixed(20f)));
        DateHeaderBean dateHeaderBean1 = new DateHeaderBean();

        // West header: one label per week; the quoted letter is literal, so week 12 reads w12.
        dateHeaderBean1.setHeaderRows(
            new CellDecorationRow[]{
                new CellDecorationRow(
                    DateRangeI.RANGE_TYPE_WEEK,
                    new DateFormatList("'w'w", null),
                    new AtFixed(24F),
                    new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null,null),
                    null,
                    new Paint[]{labelColor},
                    new DefaultRepetition(0, 1, null, null),
                    new Font[]{UIManager.getFont("Label.font").deriveFont(9f)},
                    new Integer[]{null},
                    new AtFraction(0.5f),
                    new AtStart(4f))});
        dateHeaderBean1.setBackgroundPaint(new ShapeGradientPaint(new Color(255, 255, 255), new Color(247, 247, 247), 0.0f, 0.699999988079071f, 0.6f, false));
        dateHeaderBean1.setTextAntiAlias(3);

        DateHeaderBean dateHeaderBean2 = new DateHeaderBean();

        // East header: one label per month, formatted from the month-name patterns.
        dateHeaderBean2.setHeaderRows(
                new CellDecorationRow[]{
                    new CellDecorationRow(
                		DateRangeI.RANGE_TYPE_MONTH,
                        new DateFormatList("MMMM|MMM", null),
                        new AtFixed(17F),
                        new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null,null),
                        null,
                        new Paint[]{labelColor},
                        new DefaultRepetition(0, 1, null, null),
                        new Font[]{UIManager.getFont("Label.font")},
                        new Integer[]{null},
                        new AtFraction(0.5f),
                        new AtStart(4f))});
            dateHeaderBean2.setBackgroundPaint(new ShapeGradientPaint(new Color(255, 255, 255), new Color(247, 247, 247), 180.0f, 0.699999988079071f, 0.6f, false));
            dateHeaderBean2.setTextAntiAlias(3);
            dateHeaderBean2.setLabelRotation(2);
            

        dateHeaderBean.setBackgroundPaint(new ShapeGradientPaint(new Color(240, 240, 240), new Color(255, 255, 255), 90.0f, 0.699999988079071f, 0.6f, false));
        // North header: one label for each day column over the grid.
        dateHeaderBean.setHeaderRows(
                new CellDecorationRow[]{
                    new CellDecorationRow(
                		DateRangeI.RANGE_TYPE_DAY,
                        new DateFormatList("1E", null),
                        new AtFixed(20F),
                        new AbsRect(new AtStart(0f), new AtStart(0f), new AtEnd(0f), new AtEnd(0f), null, null,null),
                        null,
                        new Paint[]{labelColor},
                        null,
                        new Font[]{UIManager.getFont("Label.font")},
                        new Integer[]{null},
                        new AtFraction(0.5f),
                        new AtFraction(0.5f))});
            dateHeaderBean.setTextAntiAlias(3);

        dateAreaBean.setDateAreaOuterBorder(BorderFactory.createLineBorder(lightGrayColor));
        dateAreaBean.setNorthDateHeader(dateHeaderBean);
        dateAreaBean.setWestDateHeader(dateHeaderBean1);
        dateAreaBean.setEastDateHeader(dateHeaderBean2);

        dateAreaBean.setPrimaryDimensionLayout(gridDimensionLayoutBean);
        dateAreaBean.setSecondaryDimensionLayout(gridDimensionLayoutBean1);
        
        dateHeaderBean1.getHeader().setGridLineSpecification(new GridLineSpecification(new DefaultGridLineProvider(new GridLineRepetition[]{
        	    new GridLineRepetition(0, 1, new AtStart(0.0F), null, 1, lightGrayColor, new AtStart(3.0F), new AtEnd(-3.0F))}), null));
            
        dateHeaderBean.getHeader().setGridLineSpecification(new GridLineSpecification(new DefaultGridLineProvider(new GridLineRepetition[]{
        	    new GridLineRepetition(0, 1, new AtStart(0.0F), null, 1, lightGrayColor, new AtStart(3.0F), new AtEnd(-3.0F))}), null));
        
        // The date area asks this provider for its grid line spec, and each call returns the same
        // light grey lines for the primary, secondary and time dimensions.
        dateAreaBean.getDateArea().setGridLineSpecProvider(new GridLineSpecProvider() {
            public GridLineSpecification createSpecification(DateArea e) {
        
        return new GridLineSpecification(
        		new DefaultGridLineProvider(new GridLineRepetition[] {
                        new GridLineRepetition(0, 1, new AtStart(0.1f), new AtEnd(-1.0f),
                            1, lightGrayColor)}), // primary
                new DefaultGridLineProvider(new GridLineRepetition[] {
                        new GridLineRepetition(0, 1, null, null,
                            1, lightGrayColor)}), // secondary
                new DefaultGridLineProvider(new GridLineRepetition[] {
                        new GridLineRepetition(0, 1, new AtStart(1f), new AtEnd(-2f),
                            1, lightGrayColor)}) // time
            );

            }
        });
        
        

        // One day per cell, wrapping at each week boundary, so each line of cells holds at most
        // seven days of one week.
        dateAreaBean.setPrimaryDimension(0);
        dateAreaBean.setPrimaryDimensionCellType(DateRangeI.RANGE_TYPE_DAY);
        dateAreaBean.setPrimaryDimensionCellTypeCount(1);
        dateAreaBean.setWrapBoundary(DateRangeI.RANGE_TYPE_WEEK);
        
        DefaultDateArea ddA = dateAreaBean.getDateArea();
        
        ddA.setActivitiesSupported(false);
        
        
        // Shades today's cells with a near-white fill.
        dateAreaBean.getDateArea().addDecorator(new AbstractGridDecorator(dateAreaBean.getDateArea(), 20) {
        
        	@Override
        	public void doPaint(Graphics2D graphics, Rectangle bounds) {

        		// Draw background rectangles
        		DateGrid grid = getGrid();
        		// Today is looked up from the current time on each paint, so the highlight moves
        		// to a new day without rebuilding the grid.
        		Rectangle[] todayBounds = grid.getBoundsForDateRange(new DateRange(System.currentTimeMillis(), DateRangeI.RANGE_TYPE_DAY, 1, null, null), 0);

        		graphics.setColor(new Color(250,250,250));
        		for (Rectangle b : todayBounds)
        			graphics.fill(b);

        	}
        	
        	@Override
        	public void dispose() {}
        	
        	@Override
        	public void gridChanged(PropertyChangeEvent evt) {}
        	
        } );
    
    	// Draws each cell's day-of-month number at the top centre of the cell, light red on
    	// Sundays and dark grey otherwise.
    	dateAreaBean.getDateArea().addDecorator(new AbstractGridDecorator(dateAreaBean.getDateArea(), 20) {
                    
        	@Override
        	public void doPaint(Graphics2D graphics, Rectangle bounds) {

        		// Draw the day numbers, Sundays in red
        		
        		DateGrid grid = getGrid();
        		int downY;
        		int leftX;
        		Rectangle cellRect;
        		DateRangeI currentRow;
        		
        		    		
        		graphics.setRenderingHints(new RenderingHints(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON));
        		graphics.setFont(UIManager.getFont("Label.font"));
        				
        		// Visits every row and column of the grid and reads the date range each cell
        		// covers.
        		for (int i = 0; i < grid.getRowCount(); i++) {
        			for (int j = 0; j < grid.getColumnCount(); j++) {
        				
        				cellRect = grid.getBoundsOfCell(i, j, 0, true);
        				currentRow = grid.getDateRangeForCell(i, j);
        				
        				int day = currentRow.getStart().get(Calendar.DATE); 
        				if(currentRow.getStart().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ){        					
        					graphics.setColor(new Color(255, 102, 102));        				
        				}else{
        					graphics.setColor(darkDarkGrayColor);
        				}
        				        				
        				String strDay = Integer.toString(day);
        				java.awt.geom.Rectangle2D r2d = graphics.getFontMetrics().getStringBounds(strDay, graphics);
        				// Centres the text one pixel left of the cell's middle: a cell at x=40
        				// with width 30 and a 10-pixel-wide label gives 40 + 15 - 1 - 5 = 49.
        				leftX = (int) (cellRect.x + cellRect.width / 2 -1 - Math.abs(r2d.getWidth() / 2));
        				// The baseline sits one text height below the cell top, so the digits sit
        				// just inside its top edge.
        				downY = (int) (cellRect.y  + Math.abs(r2d.getHeight()) );
        				
        				graphics.drawString(strDay, leftX, downY);
        				        				       				    				
        			}
        		}

        	}
        	
    		public void dispose() {}
        	public void gridChanged(PropertyChangeEvent evt) {}

        } );
    
        // Fills selected cells, using the light grey and a pale yellow among its paints.
        dateAreaBean.getDateArea().addDecorator(new SelectionGridDecorator(dateAreaBean.getDateArea(), 10,
			     new Paint[] { lightGrayColor, null, new Color(255, 255, 230,255), null }, new int[] { 0, 0, 0, 0} ));
        
        // Draws a darker line where one month meets the next, which sets the three visible months
        // apart.
        ddA.addDecorator(new DateSeparatorDecorator(ddA,
        		700, DateRangeI.RANGE_TYPE_MONTH,
                darkDarkGrayColor));
        
        ddA.setActivitiesSupported(false);
    
        dateAreaBean.setSelectionType(1);
        // Rounds selections to day boundaries, so dateRangeChanged receives ranges aligned to
        // whole days.
        dateAreaBean.getDateArea().setSelectionRounder(new BoundaryRounder(DateRangeI.RANGE_TYPE_DAY,true,true,false,1,1,null));	
        
        return dateAreaBean;
    }
    
    
    /**
     * Every arrow button uses this, so after each move the combo shows the year of the visible
     * start.
     */
    private void setVisibleDateRange(ImmutableDateRange range){
    	
    	dateArea.getDateArea().setVisibleDateRange(range);        			
		// Reads the range back from the date area instead of using the argument, so the combo
		// follows the range the area actually holds.
		updateYear(dateArea.getDateArea().getVisibleDateRange().getStart());
    	
    }
    
    /**
     * Shows three whole months around the given date, or around now when it is null: 15 May gives
     * 1 April to 30 June.
     */
    private void updateDatePicker(Calendar selectedDate){
    	
    	if(selectedDate == null){
    		selectedDate = Calendar.getInstance();
    	}
    	
    	
    		Calendar calStart = (Calendar) selectedDate.clone();
    		calStart.add(Calendar.MONTH, -1);
    		Calendar calEnd = (Calendar) selectedDate.clone();
    		calEnd.add(Calendar.MONTH, 1);
    		
    		long startRange = (new GregorianCalendar(calStart.get(calStart.YEAR), calStart.get(calStart.MONTH), 1)).getTimeInMillis();
    		// The end is local midnight at the start of the last day of the following month.
    		long endRange = (new GregorianCalendar(calEnd.get(calEnd.YEAR), calEnd.get(calEnd.MONTH), calEnd.getActualMaximum(Calendar.DAY_OF_MONTH))).getTimeInMillis();    		    		
    		dateArea.getDateArea().setVisibleDateRange(new ImmutableDateRange(startRange, endRange, false, null, null));
    		
  	
    }
    
    /**
     * Selects the given calendar's year in the combo, using now when it is null; a year not among
     * the 100 listed leaves the selection unchanged.
     */
    private void updateYear(Calendar selectedDate){
    	
    	if(selectedDate == null){
    		selectedDate = Calendar.getInstance();
    	}
    	
    	String year = selectedDate.get(selectedDate.YEAR) + "";
    	
    	year = (String) year.subSequence(0, year.length());
    	
    	this.year.setSelectedItem(year);
    	
    }
    
    /**
     * Lets callers hear changes straight from the date area, alongside this frame's own listener.
     */
    public void addDateChangeListener(DateChangeListener aListener, boolean tellAboutValidation) {
    	   	        
    	dateArea.addDateChangeListener(aListener, tellAboutValidation );
    	
    }
    
    /**
     * Prepares the picker for a date, or for now when it is null: records its time of day, shows
     * the month before through the month after it, and selects its instant.
     */
    public void setSelectedDate(Date date){
    	
    	value = Calendar.getInstance();
		if (date != null)
			value.setTime(date);		
		
		Calendar forView = Calendar.getInstance();
    	if (date != null){
    		forView.setTime(date);
    	}
    	
    	hour = forView.get(Calendar.HOUR_OF_DAY);
		minute = forView.get(Calendar.MINUTE);
		
    	updateDatePicker(forView);  	
    	// The combo shows the year of the visible start, which is the previous month: a date in
    	// January 2021 shows 2020.
    	updateYear(dateArea.getDateArea().getVisibleDateRange().getStart());
    	
    	// A zero-length range at the date's exact instant marks its day.
    	dateArea.getDateArea().setSelectedRange(new ImmutableDateRange( forView.getTime().getTime(),forView.getTime().getTime(), false, null, null));
    	
    }
        

    /**
     * Returns the date built by dateRangeChanged, or null before any selection event.
     */
    public Date getSelection(){
    	return selectedDate;		
    	
    }


	/**
	 * Any event type other than a selection leaves the result unchanged.
	 */
	public void dateRangeChanged(DateChangeEvent evt) {
		
		// 2 is the selected range event type
		if(evt.getType() == DateChangeEvent.SELECTED){
			
			Calendar time = Calendar.getInstance();
	    	// The end of the new range gives the picked day.
	    	time.setTime(evt.getNewRange().getEndTime());
			
			// Keeps the day but takes the hour and minute from value, so a day picked after
			// setSelectedDate at 09:30 yields that day at 09:30. Seconds and milliseconds stay as
			// the range end had them.
			time.set(time.get(Calendar.YEAR),time.get(Calendar.MONTH),time.get(Calendar.DATE), value.get(Calendar.HOUR_OF_DAY), value.get(Calendar.MINUTE));
			
			selectedDate = time.getTime();			
		}
		
	}

}
