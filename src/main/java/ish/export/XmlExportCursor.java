package ish.export;

import java.io.Flushable;
import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * Simple class to encapsulate appendables used to build pretty xml, although it does not enforce correctness in that it does not verify valid start
 * and end tags it is aware of indent levels, width and can append indenting characters with minimal effort
 * 
 */
public class XmlExportCursor {

	/**
	 * logging facility for any messages
	 */
	private final static Logger logger = Logger.getLogger(XmlExportCursor.class);

	/**
	 * appendable to write to
	 */
	private final Appendable appendable;

	/**
	 * current depth indent level
	 */
	private int indentLevel;

	/**
	 * number of white space characters per indent level
	 */
	private int indentWidth;

	/**
	 * remaining recursion depth, -1 for unlimited recursion
	 */
	private int recursiveThreshold;

	/**
	 * Build a cursor with unlimited recursion threshold
	 * 
	 * @param appendable
	 *            the text area to operate on
	 * @param indentLevel
	 *            indentation at which the xml document starts
	 * @param indentWidth
	 *            number of characters of white space
	 */
	public XmlExportCursor(Appendable appendable, int indentLevel, int indentWidth) {
		// A threshold of -1 means recursion is unlimited.
		this(appendable, indentLevel, indentWidth, -1);
	}

	/**
	 * Build a cursor with params
	 * 
	 * @param appendable
	 *            the text area to operate on
	 * @param indentLevel
	 *            indentation at which the xml document starts
	 * @param indentWidth
	 *            number of characters of white space
	 * @param recursiveThreshold
	 *            remaining recursion depth, -1 for unlimited
	 */
	public XmlExportCursor(Appendable appendable, int indentLevel, int indentWidth, int recursiveThreshold) {
		this.appendable = appendable;
		this.indentLevel = indentLevel;
		this.indentWidth = indentWidth;
		this.recursiveThreshold = recursiveThreshold;
	}

	/**
	 * Duplicates cursors data
	 * 
	 * @param parent
	 */
	public XmlExportCursor(Appendable appendable, XmlExportCursor parent) {
		// The new cursor writes to the given appendable but copies level, width and threshold, so
		// later changes to either cursor stay separate.
		this(appendable, parent.indentLevel, parent.indentWidth, parent.recursiveThreshold);
	}

	/**
	 * Appends a character, failures are logged
	 * 
	 * @param c
	 *            character to append
	 * @return this cursor
	 */
	public XmlExportCursor append(char c) {
		if (appendable != null) {
			try {
				appendable.append(c);
			} catch (IOException e) {
				// Write failures are logged and skipped; the caller carries on, and the output may
				// be missing text.
				logger.warn("failed to append char " + c);
			}
		}
		return this;
	}

	/**
	 * Appends a character sequence, null is ignored and failures are logged
	 * 
	 * @param cs
	 *            text to append
	 * @return this cursor
	 */
	public XmlExportCursor append(CharSequence cs) {
		if (appendable != null && cs != null) {
			try {
				appendable.append(cs);
			} catch (IOException e) {
				logger.warn("failed to append char sequence " + cs);
			}
		}
		return this;
	}

	/**
	 * @return text area associated with this build cursor
	 */
	public Appendable appendable() {
		return appendable;
	}

	/**
	 * Convenience method to append white space at the current level.
	 */
	public void appendIndent() {
		// For example, level 3 with width 2 appends 6 spaces. A level of 0 or below appends none.
		for (int i = 0, j = indentChars(); i < j; i++) {
			append(' ');
		}
	}

	/**
	 * Duplicate state, target and threshold
	 * 
	 * @return
	 */
	@Override
	public Object clone() {
		// Always returns a plain XmlExportCursor that shares the same appendable.
		return new XmlExportCursor(appendable, indentLevel, indentWidth, recursiveThreshold);
	}

	/**
	 * Decrement the current indentation level by 1.
	 * 
	 * @return new level after decrementing
	 */
	public int decrementLevel() {
		// There is no lower bound; callers pair this with incrementLevel.
		return --indentLevel;
	}

	/**
	 * Decrement the threshold while it is positive
	 * 
	 * @return
	 */
	public int decrementThreshold() {
		// Stops at 0, so a limited threshold never turns into -1, which would mean unlimited.
		if (recursiveThreshold > 0) {
			--recursiveThreshold;
		}
		return recursiveThreshold;
	}

	/**
	 * Flushes the appendable if it is flushable
	 */
	public void flush() {
		if (appendable instanceof Flushable) {
			try {
				((Flushable) appendable).flush();
			} catch (IOException e) {
				logger.error("Failed to flush xml export", e);
			}
		}
	}

	public boolean hasValidThreshold() {
		// Values below -1 count as having no recursion left.
		return recursiveThreshold() == -1 || recursiveThreshold() > 0;
	}

	/**
	 * Increment the current indentation level by 1.
	 * 
	 * @return new level after incrementing
	 */
	public int incrementLevel() {
		return ++indentLevel;
	}

	/**
	 * Increment the threshold unless it is unlimited (negative)
	 * 
	 * @return recursive level
	 */
	public int incrementThreshold() {
		// An unlimited threshold (-1) stays unlimited.
		if (recursiveThreshold >= 0) {
			++recursiveThreshold;
		}
		return recursiveThreshold;
	}

	/**
	 * @return number of white space characters for the current indentation
	 */
	private int indentChars() {
		return indentLevel * indentWidth;
	}

	/**
	 * returns current level of the cursor
	 * 
	 * @return
	 */
	public int indentLevel() {
		return indentLevel;
	}

	/**
	 * Obtain the indent width of this cursor, this is simply the number of characters to tab
	 * 
	 * @return
	 */
	public int indentWidth() {
		return indentWidth;
	}

	/**
	 * @return -1 for unlimited recursion, 0 for no further recursion, or the remaining recursion depth
	 */
	public int recursiveThreshold() {
		return recursiveThreshold;
	}

}
