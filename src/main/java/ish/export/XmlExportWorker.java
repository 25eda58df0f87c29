package ish.export;

import ish.util.RuntimeUtil;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A runnable class designed to allow a user to iterate over a tree of Object Nodes to obtain
 * data suitable to be marshalled into XML. This class operates on IExportableRecords to harvest
 * data for this purpose.
 */
public class XmlExportWorker implements java.lang.Runnable, IExportRecursing {

	private static final Logger logger = Logger.getLogger(XmlExportWorker.class);

	public static final String UNARY_PK_KEY = "id";
	
	/**
	 * Indicates the initial level of indentation.
	 */
	public static final int INDENT_START_LEVEL = 1;

	/**
	 * Indicates the number of spaces to indent for each level.
	 */
	public static final int INDENT_WIDTH = 2;

	/**
	 * An auxiliary tree stores records that are as yet unchecked for export.
	 */
	private ExportableTree auxiliaryTree = new ExportableTree();

	/**
	 * Indicates that categories trees are a sub tree of the main exportable tree.
	 */
	private boolean buildCategoriesTree = false;

	/**
	 * A tree for all categories that are not within the logical structure of the initial exportables.
	 */
	private ExportableTree categoriesTree = new ExportableTree();

	/**
	 * The cursor that manages output.
	 */
	private XmlExportCursor cursor;

	/**
	 * A list that holds the first level of records needing to be exported.
	 */
	private final List<? extends IExportableRecord> initialExportables;

	/**
	 * Indicates that the initial tree is being printed.
	 */
	private boolean isPrintingInitialTree;

	/**
	 * The main tree is the tree of the current pass.
	 */
	private ExportableTree mainTree;

	/**
	 * Represents node hash codes that have already been recursed, for consultation.
	 * These records should not be re-exported.
	 */
	private Set<Integer> recursedHashes;
	
	/**
	 * Represents recursed records for each associated element name. The primary key is a Long,
	 * converted from its toString value.
	 */
	private Map<String, Set<Number>> recursedRecordSets;
	
	/**
	 * Indicates that ID references should be used.
	 */
	private transient boolean useIDReferences;
	
	/**
	 * Constructs a worker instance.
	 * @param initialExportables
	 * @param writer - a PrintWriter, which will ultimately collect the document.
	 */
	public XmlExportWorker(final List<? extends IExportableRecord> initialExportables, final PrintWriter writer) {
		this.cursor = new XmlExportCursor(writer, XmlExportWorker.INDENT_START_LEVEL, XmlExportWorker.INDENT_WIDTH);
		this.recursedHashes = new HashSet<Integer>();
		this.initialExportables = initialExportables;
		this.isPrintingInitialTree = true;
		// The main tree stays null until run's first pass sets it.
		this.mainTree = null;
		this.recursedRecordSets = new HashMap<String, Set<Number>>();
	}

	/**
	 * Notation method, added mostly for analysis.
	 * @param record
	 */
	private void addToRecursedRecords(final IExportableRecord record) {
		if(record == null || record.getPrimaryKeyMap() == null) {
			return;
		}
		final String exportableElementName = record.getExportableElementName();
		if(exportableElementName == null) {
			return; // can't mark a record without a known name
		}
		// is this primary key only a long?
		if(record.getPrimaryKeyMap().size() != 1) {
			return;
		}
		// Sets are kept per element name, so the same id under two names is tracked twice.
		Set<Number> set = this.recursedRecordSets.get(exportableElementName);
		if(set == null) {
			set = new HashSet<Number>();
			this.recursedRecordSets.put(exportableElementName, set);
		}
		// get the primary key - hopefully a long
		final Number value = Long.valueOf(record.getPrimaryKeyMap().values().iterator().next().toString());
		set.add(value);
	}
	
