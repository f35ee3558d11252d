/*
 * Builds and holds a tree of TreeNode objects from XML with NODE elements and keeps a hash table
 * from node id to node for direct lookup. The root node with id "0" is created once and is never
 * replaced, except by dispose. Loading clears the tree and rebuilds it, while adding merges in
 * nodes whose ids are not yet known. Both first map all parsed nodes and then attach each one to
 * the node named by its parent id, falling back to the root. The tree can be printed with tab
 * indentation.
 */
package com.hs.frmwk.common.tree;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TreeViewModel implements Serializable, HttpSessionBindingListener {
    public static final String rootTreeNodeID = "0";

    protected TreeNode rootTreeNode = null;
    /**
     * Maps node id to node and must always contain the root under "0". setTVreset and
     * setInputSource put it back right after clearing.
     */
    protected Hashtable lookUpTable = null;

    protected String serverName = "";
    protected String openNodeID = "0";
    protected String serverID = "";

    public TreeViewModel() {
        rootTreeNode = new TreeNode(rootTreeNodeID, "", "FOLDER");
        lookUpTable = new Hashtable();
        lookUpTable.put(rootTreeNodeID, rootTreeNode);
    }

    public TreeNode getRootTreeNode() {
        return rootTreeNode;
    }

    public TreeNode getTreeNode(String nodeID) {
        TreeNode treeNode = (TreeNode)lookUpTable.get(nodeID);
        return treeNode;
    }

    public String getOpenNodeID() {
        return this.openNodeID;
    }
    
    public void setOpenNodeID(String openNodeID) {
        this.openNodeID = openNodeID;
    }

    public String getServerName() {
        return this.serverName;
    }
    
    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getServerID() {
        return this.serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    /**
     * The root node object stays the same, so callers holding it see it emptied rather than
     * replaced.
     */
    public void setTVreset() {
    	rootTreeNode.removeAllChildren();
    	lookUpTable.clear();
    	lookUpTable.put(rootTreeNodeID, rootTreeNode);
        openNodeID = rootTreeNodeID;
        serverID = "";
        serverName = "";
    }

    /**
     * Registers a node for lookup only; it does not attach the node to the tree. A null id or node
     * makes Hashtable throw, and the exception is swallowed.
     */
    public void addLookUp(String id, TreeNode node) {
        try {
            lookUpTable.put(id, node);
        } catch (Exception e) {}
    }

    /*
     * lookUpTable에서 id를 갖는 노드를 제거한다.
     */

    public void removeLookUp(String id) {
        try {
            lookUpTable.remove(id);
        } catch (Exception e) {}
    }

    public void setInputSource(InputSource source) {
        try {
            // The old tree is cleared before parsing, so input that fails to parse leaves only an
            // empty root. Every exception in this method is swallowed silently.
            rootTreeNode.removeAllChildren();

            lookUpTable.clear();
            lookUpTable.put(rootTreeNodeID, rootTreeNode);
            
            DOMParser parser = new DOMParser();
            // do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(source);
            Document document = parser.getDocument();
            Element root = document.getDocumentElement();
            NodeList nodes = root.getElementsByTagName("NODE");
            int nodeLen = nodes.getLength();
            Vector nodeVec = new Vector(nodeLen);
            Element treeNode = null;
            TreeNode tn = null, parent = null;

            // First pass: every NODE element, at any nesting depth and in document order, becomes
            // a node mapped by id. A later duplicate id replaces the earlier one in the table, but
            // both nodes are still attached.
            for (int i = 0; i < nodeLen; i++) {
                treeNode = (Element)nodes.item(i);
                tn = new TreeNode(treeNode);
                lookUpTable.put(tn.getNodeID(), tn);
                nodeVec.addElement(tn);
            }
            
            // Second pass: parents are found only after all nodes are mapped, so a child may
            // appear before its parent in the XML. An unknown or empty parent id attaches the node
            // to the root. A node whose PARENTID is "0" goes under the root as well.
            for (int i = 0; i < nodeLen; i++) {
                tn = (TreeNode)nodeVec.elementAt(i);
                parent = (TreeNode)lookUpTable.get(tn.getParentNodeID());
                if (null == parent) parent = rootTreeNode;
                parent.addChild(tn);
            }
            nodeVec.clear();
            nodeVec = null;
            rootTreeNode.setExpanded(true);
        } catch (Exception e) {}
    }

    public void setAddInputSource(InputSource source) {
        try {
            DOMParser parser = new DOMParser();
            // do not resolve external entities or DTDs
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            parser.parse(source);
            Document document = parser.getDocument();
            Element root = document.getDocumentElement();
            NodeList nodes = root.getElementsByTagName("NODE");
            int nodeLen = nodes.getLength();
            Vector nodeVec = new Vector(nodeLen);
            Element treeNode = null;
            TreeNode tn = null, parent = null;

            for (int i = 0; i < nodeLen; i++) {
                treeNode = (Element)nodes.item(i);
                tn = new TreeNode(treeNode);

                // Ids already in the table are skipped, so existing nodes keep their children and
                // state. A new node may attach under a node loaded earlier.
                if (null == lookUpTable.get(tn.getNodeID())) {
                    lookUpTable.put(tn.getNodeID(), tn);
                    nodeVec.addElement(tn);
                }
            }
                
            // only the newly added nodes are in nodeVec
            for (int i = 0; i < nodeVec.size(); i++) {
                tn = (TreeNode)nodeVec.elementAt(i);
                parent = (TreeNode)lookUpTable.get(tn.getParentNodeID());
                if (null == parent) parent = rootTreeNode;
                parent.addChild(tn);
            }
            nodeVec.clear();
            nodeVec = null;
            rootTreeNode.setExpanded(true);
        } catch (Exception e) {}
    }
    
    public void dump(PrintWriter out) throws IOException {
        dumpTreeNode(out, rootTreeNode);
    }

    public void dumpTreeNode(
            PrintWriter out,
            TreeNode node) throws IOException {
        // Indents with one tab per depth level. The root at depth 0 gets none, and its children
        // get one.
        int depth = node.getDepth();
        for (int i = 0; i != depth; i++) {
            out.print('\t');
        }
        out.println(node.toString());
        int childCount = node.getChildCount();
        for (int i = 0; i != childCount; i++) {
            dumpTreeNode(out, node.childAt(i));
        }
    }

    public void valueBound(HttpSessionBindingEvent e) {
    }

    public void valueUnbound(HttpSessionBindingEvent e) {
    }

    /**
     * Nulls every field, so any later call on this model throws NullPointerException.
     */
    public void dispose() {
        rootTreeNode = null;
        lookUpTable = null;
        serverName = null;
        openNodeID = null;
        serverID = null;
    }
}
