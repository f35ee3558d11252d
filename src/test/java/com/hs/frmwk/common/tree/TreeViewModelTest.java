package com.hs.frmwk.common.tree;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;

import org.junit.Test;
import org.xml.sax.InputSource;

/** A tree page: the tree built from NODE XML, a branch expanded, the visible nodes drawn with their lines. */
public class TreeViewModelTest {

	/** draws the visible nodes as the tree page does, a vertical line for each ancestor with a next sibling */
	static void draw(TreeNode node, CountVertLine lines, StringBuilder out) {
		for (int i = 0; i < node.getChildCount(); i++) {
			TreeNode child = node.childAt(i);
			// One entry is added per ancestor below the root: a line where that ancestor has a
			// next sibling, a space where it is the last.
			for (TreeNode up = child.getParent(); up.getDepth() > 0; up = up.getParent()) {
				if (up.hasNextSibling()) lines.setVertLine(); else lines.setSpace();
			}
			// Depth-1 nodes get no indent. Each deeper level uses one entry, three characters
			// wide.
			for (int depth = 1; depth < child.getDepth(); depth++) {
				out.append(lines.getElement() ? "|  " : "   ");
			}
			out.append('+').append(child.getNodeName()).append('\n');
			// Only expanded nodes are descended into, so Quality under Plant is not drawn.
			if (child.getExpanded()) draw(child, lines, out);
		}
	}

	@Test
	public void treeIsBuiltExpandedAndWalked() {
		TreeViewModel tree = new TreeViewModel();
		// a child may come before its parent
		tree.setInputSource(new InputSource(new StringReader("<NODES>"
				+ "<NODE ID=\"3\" PARENTID=\"1\" NAME=\"Sales\" DISPORDER=\"2\" MANAGER=\"kpark\"/>"
				+ "<NODE ID=\"1\" PARENTID=\"0\" NAME=\"HQ\" DISPORDER=\"1\"/>"
				+ "<NODE ID=\"2\" PARENTID=\"1\" NAME=\"Finance\"/>"
				+ "<NODE ID=\"4\" PARENTID=\"0\" NAME=\"Plant\"/>"
				+ "<NODE ID=\"5\" PARENTID=\"4\" NAME=\"Quality\"/>"
				+ "<NODE ID=\"7\" PARENTID=\"3\" NAME=\"Export\"/></NODES>")));
		// The root is depth 0 and HQ depth 1, so Sales is 2. Unknown attributes such as MANAGER
		// are kept as info.
		TreeNode sales = tree.getTreeNode("3");
		assertEquals(2, sales.getDepth());
		assertEquals("kpark", sales.getInfo("MANAGER"));
		assertEquals(2, sales.getDisplayOrder());

		tree.getTreeNode("1").setExpanded(true);
		sales.setExpanded(true);
		StringBuilder drawn = new StringBuilder();
		draw(tree.getRootTreeNode(), new CountVertLine(), drawn);
		// Sales is drawn before Finance, which has no DISPORDER.
		assertEquals("+HQ\n|  +Sales\n|  |  +Export\n|  +Finance\n+Plant\n", drawn.toString());

		// nodes read later join their parents once
		tree.setAddInputSource(new InputSource(new StringReader("<NODES>"
				+ "<NODE ID=\"5\" PARENTID=\"4\" NAME=\"Quality\"/><NODE ID=\"6\" PARENTID=\"4\" NAME=\"Maintenance\"/></NODES>")));
		TreeNode plant = tree.getTreeNode("4");
		// Quality is read a second time but not duplicated, so there are two children, not three.
		assertEquals(2, plant.getChildCount());
		assertEquals("Maintenance", plant.lastChild().getNodeName());
		assertEquals(plant, tree.getTreeNode("6").getParent());
	}
}
