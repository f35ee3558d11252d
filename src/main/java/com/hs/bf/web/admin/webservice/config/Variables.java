/*
 * Keeps an activity's variables in insertion order, which becomes the parameter order of the
 * generated operation. setVariable clears the list before copying the array, and getVariable()
 * returns a new array each call.
 */
package com.hs.bf.web.admin.webservice.config;

import java.util.ArrayList;
import java.util.List;

/**
 * The process variables an operation takes: &lt;variables&gt;&lt;variable .../&gt;...&lt;/variables&gt;
 */
public class Variables {

	private List variable = new ArrayList();

	public void addVariable(Variable value) {
		variable.add(value);
	}

	public Variable getVariable(int index) {
		return (Variable) variable.get(index);
	}

	public Variable[] getVariable() {
		return (Variable[]) variable.toArray(new Variable[variable.size()]);
	}

	public void setVariable(Variable[] values) {
		variable.clear();
		for (int i = 0; i < values.length; i++) {
			variable.add(values[i]);
		}
	}

	public int getVariableCount() {
		return variable.size();
	}
}
