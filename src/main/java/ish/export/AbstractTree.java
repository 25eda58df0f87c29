/*
 * Builds a tree by levels. Each tree holds an ordered list of node values and a parallel list of
 * child trees at the same indexes, and it links to its parent tree and parent node. Adding a new
 * node also creates the node's empty child tree and records its hash code in one set held by the
 * root. Because of that, containedInHierarchy checks the whole tree, while contains checks only
 * one level. Iteration yields only this level's nodes.
 */
package ish.export;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

@SuppressWarnings("unchecked")
public class AbstractTree<T> implements Iterable<T> {
	private static final Logger logger = Logger.getLogger(AbstractTree.class);
	private List<AbstractTree<T>> childNodes = new ArrayList<>();
	/**
	 * Only the root's set is used, because child trees delegate upward. It stays null until the
	 * first add, so allHashCodes can return null.
	 */
	private Set<Integer> hashes;
	private List<T> nodes = new ArrayList<>();
	private T parent;
	private AbstractTree<T> parentTree;
	
	public AbstractTree() {
		this(null, null);
	}
	
	public AbstractTree(AbstractTree<T> parentTree, T parent) {
		this.parentTree = parentTree;
		this.parent = parent;
	}
	
	public boolean add(T node) {
		return addChildren(node, null);
	}

	public boolean addAll(Collection<T> nodes) {

		if (nodes != null) {
			int sizeOld = this.size();
			for (T node : nodes) {
				this.addChildren(node, null);
			}
			return sizeOld < this.size();
		}
		return false;
	}
	
	public boolean addChildren(T node, Collection<T> children) {
		if (node != null) {
			int sizeOld = this.size();
			boolean childrenAdded = false;
			int nodeIndex = -1;

			// A duplicate node is not added again; its existing index is used, so any new children
			// merge into its existing child tree.
			if (!this.contains(node)) {
				this.nodes.add(node);
				this.addHash(node.hashCode());
				nodeIndex = this.nodes.size() - 1;
				this.childNodes.add(this.newChildTree(node));
			} else {
				nodeIndex = this.nodes.indexOf(node);
			}

			if (children != null && nodeIndex >= 0) {
				childrenAdded = this.childNodes.get(nodeIndex).addAll(children);
			}
			// True if this level grew or the child tree gained nodes. For example, re-adding an
			// existing A with a new child B returns true through childrenAdded.
			return sizeOld < this.size() || childrenAdded;
		}
		return false;
	}
	
	private boolean addHash(int hashCode) {
		if (this.parentTree() != null) {
			return this.parentTree().addHash(hashCode);
		}
		if (this.hashes == null) {
			this.hashes = new HashSet<>();
		}
		return this.hashes.add(hashCode);		
	}
	
	private List<AbstractTree<T>> allChildren() {
		return this.childNodes;
	}

	
	public Set<Integer> allHashCodes() {
		if (this.parentTree() != null) {
			return this.parentTree().allHashCodes();
		}
		return hashes;
	}
	
	public AbstractTree<T> children(T node) {
		if (node == null) {
			return null;
		}
		int index = this.nodes.indexOf(node);
		if (index >= 0) {
			return this.childNodes.get(index);
		}
		return null;
	}

	public boolean containedInHierarchy(T node) {
		return node != null && this.containsHashCode(node.hashCode());
	}

	public boolean contains(T node) {
		return this.nodes.contains(node);
	}

	private boolean containsHashCode(int hashCode) {
		if (this.parentTree() != null) {
			return this.parentTree().containsHashCode(hashCode);
		}
		return this.hashes != null && this.hashes.contains(hashCode);
	}

	public Iterator<T> iterator() {
		return this.nodes.iterator();
	}

	/**
	 * Subclasses can override this to build child trees of their own type.
	 */
	protected AbstractTree<T> newChildTree(T node) {
		return new AbstractTree<>(this, node);
	}

	public T parent() {
		return this.parent;
	}
	
	public AbstractTree<T> parentTree() {
		return this.parentTree;
	}

	/**
	 * Replaces the child tree of a node already at this level. Hash codes already recorded in the
	 * root set are left unchanged.
	 */
	protected boolean setChildTree(T node, AbstractTree<T> childTree) {
		boolean set = false;
		if (node != null && childTree != null) {
			int index = this.nodes.indexOf(node);
			if (index >= 0) {
				this.childNodes.set(index, childTree);				
				set = true;
			}
		}
		return set;
	}

	public int size() {
		return this.nodes.size();
	}
}