	/**
	 * Appends children to the xml writer. If the child tree has records, it is printed; otherwise, while
	 * printing the initial tree, the children are loaded through the relation keys of the record.
	 * @param cursor - the cursor position.
	 * @param tree - the tree to print.
	 * @param record - the record to start with.
	 */
	private void appendChildren(final XmlExportCursor cursor, final ExportableTree tree, final IExportableRecord record) {
		// if the threshold has expired, do not append children.
		if(tree == null || record == null || !cursor.hasValidThreshold()) {
			return;
		}
		final ExportableTree childTree = tree.childTree(record);
		if(childTree != null && childTree.size() > 0) {
			this.printTree(cursor, childTree);
		}
		else if(this.isPrintingInitialTree) {
			// once the initial tree is printed, children are precompiled by the parent records' relation keys,
			// so they are only loaded on the fly here while printing the initial tree.
			logger.debug("kids...");
			// Records reached here must implement IExportableRelations, or the cast throws
			// ClassCastException. A null childTree makes the relations overload load and print a
			// fresh tree for each key.
			this.appendChildren(cursor, childTree, (IExportableRelations)record);
		}
	}
	
	/**
	 * Appends children to the xml writer. If the tree is null, the process will use the children key 
	 * retrieval method of the record.
	 * @param cursor - the cursor position.
	 * @param initialTree - the tree to print.
	 * @param relations - the entity to fetch relations from.
	 */
	private void appendChildren(final XmlExportCursor cursor, final ExportableTree initialTree, final IExportableRelations relations) {
		
		if(cursor == null || relations == null) {
			return;
		}
		/*
		 * Loads the first level of children...
		 */
		final List<ExportableRelationKey> rootRelationKeys = relations.getExportableRelationKeys();
		logger.debug("getting relation keys for exportable..." + rootRelationKeys);
		if(rootRelationKeys != null) {
			Iterator<ExportableRelationKey> i = rootRelationKeys.iterator();
			while(i.hasNext()) {
				final ExportableRelationKey relationKey = i.next();
				logger.debug("appendChildren threshold:" + cursor.recursiveThreshold());
				XmlExportCursor childCursor = null;
				// At threshold zero, optional relations are dropped. Mandatory ones get a cloned
				// cursor raised by one, so printTree still accepts one more level and the caller's
				// cursor keeps its own threshold.
				if(cursor.recursiveThreshold() == 0) {
					// if the relationship is not manditory and we're down to the last tier, skip the load
					// of that
					if(relationKey.isManditory() == false) {
						continue;
					}
					else {
						// otherwise, use a new cursor.
						childCursor = (XmlExportCursor)cursor.clone();
						childCursor.incrementThreshold(); // since we want to allow sub-bean relations, increment the threshold...
					}
				}
				else childCursor = (XmlExportCursor)cursor.clone();
				logger.debug("getting relation keys for exportable..." + relationKey.getKey() + " :" + childCursor.recursiveThreshold() + " >>" + relations.getClass());
				if(initialTree != null) {
					relationKey.exportableTree(initialTree, relations);
					logger.debug("adding key:" + relationKey.getKey() + " to childTree");
					logger.debug("--- CHILD TREE START ---");
					this.debugPrintTree(initialTree, 2);
					logger.debug("--- CHILD TREE END ---");
				}
				else {
					// attempt to load the child tree on the fly. 
					logger.debug("adding key:" + relationKey.getKey() + " to newTree");
					final ExportableTree childTree = new ExportableTree();
					relationKey.exportableTree(childTree, relations);
					logger.debug("subTree found:" + childTree.size());
					logger.debug("--- CHILD TREE START ---");
					this.debugPrintTree(childTree, 2);
					logger.debug("--- CHILD TREE END ---");
					// print the freshly loaded child tree with the child cursor
					this.printTree(childCursor, childTree);
				}
			}
			if(initialTree != null) {
				if(initialTree.size() > 0) {
					logger.debug("dynamically loaded child Tree...");
					// The mode is cleared while the filled tree prints so that its records don't
					// reload their relation keys. It is restored afterwards so the caller keeps
					// its mode.
					final boolean isPrintingInitialTreePreviousHack = this.isPrintingInitialTree;
					if(this.isPrintingInitialTree == true) {
						this.isPrintingInitialTree = false;
					}
					this.printTree(cursor, initialTree);
					this.isPrintingInitialTree = isPrintingInitialTreePreviousHack;
				}
			}
		}
	}

