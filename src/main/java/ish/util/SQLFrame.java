/*
 * Opens a window with an SQL editor, a result table and a status line. Run sends the trimmed text
 * to the shared context as a SQLTemplate. Text starting with "select", in any case, is fetched as
 * data rows and shown in the table. Any other statement runs as a generic query: the table is
 * cleared and the first update count is shown. Failures are logged and shown in the status line,
 * and the table keeps its previous contents.
 */
package ish.util;

import ish.oncourse.ContextManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.table.DefaultTableModel;

import org.apache.cayenne.QueryResponse;
import org.apache.cayenne.query.SQLTemplate;
import org.apache.log4j.Logger;

/**
 * Debug window that runs SQL on the server's database through the shared context and shows the
 * rows a select returns, or the count of rows another statement changed.
 */
public class SQLFrame extends JFrame {
	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(SQLFrame.class);

	/**
	 * Any mapped entity serves as the root that leads the server to the database.
	 */
	private static final String ROOT_ENTITY = "SystemUser";

	private final JTextArea sqlArea = new JTextArea(8, 60);

	private final DefaultTableModel resultModel = new DefaultTableModel();

	private final JLabel status = new JLabel(" ");

	public SQLFrame() {
		super("Raw SQL processor");
		// Closing disposes only this window, not the application.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		JButton run = new JButton("Run");
		run.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				runSQL(sqlArea.getText());
			}
		});
		JPanel bottom = new JPanel(new BorderLayout());
		bottom.add(status, BorderLayout.CENTER);
		bottom.add(run, BorderLayout.EAST);

		// The table keeps the one model, so each setDataVector replaces both the rows and the
		// columns in place.
		JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(sqlArea), new JScrollPane(new JTable(resultModel)));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(split, BorderLayout.CENTER);
		getContentPane().add(bottom, BorderLayout.SOUTH);
	}

	@SuppressWarnings("unchecked")
	private void runSQL(String sql) {
		// Blank text does nothing and leaves the previous result on screen.
		if (sql == null || sql.trim().length() == 0) {
			return;
		}
		SQLTemplate query = new SQLTemplate(ROOT_ENTITY, sql.trim());
		try {
			// Only a leading "select" takes the row path. Statements such as "with ..." go through
			// the update path and show a count instead of rows.
			if (sql.trim().toLowerCase().startsWith("select")) {
				query.setFetchingDataRows(true);
				List<Map<String, Object>> rows = ContextManager.getSharedContext().performQuery(query);
				// The columns are the union of every row's keys in first-seen order. A row that
				// lacks a column gets a null, shown as an empty cell.
				Vector<String> columns = new Vector<String>();
				for (Map<String, Object> row : rows) {
					for (String column : row.keySet()) {
						if (!columns.contains(column)) {
							columns.add(column);
						}
					}
				}
				Vector<Vector<Object>> data = new Vector<Vector<Object>>();
				for (Map<String, Object> row : rows) {
					Vector<Object> line = new Vector<Object>();
					for (String column : columns) {
						line.add(row.get(column));
					}
					data.add(line);
				}
				resultModel.setDataVector(data, columns);
				status.setText(rows.size() + " rows");
			} else {
				QueryResponse response = ContextManager.getSharedContext().performGenericQuery(query);
				resultModel.setDataVector(new Vector<Vector<Object>>(), new Vector<String>(new ArrayList<String>()));
				int[] counts = response.firstUpdateCount();
				// Only the first count of the first update result is shown. A response without
				// counts reads as 0 rows changed.
				status.setText((counts == null || counts.length == 0 ? 0 : counts[0]) + " rows changed");
			}
		} catch (Exception e) {
			logger.warn("SQL failed: " + sql, e);
			// The status line shows the exception's own message, which may be null.
			status.setText("Failed: " + e.getMessage());
		}
	}
}
