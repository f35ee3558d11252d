/*
 * Sorts a four-row work item record set with RSGridModel: by a number column, then by two columns,
 * then by a text column alone. getSortedIndex gives the original row positions in sorted order.
 * Here addSortColumn takes the name, the type and then the direction.
 */
package com.hs.bf.web.pagination;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class RSGridModelTest {

	static final String WORKITEMS = "<HWRECORDSET NAME=\"HWWorkitems\" RECORD=\"HWWORKITEM\"><HWRECBODY>"
			+ "<HWWORKITEM><NAME>beta</NAME><PRIORITY>2</PRIORITY></HWWORKITEM>"
			+ "<HWWORKITEM><NAME>Alpha</NAME><PRIORITY>10</PRIORITY></HWWORKITEM>"
			+ "<HWWORKITEM><NAME>gamma</NAME><PRIORITY>2</PRIORITY></HWWORKITEM>"
			+ "<HWWORKITEM><NAME>alpha</NAME><PRIORITY>1</PRIORITY></HWWORKITEM>"
			+ "</HWRECBODY></HWRECORDSET>";

	@Test
	public void sortsByOneAndByTwoColumns() throws Exception {
		RSGridModel model = new RSGridModel(new ByteArrayInputStream(WORKITEMS.getBytes("UTF-8")));
		model.addSortColumn("PRIORITY", "number", "ascending");
		model.sortList();
		// 1, 2, 2, 10: numbers, not text; the two 2s keep their order
		assertArrayEquals(new int[] { 3, 0, 2, 1 }, model.getSortedIndex());

		// The second key breaks the tie between the two 2s by name, descending: gamma (row 2)
		// before beta (row 0).
		model.addSortColumn("NAME", "string", "descending");
		model.sortList();
		assertArrayEquals(new int[] { 3, 2, 0, 1 }, model.getSortedIndex());

		model.removeAllSortColumns();
		// Alpha and alpha compare equal when case is ignored and keep their original order, 1
		// before 3.
		model.addSortColumn("NAME", "string", "ascending");
		model.sortList();
		// text ignores case
		assertArrayEquals(new int[] { 1, 3, 0, 2 }, model.getSortedIndex());
	}
}
