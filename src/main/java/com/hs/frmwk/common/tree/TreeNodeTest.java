/*
 * Prints a tree to standard output for inspection. Each node is shown on its own line with "--"
 * repeated once per level of depth in front of it, and its children follow in Vector order through
 * recursion.
 */
package com.hs.frmwk.common.tree;

/**
 * 트리 결과를 테스트 하기 위해 작성한 클래스
 */
public class TreeNodeTest {
    public static void printTreeNode(TreeNode tn) {
        try {
            StringBuffer sb = new StringBuffer();
            // Depth 2 gives the prefix "----". Any exception is printed and ends the printing of
            // that subtree.
            for (int i = 0; i < tn.getDepth(); i++) {
                sb.append("--");
            }
            System.out.print(sb.toString());
            System.out.println(tn.toString());

            if (tn.getChildCount() > 0) {
                for (int i = 0; i < tn.getChildCount(); i++) {
                    printTreeNode(tn.childAt(i));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
