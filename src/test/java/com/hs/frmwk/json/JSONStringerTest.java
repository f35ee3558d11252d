/*
 * Checks that JSONStringer writes nested objects and arrays compactly, with keys in call order,
 * and that toString returns null while an array or object is still open.
 */
package com.hs.frmwk.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class JSONStringerTest {

	@Test
	public void buildsObjectWithArray() {
		JSONStringer stringer = new JSONStringer();
		stringer.object().key("a").value(1).key("b").array().value("x").endArray().endObject();
		assertEquals("{\"a\":1,\"b\":[\"x\"]}", stringer.toString());

		JSONStringer unfinished = new JSONStringer();
		unfinished.array();
		assertNull("unbalanced text gives null", unfinished.toString());
	}
}
