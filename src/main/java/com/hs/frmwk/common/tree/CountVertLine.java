/*
 * Records one row of tree-drawing marks as a string of "1" (vertical line) and "0" (space) digits.
 * setVertLine and setSpace append marks, and repeated getElement calls read them back from the
 * last digit to the first. setFree empties the row, and unbinding from the session nulls it.
 */
package com.hs.frmwk.common.tree;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

/**
 * count vertical line in tree;
 */
public class CountVertLine implements HttpSessionBindingListener {

    private String draw_stack = "";	// use binary.
    private int count = 0;

    public void setVertLine() {
    	draw_stack += "1";
    	count = draw_stack.length();
    }

    public void setSpace() {
    	draw_stack += "0";
    	count = draw_stack.length();
    }

    public void setFree() {
    	draw_stack = "";
    	count = 0;
    }

    //
    //         0    1    2    3    4
    // draw_stack = 1    0    1    1    0 (binary)
    //             count=5
    //             return false.

    public boolean getElement() {
    	// Every append resets count to the full length, so reading restarts at the newest digit.
    	// With "10110" the first call reads index 4 and returns false, and the fifth call reads
    	// index 0 and empties the string. A further call would parse at index -1.
    	count--;		//\[0], 0,1,2,3,4 <= 5 (count)
	if (1 == Integer.parseInt(draw_stack.substring(count, count+1))) {
	    if(count==0) draw_stack = "";
	    return true; }

	else {
	    if(count==0) draw_stack = "";
	    return false; }
    }

    public void valueBound(HttpSessionBindingEvent e) {
    }

    public void valueUnbound(HttpSessionBindingEvent e) {
        dispose();
    }

    public void dispose() {
        draw_stack=null;
    }
}
