package com.hs.bf.web.wih;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import com.hs.bf.web.beans.HWFilter;
import com.hs.bf.web.pagination.PaginationList;
import com.hs.test.PageSession;

public class WorkListHandlerTest {

	@Test
	public void getNextSkipsAnItemAnotherUserHasCheckedOut() throws Exception {
		PageSession jsmith = new PageSession("jsmith", "smith");
		// the work list page keeps its list in the session
		PaginationList workList = new PaginationList();
		workList.setHWSessionFactory(jsmith.factory);
		workList.setSessionInfo(jsmith.info);
		workList.setMethod("getWorkitemsExFile");
		workList.setUseRawFile(true);
		HWFilter filter = new HWFilter();
		filter.setName("HWWORKITEM");
		filter.addFilter("PARTICIPANT", "E", jsmith.userId());
		workList.setFilter(filter);
		workList.getData();
		// The handler reads the list from this session attribute.
		jsmith.session.setAttribute("workList", workList);

		// the page asks for 1001/2, which mlee holds: the handler takes the next one it can check out
		WorkListHandler handler = new WorkListHandler(jsmith.hwSession, jsmith.info, jsmith.session, "");
		// 1001/2 is held by another user, so the handler moves on to 1000/2 and checks it out for
		// this session.
		WorkListWorkItem next = handler.getWorkItem("0000001001", 1001, 2, 2, "F", -1);
		assertEquals(1000, next.getProcessId());
		assertEquals(2, next.getWorkItemSequence());
		assertEquals(jsmith.userId(), next.getCheckOutUserId());
	}
}