	/**
	 * Appends children to the XML writer using relations.
	 * @param cursor - the cursor position.
	 * @param relations - the entity to fetch relations from.
	 */
	public void appendChildren(final XmlExportCursor cursor, final IExportableRelations relations) {
		this.appendChildren(cursor, null, relations);
	}
	
	/**
	 * Appends an Exportable Record end element.
	 * @param cursor - the cursor position.
	 * @param tree - the tree to print from.
	 * @param record - the record to append.
	 */
	private void appendElementEnd(final XmlExportCursor cursor, final ExportableTree tree, final IExportableRecord record) {
		if(record == null) {
			return;
		}
		if(this.appendReference(tree, record, cursor.recursiveThreshold())) {
			return;
		}
		cursor.appendIndent();
		cursor.append("</");
		cursor.append(record.getExportableElementName());
		cursor.append('>');
		cursor.append(RuntimeUtil.LINE_SEPARATOR);
	}

	/**
	 * Appends an Exportable Record's properties. Some ExportableKeys are "self" descriptive. In this scenario, the key
	 * will supply its own header information.
	 * @param cursor - the cursor position.
	 * @param tree - the tree to print from.
	 * @param record - the record to append.
	 */
	private void appendElementProperties(final XmlExportCursor cursor, final ExportableTree tree, final IExportableRecord record) {
		if(record == null) {
			return;
		}
		if(this.appendReference(tree, record, cursor.recursiveThreshold())) {
			return;
		}
		
		// The keys write their own XML in this order, so the order of getExportableKeys is the
		// order of the output.
		final Iterator<? extends ExportableKey> i = record.getExportableKeys().iterator();
		while(i.hasNext()) {
			final ExportableKey key = i.next();
			key.appendXML(this, cursor, record);
		}
	}

	/**
	 * Appends an Exportable Record start element. For example:
	 * <ItemType id="1"/>
	 * @param cursor - the cursor position.
	 * @param tree - the tree to print from.
	 * @param record - the record to append.
	 */
	private void appendElementStart(final XmlExportCursor cursor, final ExportableTree tree, final IExportableRecord record) {
		if(cursor == null || tree == null || record == null) {
			return;
		}
		cursor.appendIndent();
		
		// the header should be considered an identifier.
		cursor.append('<');
		cursor.append(record.getExportableElementName());
		logger.debug("appended start for: " + record.getExportableElementName());
		// NOT a constraint check, because it's possible to write a matrix-esque class with more
		// than one primary key column.
		if(record.isExportableIDAttributeRequired() == true) {

			final Map<String, ?> keysMap = record.getPrimaryKeyMap();
			final Iterator<?> i = keysMap.values().iterator();
			cursor.append(" id=\"");
			// The primary key map must hold at least one value, or next() throws
			// NoSuchElementException. Only the first value in the map's iteration order is
			// written.
			cursor.append(i.next().toString());
			cursor.append("\"");
			
			// The same test runs again in appendElementProperties and appendElementEnd, so a
			// referenced record gets no properties and no closing tag, giving a self-closing
			// element such as <ItemType id="1"/>. Nothing it reads changes while one record
			// prints, so all three calls agree.
			if(this.appendReference(tree, record, cursor.recursiveThreshold())) {
				cursor.append('/');
				// If categories are being built, don't build them as an aux tree.
				if(this.buildCategoriesTree == true) {
					// categories get built to a separate tree.
					this.buildCategoriesTree(record);
				}
				else {
					// the child tree is the one that contains the initial record.
					logger.debug("appended reference");
					this.buildAuxiliaryTree(record, tree.childTree(record));
				}
			}
		}
		cursor.append('>');
		cursor.append(RuntimeUtil.LINE_SEPARATOR);
	}
	
