package ish.export;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Key describing a to-one or to-many relation of an exportable record. It produces no XML output itself; it is used to walk the object graph and
 * build an ExportableTree.
 */
public class ExportableRelationKey extends ExportableKey {
	/**
	 * logging facility for any messages with default logger name of this class
	 */
	private final static Logger logger = Logger.getLogger(ExportableRelationKey.class);

	/**
	 * Mandatory to-many relation key, followed even when the recursion threshold is exhausted.
	 */
	public static ExportableRelationKey newMandatoryToManyRelationKey(String key) {
		return newMandatoryToManyRelationKey(key, 1);
	}

	public static ExportableRelationKey newMandatoryToManyRelationKey(String key, int threshold) {
		return new ExportableRelationKey(key, true, threshold, null, true);
	}

	public static ExportableRelationKey newMandatoryToOneRelationKey(String key) {
		return newManditoryToOneRelationKey(key, 1);
	}

	public static ExportableRelationKey newManditoryToOneRelationKey(String key, int threshold) {
		return new ExportableRelationKey(key, false, threshold, null, true);
	}

	/**
	 * Uses a children list directly instead of a key path.
	 * 
	 * @param children
	 *            children to walk
	 */
	public static ExportableRelationKey newToManyRelationKey(List<? extends IExportableRecord> children) {
		return newToManyRelationKey(children, 1);
	}

	/**
	 * Uses a children list directly instead of a key path.
	 * 
	 * @param children
	 *            children to walk
	 * @param threshold
	 *            recursion depth for this relationship only
	 */
	public static ExportableRelationKey newToManyRelationKey(List<? extends IExportableRecord> children, int threshold) {
		// The empty key makes hasKeyPath false, so only the given list is walked.
		return new ExportableRelationKey("", true, threshold, children);
	}

	public static ExportableRelationKey newToManyRelationKey(String key) {
		return new ExportableRelationKey(key, true);
	}

	public static ExportableRelationKey newToManyRelationKey(String key, int threshold) {
		return new ExportableRelationKey(key, true, threshold);
	}

	public static ExportableRelationKey newToOneRelationKey(IExportableRecord parent) {
		return newToOneRelationKey(parent, 1);
	}

	/**
	 * Uses a record directly instead of a key path.
	 * 
	 * @param parent
	 *            record to walk
	 * @param threshold
	 *            recursion depth for this relationship only
	 */
	public static ExportableRelationKey newToOneRelationKey(IExportableRecord parent, int threshold) {
		// The empty key makes hasKeyPath false, so only the given record is walked.
		return new ExportableRelationKey("", false, threshold, parent);
	}

	public static ExportableRelationKey newToOneRelationKey(String key) {
		return newToOneRelationKey(key, 1);
	}

	/**
	 * @param key
	 *            key path of the related record
	 * @param threshold
	 *            recursion depth for this relationship
	 */
	public static ExportableRelationKey newToOneRelationKey(String key, int threshold) {
		return new ExportableRelationKey(key, false, threshold);
	}

	/**
	 * whether this is a to-many relation
	 */
	private final boolean isToManyRelation;

	/**
	 * depth of recursion when building the tree from this key
	 */
	private final int recursingThreshold;

	/**
	 * list of children or single record used directly instead of reading the key path
	 */
	private final Object object;

	/**
	 * mandatory keys are followed even when the recursion threshold is exhausted
	 */
	private final boolean isMandatory;

	ExportableRelationKey(String key) {
		this(key, false);
	}

	ExportableRelationKey(String key, boolean isToMany) {
		this(key, isToMany, 1);
	}

	ExportableRelationKey(String key, boolean isToMany, int recursingThreshold) {
		this(key, isToMany, recursingThreshold, null);
	}

	ExportableRelationKey(String key, boolean isToMany, int recursingThreshold, Object object) {
		this(key, isToMany, recursingThreshold, object, false);
	}

	/**
	 * Designated constructor. relationships can be obtained from regular KVC style child traversal via key paths, or value objects can be provided
	 * directly
	 * 
	 * All other constructors wind up in this constructor
	 * 
	 * @param key
	 * @param isToMany
	 * @param recursingThreshold
	 * @param object
	 * @param isMandatory
	 */
	ExportableRelationKey(String key, boolean isToMany, int recursingThreshold, Object object, boolean isMandatory) {
		// The relation key serves as both tag name and key path. No tags are written for it,
		// because start and end tags are disabled.
		super(key);
		this.isToManyRelation = isToMany;
		this.recursingThreshold = recursingThreshold;
		this.object = object;
		this.isMandatory = isMandatory;
	}

	/**
	 * disabled when base class is called to append xml, this key will never generate output
	 */
	@Override
	boolean appendEndTag() {
		return false;
	}

	/**
	 * appending is disabled
	 * 
	 */
	@Override
	void appendPropertyValue(XMLIndent xmlIndent, IExportable value) {
	}

