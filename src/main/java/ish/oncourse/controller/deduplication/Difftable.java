/*
 * A read-only Swing table that lets callers give each single cell its own renderer rather than one
 * per column. Renderers live in a map keyed by a "row,column" string, and getCellRenderer falls
 * back to a new DefaultTableCellRenderer for any cell with no entry. The constructor calls
 * cleanRenderers so that the map exists before the first lookup.
 */
package ish.oncourse.controller.deduplication;

import java.awt.Color;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

public class Difftable extends JTable {

	private static final long serialVersionUID = 1L;
	
	private static final Logger logger = Logger.getLogger(Difftable.class);
	
	private Map<String, TableCellRenderer>  cellRenderers;
	
	public Difftable() {
		super();
		cleanRenderers();
		setGridColor(Color.WHITE.darker());
		setShowVerticalLines(false);
	}
	
	private String createKey(int row, int column) {
		return row + "," + column;
	}
	
	public TableCellRenderer getCellRenderer(int row, int column) {
		logger.debug("getting r : " + row + " " + column);
		// The key comes from the row and column exactly as Swing passes them, so an assignment
		// stays bound to that position and does not follow the data.
		Object renderer = cellRenderers.get(createKey(row, column));
		if (renderer == null)
			return new DefaultTableCellRenderer();
		return (TableCellRenderer) renderer; 
	}
	
	public boolean isCellEditable(int row, int column) {
		return false;
	}
	
	public void setCellRenderer(int row, int column, TableCellRenderer renderer) {
		logger.debug("setting r : " + row + " " + column);
		String key = createKey(row, column);
		// Passing null drops the entry, and the cell goes back to the default renderer.
		if (renderer == null) {
			cellRenderers.remove(key);
		} else
			cellRenderers.put(key, renderer);
	}
	
	public void cleanRenderers() {
		// Swaps in a new empty map, which resets every cell to the default at once.
		cellRenderers = new LinkedHashMap<>();
	}
}