	/**
	 * Appends the element as a reference. 
	 * @param tree - the tree from which this record was obtained.
	 * @param record - the record being interrogated.
	 * @param threshold - the current recursive threshold (not used).
	 * @return true if a reference should be appended.
	 */
	private boolean appendReference(final ExportableTree tree, final IExportableRecord record, final int threshold) {
		if(this.useIDReferences == true && record != null) {
			// the note about use of id will be discarded if record is not referenceable
			if(record.isExportableIDAttributeRequired() == true && record.isExportableReferencable() == true) {
				// Matching is by hashCode alone, so two records with equal hash codes count as the
				// same recursed record.
				if(this.recursedHashes.contains(record.hashCode()) == true) {
					logger.debug("ref in hashes. Append ref = true");
					return true;
				}
				if(this.isTreeADescendantOfTheMainTree(tree) == false) {
					// a tree that is not derived from the main tree is printed as references only.
					logger.debug("is not in main tree. Append ref = true");
					return true;
				}
				// now, if the tree's parent is not equal to that of the record's parent, and the tree has a parent,
				// append a reference.
				if(tree.parent() != null && (record.getExportableParent() == null || record.getExportableParent() != tree.parent())) {
					logger.debug("parent of exportable differs. Append ref = true");
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * When resolving ID references, an auxiliary tree is established in order to hold records
	 * that will need to be printed in a later pass.
	 */
	private void buildAuxiliaryTree(final IExportableRecord record) {
		this.auxiliaryTree.addNode(record);
	}

	/**
	 * When resolving ID references, an auxiliary tree is established in order to hold records
	 * that will need to be printed in a later pass.
	 * @param record - the hinge node in the parent tree.
	 * @param tree - the tree's element referring to this record in the tree.
	 */
	private void buildAuxiliaryTree(final IExportableRecord record, final ExportableTree tree) {
		this.auxiliaryTree.addNode(record, tree);
	}
	
	/**
	 * Builds the auxiliary tree with the supplied records as nodes.
	 * @param records
	 */
	private void buildAuxiliaryTree(final List<? extends IExportableRecord> records) {
		this.auxiliaryTree.addNodes(records);
	}

	/**
	 * Adds a record to the category tree, for categories not in the logical tree
	 * where ID references are leveraged to conserve space.
	 * @param record - the record to add.
	 */
	private void buildCategoriesTree(final IExportableRecord record) {
		this.categoriesTree.addNode(record);
	}

	/**
	 * Builds the categories tree in order to ensure that all non-recursive
	 * categories are printed in conjunction with consumers of the categories.
	 * @param records
	 */
	private void buildCategoriesTree(final List<? extends IExportableRecord> records) {
		this.categoriesTree.addNodes(records);
	}
	
	/**
	 * Adds the record to the main tree, preceded by its parents, ancestors first.
	 * @param record - the current record to test for parents
	 */
	private void buildMainTreeRoots(final IExportableRecord record) {
		if(record != null) {
			// The recursion adds ancestors before the record, so parents precede their children in
			// the main tree.
			this.buildMainTreeRoots(record.getExportableParent());
			this.mainTree.addNode(record);
		}
	}

	/**
	 * @param records
	 */
	private void buildMainTreeRoots(final List<? extends IExportableRecord> records) {
		if(records != null) {
			final Iterator<? extends IExportableRecord> i = records.iterator();
			while(i.hasNext()) {
				final IExportableRecord record = i.next();
				this.buildMainTreeRoots(record);
			}
		}
	}

	/**
	 * Tests the recursed records set for a record's presence.
	 * @param record - the record to test.
	 * @return true if the list contained the record.
	 */
	private boolean containsRecursedRecord(final IExportableRecord record) {
		/*
		 * Ensure that the input record isn't null.
		 */
		if(record == null || record.getPrimaryKeyMap() == null) {
			return false;
		}
		final String exportableElementName = record.getExportableElementName();
		if(exportableElementName == null) {
			return false; // can't mark a record without a known name
		}
		/*
		 * Only records with a single primary key column are tracked.
		 */
		if(record.getPrimaryKeyMap().size() != 1) {
			return false;
		}
		/*
		 * If the set isn't null, test for the record's primary key. This is expected to be a long.
		 */
		final Set<Number> set = this.recursedRecordSets.get(exportableElementName);
		if(set != null) {
			/*
			 * Get the primary key
			 */
			final Number test = Long.valueOf(record.getPrimaryKeyMap().values().iterator().next().toString());
			return set.contains(test);
		}
		return false;
	}
	
	/**
	 * Debugs the supplied tree to the logger.
	 * @param tree - the tree to debug print.
	 * @param depth - the indentation depth.
	 */
	private void debugPrintTree(final ExportableTree tree, final int depth) {
		if(logger.isDebugEnabled() && tree != null) {
			final Iterator<? extends IExportableRecord> i = tree.iterator();
			while(i.hasNext()) {
				final IExportableRecord record = i.next();
				final StringBuilder builder = new StringBuilder();
				// Each nesting level adds two spaces to the log line.
				for(int k = 0; k < depth; k ++) {
					builder.append(' ');
				}
				final Map<String, ?> primaryKeyMap = record.getPrimaryKeyMap();
				final String simpleName = record.getClass().getSimpleName();
				builder.append("entity class:" + simpleName + ">" + primaryKeyMap);
				logger.debug(builder);
				this.debugPrintTree(tree.childTree(record), depth + 2);
			}
		}
	}

	/**
	 * @return the auxilliaryTree
	 */
	public ExportableTree getAuxilliaryTree() {
		return this.auxiliaryTree;
	}
	
	/**
	 * @return the initialExportables
	 */
	public List<? extends IExportableRecord> getExportables() {
		return this.initialExportables;
	}
	
	/**
	 * @return the mainTree
	 */
	public ExportableTree getMainTree() {
		return this.mainTree;
	}

	/**
	 * Tests the supplied tree against the main tree. The main tree is the repository of exportables that are to be 
	 * treated normally rather than using references.
	 * @param tree - the tree to check.
	 * @return true if the supplied tree is the main tree or one of its descendants.
	 */
	private boolean isTreeADescendantOfTheMainTree(final ExportableTree tree) {
		// Before the first pass the main tree is null, so no tree counts as a descendant.
		if(this.mainTree != null) {
			
			/*
			 * Walk up the parent trees looking for the main tree.
			 */
			ExportableTree next = tree;
			do {
				if(next == this.mainTree) {
					return true;
				}
				else if(next != null) {
					next = next.parentTree();
				}
			} while(next != null);
		}
		return false;
	}

	/**
	 * Prints exportable records to the writer.
	 * 
	 * @param cursor
	 * @param tree
	 */
	private void printTree(final XmlExportCursor cursor, final ExportableTree tree) {
		
		if(cursor == null || tree == null || !cursor.hasValidThreshold()) { 
			// there are no more printable levels
			return;
		}
		final Iterator<? extends IExportableRecord> i = tree.iterator();
		while(i.hasNext()) {
			final IExportableRecord record = i.next();
			this.appendElementStart(cursor, tree, record);
			/*
			 * If this record is a reference, do not continue building it.
			 */
			if(this.appendReference(tree, record, cursor.recursiveThreshold()) == false) {
				// Indentation rises only for records printed in full. The matching decrement comes
				// before the end tag, so the tag lines up with its start tag.
				cursor.incrementLevel();
				this.appendElementProperties(cursor, tree, record);
				// decrement the threshold while printing the children
				cursor.decrementThreshold();
				this.appendChildren(cursor, tree, record);
				// restore the threshold
				cursor.incrementThreshold();
				if(useIDReferences) {
					// if we're using ID references, there's a chance that we will have refs that are
					// not in the tree where they are used. these are put into a new tree.
					final List<? extends IExportableRecord> categories = record.getExportableCategories();
					/*
					 * Keeps the categories contained in a one level deep second tree, and also collects
					 * them in the categories tree, which is printed after the main passes.
					 */
					if(categories != null) {
						// While the flag is set, references met inside the category tree go to the
						// categories tree instead of the auxiliary tree. It is cleared once that
						// tree is printed.
						this.buildCategoriesTree = true;
						this.buildCategoriesTree(categories);
						// Each record gets its own one-level tree, built from tree and record,
						// holding only its categories.
						final ExportableTree categoryTree = new ExportableTree(tree, record);
						final Iterator<? extends IExportableRecord> j = categories.iterator();
						while(j.hasNext()) {
							final IExportableRecord category = j.next();
							categoryTree.addNoRecursion(category);
						}
						this.printTree(cursor, categoryTree);
						this.buildCategoriesTree = false;
					}
				}
				cursor.decrementLevel();
			}
			this.appendElementEnd(cursor, tree, record);
		}
	}

	/**
	 * Runs on a pass-by-pass basis until the auxiliary tree holds no more records, then prints the categories tree.
	 */
	public void run() {
		
		/*
		 * build necessary -- establishes a related tree 
		 */
		this.buildAuxiliaryTree(this.getExportables());
		
		// References are enabled only here, so appendReference returns false for any printing done
		// before run.
		this.useIDReferences = true;
		int pass = 0;
		while(this.auxiliaryTree.size() > 0) {
			logger.debug("Testing trees for records to print...");
			/*
			 * Recursed hashes are updated after each pass if there is a main tree from the last pass.
			 */
			if(this.mainTree != null) {
				// Order matters: hashes of the last pass are added before those still queued are
				// removed, so a record queued for this pass prints in full rather than as a
				// reference again.
				this.recursedHashes.addAll(this.mainTree.allHashCodes());
				/*
				 * Records that appear in the auxiliary tree still need to be exported, so they are
				 * removed from the recursed hashes.
				 */
				this.recursedHashes.removeAll(this.auxiliaryTree.allHashCodes());
			}
			this.logger.debug("--- DEBUG MAIN TREE START ---");
			this.debugPrintTree(this.auxiliaryTree, 2);
			this.logger.debug("--- DEBUG MAIN TREE END ---");
			/*
			 * Sets the current tree as the main tree and starts a new auxiliary tree.
			 */
			this.mainTree = this.auxiliaryTree;
			this.auxiliaryTree = new ExportableTree();
			if(pass != 0) {
				logger.debug("Printing tree now. Old threshold:" + this.cursor.recursiveThreshold());
				// A fresh cursor on the same appendable restarts indentation and threshold for the
				// next pass, and the output continues in the same document.
				this.cursor = new XmlExportCursor(cursor.appendable(), XmlExportWorker.INDENT_START_LEVEL, XmlExportWorker.INDENT_WIDTH);
			}
			logger.debug("Printing main tree...");
			/*
			 * Prints the main tree. For iterations beyond the first, this prints records
			 * that were only referenced before.
			 */
			this.printTree(this.cursor, this.mainTree);
			// From here on, children come only from trees built earlier; relation keys are no
			// longer loaded on the fly.
			this.isPrintingInitialTree = false;
			pass++;
		}
		/*
		 * Make a new cursor and print the categories without ID references.
		 */
		this.useIDReferences = false;
		// The categories print last with references off, so each collected category is written in
		// full and nothing further is queued.
		this.cursor = new XmlExportCursor(this.cursor.appendable(), XmlExportWorker.INDENT_START_LEVEL, XmlExportWorker.INDENT_WIDTH);
		this.printTree(cursor, this.categoriesTree);
	}
}
