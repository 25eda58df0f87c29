/*
 * Models a tree of tri-state check boxes that filter a list, and turns the checked nodes into one
 * Cayenne query Expression. A node's user object is usually a ListViewTreeNodeModel wrapping a
 * ListFilterDisplayNode, which supplies the label, the qualifier and whether the node starts
 * checked. A leaf keeps its own state, while a parent's state is recomputed from its children on
 * every getState call, and toggleState pushes a change down the subtree. getTreeExpression walks
 * the tree and combines the qualifiers. For dotted equality paths it registers aliases with the
 * list's ListController.
 */
package ish.oncourse.view.cell;

import ish.oncourse.cayenne.SavedFind;
import ish.oncourse.cayenne.Tag;
import ish.oncourse.controller.ListController;
import ish.view.components.OutputList;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.cayenne.Persistent;
import org.apache.cayenne.exp.Expression;
import org.apache.cayenne.exp.ExpressionFactory;
import org.apache.cayenne.exp.parser.ASTEqual;
import org.apache.cayenne.exp.parser.ASTObjPath;
import org.apache.commons.collections.map.HashedMap;
import org.apache.log4j.Logger;

public class ListViewTreeNode extends DefaultMutableTreeNode {

	/**
	 * Immutable holder set as a node's user object; its toString is what the node's own toString
	 * starts from.
	 */
	public static class ListViewTreeNodeModel  {
		private final ListFilterDisplayNode displayableNode;
		private final boolean isAndedWithChildListQualifiers;
		private final Persistent persistentObject;
		
		public ListViewTreeNodeModel(ListFilterDisplayNode displayableNode) {
			this(displayableNode, null);
		}

		/**
		 * Without an explicit flag, the ANDed-with-child-qualifiers flag defaults to true.
		 */
		public ListViewTreeNodeModel(ListFilterDisplayNode displayableNode, Persistent persistentObject) {
			this(displayableNode, persistentObject, true);
		}

		public ListViewTreeNodeModel(ListFilterDisplayNode displayableNode, Persistent persistentObject, boolean isAndedWithChildListQualifiers) {
			this.displayableNode = displayableNode;
			this.persistentObject = persistentObject;
			this.isAndedWithChildListQualifiers = isAndedWithChildListQualifiers;
		}

		public ListFilterDisplayNode getBehaviourNode() {
			return displayableNode;
		}
		
		public Persistent getPersistentObject() {
			return persistentObject;
		}
		
		public boolean getIsAndedWithChildListQualifiers() {
			return isAndedWithChildListQualifiers;
		}
		
		@Override
		public String toString() {
			return displayableNode.getDisplayLabel();
		}
	}
	
	public interface ListFilterDisplayNode {
		public String getDisplayLabel();
		public Expression getListQualifier();
		public boolean getIsInitiallySelected();
	}
	
	public interface ListFilterHierarchicalDisplayNode extends ListFilterDisplayNode {
		public List<ListFilterDisplayNode> getChildFilterDisplayNodes();
	}
	
	private static final Logger logger = Logger.getLogger(ListViewTreeNode.class);
	private static final long serialVersionUID = 1L;

	public static final int STATE_NOT_SELECTED = 0;
	public static final int STATE_SELECTED = 1;
	public static final int STATE_PARTIALLY_SELECTED = 2;

	/**
	 * getState returns this only when no ListViewTreeNode child is selected or partially selected,
	 * so a parent's children override it.
	 */
	private int state = STATE_NOT_SELECTED;
	private boolean cannotBeSelected;
	/**
	 * toString shows this in brackets, and only for nodes that cannot be selected.
	 */
	private Integer count;
	
	/**
	 * The list whose tree holds this node, set by the model-node constructor. getTreeExpression
	 * reads it to reach the ListController when it builds aliases.
	 */
	private OutputList<?> outputList;
	
	public ListViewTreeNode(String nodeName) {
		this(nodeName, false);
	}

	public ListViewTreeNode(String nodeName, boolean cannotBeSelected) {
		super(nodeName);
		this.cannotBeSelected = cannotBeSelected;
	}

	/**
	 * These constructors keep a SavedFind or a Tag as the user object and set no list, so
	 * getTreeExpression takes no qualifier from such a node.
	 */
	@Deprecated
	public ListViewTreeNode(SavedFind savedFind) {
		super(savedFind);
	}

	@Deprecated
	public ListViewTreeNode(Tag tag) {
		super(tag);
	}

