/*
 * Holds one node of an in-memory tree. Each node has an id, a parent id, a name, a sort order and
 * an optional table of extra string attributes, and it links to its parent node and to a Vector of
 * child nodes. The add methods always set the child's parent link, parent id and depth together,
 * and setDepth pushes the new depth down through the whole subtree. A node can be built from a DOM
 * element whose attributes fill these fields, or copied from another node without its links.
 * Session unbinding clears all references through dispose.
 */
package com.hs.frmwk.common.tree;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class TreeNode implements Serializable, HttpSessionBindingListener {
    protected String nodeID;
    protected String parentNodeID;
    /**
     * Default order for nodes built without an element; the element constructor falls back to 1000
     * instead.
     */
    protected int displayOrder = 100;
    protected String nodeName;

    protected int depth = 0;
    protected TreeNode parentNode = null;
    protected Vector children = null;

    protected boolean expanded = false;
    protected boolean isUnknown = true;
    protected boolean isOpen = false;
    /**
     * Becomes true the first time any add method actually inserts a child. No method shown resets
     * it, so it stays true even after the children are removed.
     */
    protected boolean isCheckChildren = false;

    /// 자식이 있는지 여부 true, false
    protected boolean hasChildren = false;

    /// extra infomation table
    protected Hashtable extraInfoTable = null;
    
    public TreeNode() {
        this("", "", "");
    }

    public TreeNode(String nodeID) {
        this(nodeID, "", "");
    }

    public TreeNode(String nodeID, String parentNodeID) {
        this(nodeID, parentNodeID, "");
    }

    public TreeNode(String nodeID, String parentNodeID, String nodeName) {
        this.nodeID = nodeID;
        this.parentNodeID = parentNodeID;
        this.nodeName = nodeName;
    }

    public TreeNode(String nodeID, String parentNodeID, String nodeName, String hasChildren) {
        this.nodeID = nodeID;
        this.parentNodeID = parentNodeID;
        this.nodeName = nodeName;
        this.hasChildren = "Y".equals(hasChildren) ? true : false;
    }

    public TreeNode(
            Element elem) {
        try {
            String id = elem.getAttribute("ID");
            String parentID = elem.getAttribute("PARENTID");
            String name = elem.getAttribute("NAME");
            // A missing DISPORDER attribute reads as "" under DOM rules, and a non-numeric one
            // fails parseInt as well. Either way the caught exception leaves this value at 1000.
            int dispOrder = 1000; // 자식 노드들간의 정렬 순서를 결정하기 위한 속성값
            try {
                dispOrder = Integer.parseInt(elem.getAttribute("DISPORDER"));
                } catch (Exception pe) {
            }

            this.nodeID = id;
            this.parentNodeID = parentID;
            this.nodeName = name;
            this.displayOrder = dispOrder;

            NamedNodeMap attrNodes = elem.getAttributes();
            int attrLen = attrNodes.getLength();
            Node attrNode = null;
            Attr attr = null;
            String attrName = "";
            String attrValue = "";
            // Every attribute except ID, PARENTID and NAME is copied into the extra info table.
            // DISPORDER is therefore kept there as its raw string as well as in displayOrder.
            for (int i = 0; i < attrLen; i++) {
                attrNode = attrNodes.item(i);
                if (attrNode.getNodeType() == Node.ATTRIBUTE_NODE) {
                    attr = (Attr)attrNode;
                    attrName = attr.getName();
                    attrValue = attr.getValue();
                    if (!("ID".equals(attrName)) &&
                        !("PARENTID".equals(attrName)) &&
                        !("NAME".equals(attrName))) {
                        setInfo(attrName, attrValue);
                    }
                }
            }
        } catch (Exception e) {}
    }

    public TreeNode(
            TreeNode otherNode) {
        try {
            this.nodeID = otherNode.nodeID;
            this.parentNodeID = otherNode.parentNodeID;
            this.nodeName = otherNode.nodeName;
            this.displayOrder = otherNode.displayOrder;
            // If the other node has no extra info table, this clone throws and the exception is
            // swallowed. The id, parent id, name and order are already copied by then, and the
            // table stays null. Parent, children and depth are never copied.
            this.extraInfoTable = (Hashtable)otherNode.extraInfoTable.clone();
        } catch (Exception e) {}
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }
    
    public String getNodeID() {
        return this.nodeID;
    }

    public void setParentNodeID(String parentNodeID) {
        this.parentNodeID = parentNodeID;
    }
    
    public String getParentNodeID() {
        return this.parentNodeID;
    }

    public void setNodeName(String nodeName) {
        this.nodeName = nodeName;
    }
    
    public String getNodeName() {
        return this.nodeName;
    }

    public int getDisplayOrder() {
        return this.displayOrder;
    }

    public void setDisplayOrder(int displayOrder) {
        this.displayOrder = displayOrder;
    }

    /**
     * Creates the table lazily on the first put. A null name or value makes Hashtable throw.
     */
    public void setInfo(String name, String value) {
        if (null == this.extraInfoTable) {
            this.extraInfoTable = new Hashtable();
        }
        this.extraInfoTable.put(name, value);
    }
    
    /**
     * Returns null both when the key is absent and when no info was ever set.
     */
    public String getInfo(String name) {
        String value = null;
        if (!(null == this.extraInfoTable)) {
            value = (String)this.extraInfoTable.get(name);
        }
        return value;
    }
    
    /**
     * Keeps the parent id in step with the parent link, so a null parent node throws here.
     */
    public void setParent(TreeNode parentNode) {
        this.parentNode = parentNode;
        this.parentNodeID = parentNode.getNodeID();
    }

    /**
     * Recurses into every descendant. A subtree attached under a node that is itself attached
     * later still ends with correct depths, because the later setDepth call walks all the way
     * down.
     */
    void setDepth(int depth) {
        this.depth = depth;
        int childCount = getChildCount();
        TreeNode child = null;

        for (int i = 0; i < childCount; i++) {
            child = childAt(i);
            child.setDepth(depth + 1);
        }
    }

    public int getDepth() {
        return this.depth;
    }

    public TreeNode getParent() {
        return this.parentNode;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean getExpanded() {
        return this.expanded;
    }

    public void setIsOpen(boolean isOpen) {
        this.isOpen = isOpen;
    }
    
    public boolean getIsOpen() {
        return this.isOpen;
    }

    public void setIsUnknown(boolean isUnknown) {
        this.isUnknown = isUnknown;
    }

    public boolean getIsUnknown() {
        return this.isUnknown;
    }

    public int getChildCount() {
        if (null == this.children) return 0;
        else return this.children.size();
    }

    public int indexOfChild(String childNodeID) {
        if (null == this.children) return -1;
        else {
            int index = -1;
            for (int i = 0; i < this.children.size(); i++) {
                if (childNodeID.equals(((TreeNode)this.children.get(i)).getNodeID())) {
                    index = i;
                    break;
                }
            }
            return index;
        }
    }

    /**
     * Appends at the end. The child's depth is this.depth + 1, for example 0 under the root, then
     * 1 and 2 further down.
     */
    public void addChild(TreeNode child) {
        if (null == this.children) {
            this.children = new Vector();   
        }
        child.setParent(this);
        child.setDepth(this.depth + 1);
        this.children.addElement(child);
        setCheckChildren();
    }

    public void addChildBefore(TreeNode child, TreeNode otherChild) {
        if (null == this.children) {
            this.children = new Vector();
        }
        // Vector.indexOf matches by equals. TreeNode does not override equals in the shown code,
        // so it matches by identity. If otherChild is absent, nothing is inserted and the child's
        // links stay unchanged.
        int index = this.children.indexOf(otherChild);
        if (-1 != index) {
            child.setParent(this);
            child.setDepth(this.depth + 1);
            this.children.add(index, child);
            setCheckChildren();
        }
    }

    public void addChildAfter(TreeNode child, TreeNode otherChild) {
        if (null == this.children) {
            this.children = new Vector();
        }
        // Unlike addChildBefore, an absent otherChild is not rejected: indexOf gives -1, so the
        // child is inserted at position 0.
        int index = this.children.indexOf(otherChild);

        child.setParent(this);
        child.setDepth(this.depth + 1);
        this.children.add(index + 1, child);
        setCheckChildren();
    }

    /**
     * Removes the child from this Vector only; the child's parent link and depth keep their old
     * values.
     */
    public boolean removeChild(TreeNode child) {
        if (!(null == this.children)) return this.children.remove(child);
        else return false;
    }

    public void removeChildAt(int index) {
        // Out-of-range positive indexes are ignored, while a negative index still reaches
        // removeElementAt and throws.
        if (!(null == this.children) && this.children.size() > index) {
            this.children.removeElementAt(index);        
        }
    }

    public void removeAllChildren() {
        if (!(null == this.children)) {
            this.children.removeAllElements();
        }
    }

    public TreeNode childAt(int index) {
        if (!(null == this.children) && this.children.size() > index) {
            return (TreeNode)this.children.elementAt(index);
        }
        else return null;
    }

    public TreeNode firstChild() {
        // Returns null only when no child was ever added. After removeAllChildren the Vector
        // exists but is empty, and firstElement then throws NoSuchElementException. The same holds
        // for lastChild.
        if (!(null == this.children)) {
            return (TreeNode)this.children.firstElement();
        }
        else return null;
    }

    public TreeNode lastChild() {
        if (!(null == this.children)) {
            return (TreeNode)this.children.lastElement();
        }
        else return null;
    }

    public boolean hasNextSibling() {
        if (!(null == this.parentNode)) {
        	// Identity test against the parent's last child; a node with no parent has no
        	// siblings.
        	if (this.parentNode.lastChild() == this) return false;
            else return true;
    }
        else return false; 
	}

    public boolean hasPreviousSibling() {
        if (!(null == this.parentNode)) {
        	if (this.parentNode.firstChild() == this) return false;
            else return true;
        }
        else return false; 
    }

    public TreeNode getNextSibling() {
        TreeNode nextSibling = null;
        if (!(null == this.parentNode)) {
        	int count = this.parentNode.getChildCount() - 1;
            TreeNode temp = null;
        	// Stops before the last index, so the last child and any node not found leave the
        	// result null. For three children, i runs 0 and 1, and a match at 1 returns
        	// childAt(2).
        	for (int i = 0; i != count; i++) {
                temp = this.parentNode.childAt(i);
        		if (temp == this) {
                    nextSibling = this.parentNode.childAt(i + 1);
                    break;
                }
        	}
        }
        return nextSibling;
    }

    public TreeNode getPreviousSibling() {
        TreeNode previousSibling = null;
        if (!(null == this.parentNode)) {
        	int count = this.parentNode.getChildCount();
            TreeNode temp = null;
            // Starts at 1, so the first child yields null. A match at i returns childAt(i - 1).
            for (int i = 1; i != count; i++) {
            	temp = this.parentNode.childAt(i);
        		if (temp == this) {
                    previousSibling = this.parentNode.childAt(i - 1);
                    break;
                }
        	}
        }
        return previousSibling;
    }

    public String toString() {
        return this.nodeID + ", " + this.parentNodeID + ", " + this.nodeName;
    }

    public void valueBound(HttpSessionBindingEvent e) {
    }

    public void valueUnbound(HttpSessionBindingEvent e) {
        dispose();
    }

    /**
     * Drops this node's references but does not dispose the children themselves.
     */
    public void dispose() {
        this.nodeID = null;
        this.parentNodeID = null;
        this.nodeName = null;
        this.parentNode = null;
        this.children = null;
        this.extraInfoTable = null;
    }
	
	public boolean isCheckChildren() {
		return isCheckChildren;
	}
	
	public void setCheckChildren() {
		isCheckChildren = true;
	}
	
	public boolean hasChildren() {
		return this.hasChildren;
	}
}