	/**
	 * appending is disabled
	 */
	@Override
	boolean appendStartTag() {
		return false;
	}

	private void debugPrintTree(ExportableTree children, int depth) {
		if (children != null) {
			for (IExportableRecord child : children) {
				StringBuilder debug = new StringBuilder();
				for (int i = 0, j = depth; i < j; i++) {
					debug.append(' ');
				}

				Map primaryKeyMap = child.getPrimaryKeyMap();

				debug.append("entity class:" + child.getClass().getSimpleName() + ">" + primaryKeyMap);
				logger.debug(debug);
				ExportableTree grandChildren = children.childTree(child);
				debugPrintTree(grandChildren, depth + 2);
			}
		}
	}

	private List<IExportableRecord> exportableList(final IExportableRelations source, int depth) {
		List<IExportableRecord> exportableChildren = null;
		// Mandatory keys ignore depth, even once it has reached 0 or gone below.
		if (depth > 0 || isManditory()) {
			if (isToManyRelationKey()) {
				if (hasObject()) {
					exportableChildren = (List<IExportableRecord>) getObject();
				} else if (hasKeyPath()) {
					exportableChildren = toManyValueInObject(source);
				}
			} else {
				IExportableRelations relation = null;
				if (hasObject()) {
					relation = (IExportableRelations) getObject();
				}
				// When both are set, the record from the key path replaces the given object.
				if (hasKeyPath()) {
					relation = toOneValueInObject(source);
				}

				// A value that is not a record is not added. It is only logged, with a stack trace
				// showing the caller.
				if (relation instanceof IExportableRecord) {
					exportableChildren = new ArrayList<IExportableRecord>();
					exportableChildren.add((IExportableRecord) relation);

				} else if (relation != null) {
					logger.debug("--- TRIED to add to child tree:" + source, new Exception());
				}
			}
		}
		return exportableChildren;
	}

	/**
	 * adds the records reached through this key to the tree and recurses into their relation keys with one less depth
	 * 
	 * @param exportableTree
	 * @param source
	 */
	private void exportableTree(ExportableTree exportableTree, final IExportableRelations source, int depth) {
		if (source != null) {
			List<IExportableRecord> exportableChildren = exportableList(source, depth);
			if (exportableChildren != null && exportableChildren.size() > 0) {
				// node creation & appending time!
				for (IExportableRecord child : exportableChildren) {
					logger.debug("adding to tree " + child);
					// Records go directly under this level of the tree, without creating ancestors
					// from getExportableParent.
					exportableTree.addNoRecursion(child);

					List<ExportableRelationKey> nextKeys = child.getExportableRelationKeys();

					if (nextKeys != null) {
						ExportableTree childTree = exportableTree.childTree(child);
						for (ExportableRelationKey nextKey : nextKeys) {
							// Child keys get this walk's depth minus one, not their own threshold.
							// For example, a key with threshold 2 adds its records, their keys add
							// grandchildren at depth 1, and below that only mandatory keys add
							// more.
							nextKey.exportableTree(childTree, child, depth - 1);
						}
					}
				}
			}
		}
	}

	/**
	 * Adds the records reached from the source through this key to the tree, using this key's recursion threshold
	 * 
	 * @param exportableTree
	 * @param source
	 */
	public void exportableTree(ExportableTree exportableTree, IExportableRelations source) {
		// The key's own threshold applies only when the walk starts at this key.
		exportableTree(exportableTree, source, getRecursingThreshold());
	}

	/**
	 * Obtain the directly provided children list or record, may be null
	 * 
	 * @return
	 */
	private Object getObject() {
		return object;
	}

	public int getRecursingThreshold() {
		return recursingThreshold;
	}

	private boolean hasKeyPath() {
		return StringUtils.isNotBlank(getKeyPath());
	}

	private boolean hasObject() {
		return getObject() != null;
	}

	public boolean isManditory() {
		return isMandatory;
	}

	public boolean isToManyRelationKey() {
		return isToManyRelation;
	}

	@SuppressWarnings("unchecked")
	private List<IExportableRecord> toManyValueInObject(IExportableRelations source) {
		List<IExportableRecord> children = null;
		try {
			// Any failure, including a value that is not a List, is logged and yields null, so the
			// relation adds no records.
			children = (List<IExportableRecord>) valueIn(source);
		} catch (Exception ex) {
			logger.warn("Unable to obtain to many relation for key " + getKeyPath());
		}
		return children;
	}

	private IExportableRecord toOneValueInObject(IExportableRelations source) {
		IExportableRecord child = null;
		try {
			// A value that is not an IExportableRecord throws ClassCastException here. It is
			// caught like any other failure and yields null.
			child = (IExportableRecord) valueIn(source);
		} catch (Exception ex) {
			logger.warn("Unable to obtain to one relation for key " + getKeyPath());
		}
		return child;
	}
}
