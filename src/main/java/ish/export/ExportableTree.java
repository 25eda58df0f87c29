package ish.export;

import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Tree of exportable records built by walking relationships from parents down to children.
 */
public class ExportableTree extends AbstractTree<IExportableRecord> {
	/**
	 * logging facility for any messages with default logger name of this class
	 */
	private final static Logger logger = Logger.getLogger(ExportableTree.class);

	/**
	 * Creates a root tree
	 */
	public ExportableTree() {
	}

	/**
	 * Creates a child tree of the parent for the given value
	 * 
	 * @param parent
	 * @param value
	 */
	public ExportableTree(ExportableTree parent, IExportableRecord value) {
		super(parent, value);
	}

	/**
	 * Appends element into a tree, creating any parents if necessary.
	 * 
	 * @param element
	 *            entity to be added to a tree
	 * @return true if entity was added to a tree else false
	 */
	@Override
	public boolean add(IExportableRecord element) {
		boolean added = false;
		if (element != null) {
			// Ancestors are added first, from the root down, so the element lands under its full
			// parent chain. For C with parent B with parent A: A goes to the root, B under A, then
			// C under B.
			ExportableTree parent = addRecursively(element.getExportableParent());
			// A record without a parent is added to this tree itself.
			added = parent.addNoRecursion(element);
		}
		return added;
	}

	/**
	 * Adds the node (and its parents if necessary) and returns the subtree of the node
	 * 
	 * @param node
	 * @return subtree of the added node
	 */
	public ExportableTree addNode(IExportableRecord node) {
		ExportableTree result = this;

		if (node != null) {
			ExportableTree parent = addRecursively(node.getExportableParent());
			parent.addNoRecursion(node);
			result = parent.childTree(node);
		}
		return result;
	}

	/**
	 * Add a node and set the given subtree as its child tree.
	 * 
	 * @param node
	 * @param child
	 */
	public void addNode(IExportableRecord node, ExportableTree child) {
		if (node != null && child != null) {
			ExportableTree parent = addNode(node);
			if (parent != null) {
				parent.parentTree().setChildTree(node, child);
			}
		}
	}

	/**
	 * merge elements into a tree
	 * 
	 * @param elements
	 */
	public void addNodes(Collection<? extends IExportableRecord> elements) {
		if (elements != null) {
			for (IExportableRecord element : elements) {
				add(element);
			}
		}
	}

	public boolean addNoRecursion(IExportableRecord element) {
		boolean added = false;
		if (element != null) {
			added = super.add(element);
		}
		return added;
	}

	/**
	 * Adds the element and its ancestors starting from the root tree.
	 * 
	 * @param element
	 * @return the child tree that the element has in the tree
	 */
	private ExportableTree addRecursively(IExportableRecord element) {
		// Ancestors are always placed by the root tree; a child tree passes the call up to it.
		ExportableTree parent = this;

		if (element != null) {
			if (parentTree() != null) {
				parent = parentTree().addRecursively(element);
			} else {
				if (element.getExportableParent() != null) {
					parent = addRecursively(element.getExportableParent());
				}
				parent.addNoRecursion(element);
				// Returns the element's own subtree, so the next level is added beneath it.
				parent = parent.childTree(element);
			}
		}
		return parent;
	}

	/**
	 * Shortcut for find one child of the entity in the tree, this will return the children immediate descendants
	 * 
	 * @param entity
	 * @return
	 */
	public ExportableTree childTree(IExportableRecord entity) {
		return (ExportableTree) children(entity);
	}

	@Override
	protected AbstractTree<IExportableRecord> newChildTree(IExportableRecord value) {
		// Children are ExportableTree instances, which the casts in childTree and parentTree rely
		// on.
		return new ExportableTree(this, value);
	}

	@Override
	public ExportableTree parentTree() {
		return (ExportableTree) super.parentTree();
	}

}
