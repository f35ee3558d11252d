/*
 * Sets up a throwaway web application directory whose customWorkItemActionHandler.xml maps the
 * CompleteValidation event, reached through "onComplete", to a class validator. A ServletContext
 * proxy resolves getRealPath into that directory. The handler then runs the validator for two
 * seeded processes, one refused and one allowed, and for a method that no event is mapped to.
 */
package com.hs.bf.web.wih;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;

import javax.servlet.ServletContext;

import org.junit.Test;

import com.hs.test.PageSession;

public class CustomWorkItemActionHandlerTest {

	@Test
	public void theActivitysValidatorRefusesOrAllowsCompletion() throws Exception {
		// a web application whose data/wih makes the seeded steps' validator ("none") the customer's amount check
		final File webapp = Files.createTempDirectory("webapp").toFile();
		// The handler finds its configuration through getRealPath, so the file must sit at this
		// relative path under the temp directory.
		File xml = new File(webapp, "data/wih/customWorkItemActionHandler.xml");
		xml.getParentFile().mkdirs();
		Files.write(xml.toPath(), ("<customWorkItemActionHandler><event name=\"CompleteValidation\" invokeMethod=\"onComplete\">"
				+ "<validator name=\"none\" handlerType=\"class\" handlerURI=\"com.hs.bf.web.wih.AmountLimitAction\" timeout=\"5000\"/>"
				+ "</event></customWorkItemActionHandler>").getBytes());
		// The proxy answers only getRealPath, returning the path under the temp directory with a
		// trailing "/". For example, "data/wih" gives "<webapp>/data/wih/". Every other method
		// returns null.
		ServletContext context = (ServletContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { ServletContext.class },
				(proxy, method, args) -> "getRealPath".equals(method.getName()) ? new File(webapp, (String) args[0]).getPath() + "/" : null);

		PageSession jsmith = new PageSession("jsmith", "smith");
		CustomWorkItemActionHandler handler = new CustomWorkItemActionHandler();
		// process 1000 (amount 1200) and 1001 (amount 300) use the "none" validator
		ActionResult refused = handler.invoke(context, jsmith.request(), jsmith.info, "onComplete", 1000, 2, 2, new HashMap());
		// A refusal comes back as an ActionResult with isError set and the validator's message,
		// not as an exception.
		assertTrue(refused.isError());
		assertEquals("Amounts over 1000 need a second approval.", refused.getMessage());
		assertTrue(handler.invoke(context, jsmith.request(), jsmith.info, "onComplete", 1001, 2, 2, new HashMap()).isSuccess());
		// no event on saving
		assertTrue(handler.invoke(context, jsmith.request(), jsmith.info, "onSave", 1000, 2, 2, new HashMap()).isSuccess());
	}
}