	/**
	 * The node starts checked only if the display node says so; otherwise the default not-selected
	 * state stays.
	 */
	public ListViewTreeNode(ListViewTreeNodeModel dataModelObject, boolean allowsChildren, OutputList<?> outputList) {	
		super(dataModelObject, allowsChildren);
		this.outputList = outputList;
		
		ListFilterDisplayNode displayNode = dataModelObject.getBehaviourNode();
		if (displayNode.getIsInitiallySelected()) {
			setState(STATE_SELECTED);
		}
	}
	
	public Integer getCount() {
		return count;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setCannotBeSelected(boolean cannotBeSelected) {
		this.cannotBeSelected = cannotBeSelected;
	}

	
	public boolean canBeSelected() {
		return !cannotBeSelected;
	}

	public void setState(int state) {
		this.state = state;
	}

	/**
	 * From not selected, the node is checked and each child is toggled, which checks the whole
	 * subtree because no child can be selected yet. From selected or partially selected, the node
	 * is cleared and only the children not already cleared are toggled. Example: a partial parent
	 * with children {selected, not selected} ends with all three not selected.
	 */
	public void toggleState() {
		if (getState() == STATE_NOT_SELECTED) {
			setState(STATE_SELECTED);
			if (getChildCount() > 0) {
				for (Object object : this.children) {
					if (object instanceof ListViewTreeNode) {
						ListViewTreeNode node = (ListViewTreeNode) object;
						node.toggleState();
					}
				}
			}
		} else if (getState() == STATE_SELECTED || getState() == STATE_PARTIALLY_SELECTED) {
			setState(STATE_NOT_SELECTED);
			if (getChildCount() > 0) {
				for (Object object : this.children) {
					if (object instanceof ListViewTreeNode) {
						ListViewTreeNode node = (ListViewTreeNode) object;
						if (node.getState() != STATE_NOT_SELECTED) {
							node.toggleState();
						}
					}
				}
			}
		}
	}

	/**
	 * Any partially selected child makes the node partial at once. Otherwise, if the children are
	 * all selected the node is selected, if some are selected it is partial, and if none are it
	 * falls back to its stored state. Children of other types are skipped, so a node whose only
	 * children are of another type reports selected. Example: children {selected, not selected}
	 * give partial, and {not, not} give the stored state.
	 */
	public int getState() {

		boolean isPartiallySelected = false;
		boolean isSelected = true;

		if (getChildCount() > 0) {
			for (Object object : this.children) {
				if (object instanceof ListViewTreeNode) {
					ListViewTreeNode node = (ListViewTreeNode) object;
					int state = node.getState();
					if (state == STATE_PARTIALLY_SELECTED) {
						return STATE_PARTIALLY_SELECTED;
					} else if (state == STATE_NOT_SELECTED) {
						isSelected = false;
					} else {
						isPartiallySelected = true;
					}
				}
			}
		}

		if (getChildCount() > 0 && isSelected) {
			return STATE_SELECTED;
		} else if (isPartiallySelected) {
			return STATE_PARTIALLY_SELECTED;
		} else {
			return this.state;
		}
	}

	public Expression getTreeExpression() {

		return getTreeExpression(this);
	}

	public static Expression getTreeExpression(TreeNode rootNode) {

		Expression rootExpression = null;
		boolean checkChildren = true;

		if (rootNode instanceof ListViewTreeNode) {
			ListViewTreeNode rootTreeNode = (ListViewTreeNode) rootNode;

			boolean isRootNodeSelected = rootTreeNode.getState() == STATE_SELECTED || rootTreeNode.getState() == STATE_PARTIALLY_SELECTED;

			if (isRootNodeSelected) {
				Object userObject = rootTreeNode.getUserObject();

				if (userObject instanceof ListViewTreeNodeModel) {
					rootExpression = ((ListViewTreeNodeModel) userObject).getBehaviourNode().getListQualifier();
				} else if (userObject instanceof ListFilterDisplayNode) {
					rootExpression = ((ListFilterDisplayNode) userObject).getListQualifier();
				}
			}
			// A selected node always descends. An unselected node descends only if it cannot be
			// selected, such as a group header, so an unchecked filter drops its whole subtree.
			// Roots of other types always descend.
			checkChildren = isRootNodeSelected ? true : rootTreeNode.canBeSelected() ? false : true;
		}

		if (checkChildren) {

			Expression xpression = null;
			List<Expression> propertyExpressions = new ArrayList<Expression>();
			List<Expression> expressionsToAdd = new ArrayList<Expression>();

			Enumeration<?> children = rootNode.children();
			while (children.hasMoreElements()) {
				TreeNode childNode = (TreeNode) children.nextElement();
				Expression treeExpression = getTreeExpression(childNode);

				if (treeExpression != null) {

					// The first non-null child result starts the OR group, whatever kind of node
					// it came from. Later results from selectable children are ORed in, and those
					// from headers or other node types are collected to be ANDed.
					if (xpression == null) {
						xpression = treeExpression;
					} else if (childNode instanceof ListViewTreeNode ? ((ListViewTreeNode) childNode).canBeSelected() : false) {
						xpression = xpression.orExp(treeExpression);
					} else {
						propertyExpressions.add(treeExpression);
					}
				}
			}

			Map aliasesMap = new HashedMap();
			
			List<Expression> aliasedExpressions = new ArrayList();
			for (Expression expression : propertyExpressions) {
				if (expression instanceof ASTEqual && expression.getOperand(0).toString().indexOf(".") >= 0) {
					Object toOneRelObjPath = expression.getOperand(0);
					String path = toOneRelObjPath.toString();
					Object value = expression.getOperand(1);
					int toOneIndex = path.lastIndexOf(".");
					ArrayList pathList;
					if (aliasesMap.containsKey(path)) {
						pathList = (ArrayList)aliasesMap.get(path);
						aliasesMap.remove(path);
					} else {
						pathList = new ArrayList();
					}
					
					// Each equality gets its own alias built from its hash code, and the full path
					// maps to every alias made for it. Example: "tags.name = x" with hash code 42
					// becomes "aliase42.name = x", and the map gets tags.name -> [aliase42].
					// Separate aliases give each condition its own join in Cayenne, so two
					// conditions over the same relationship can match different related records.
					String alias = "aliase" + expression.hashCode();
					
					pathList.add(alias);
					aliasesMap.put(path, pathList);
					
					expression = new ASTEqual(new ASTObjPath(alias + path.substring(toOneIndex)), value);
					aliasedExpressions.add(expression);
				}
				else {
					expressionsToAdd.add(expression);
				}
			}

			if (aliasedExpressions.size() > 0) {
				if (xpression != null) {
					aliasedExpressions.add(xpression);
				}				
				// The aliased equalities and the OR group of selectable children are all ANDed
				// together.
				xpression = ExpressionFactory.joinExp(Expression.AND, aliasedExpressions);
			}
			
			if (aliasesMap.size() > 0) {
				// Requires a node at or below rootNode made by a model-node constructor, and its
				// list's view controller to be a ListController.
				ListController controller = (ListController) getOutputList(rootNode).getViewController();
				controller.setAliasesMap(aliasesMap);				
			}
			
			// Collected expressions that are not equalities on a path with a dot, such as
			// "isStudent = true", are ANDed on without aliases.
			for (Expression expression : expressionsToAdd) {
				if (xpression != null) {
					xpression = xpression.andExp(expression);
				} else {
					xpression = expression;
				}
			}

			// A root with its own qualifier ORs it with the children's expression when it is
			// selectable, and ANDs it when it is a header. With no qualifier, the children's
			// expression is the result.
			if (xpression != null) {

				if (rootExpression == null) {
					rootExpression = xpression;
				} else if (rootNode instanceof ListViewTreeNode ? ((ListViewTreeNode) rootNode).canBeSelected() : false) {
					rootExpression = rootExpression.orExp(xpression);
				} else {
					rootExpression = rootExpression.andExp(xpression);
				}
			}
		}

		return rootExpression;
	}

	/**
	 * The list of the node itself or, for a node made without one such as the invisible root or a
	 * group header, of the first node below it that has one.
	 */
	private static OutputList<?> getOutputList(TreeNode node) {
		if (node instanceof ListViewTreeNode && ((ListViewTreeNode) node).outputList != null) {
			return ((ListViewTreeNode) node).outputList;
		}
		Enumeration<?> children = node.children();
		while (children.hasMoreElements()) {
			OutputList<?> list = getOutputList((TreeNode) children.nextElement());
			if (list != null) {
				return list;
			}
		}
		return null;
	}

	@Override
	public String toString() {
		String toString = super.toString();
		if (cannotBeSelected) {
			// Headers show in upper case with their count, e.g. "Tags" with count 3 becomes "TAGS
			// (3)"; without a count, seven spaces are appended.
			toString = toString.toUpperCase();
			if (count != null) {
				toString = toString + " (" + count + ")";
			} else {
				toString = toString + "       ";
			}
		}
		return toString;
	}
}
