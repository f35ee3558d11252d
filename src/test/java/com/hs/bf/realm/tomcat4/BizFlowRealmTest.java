package com.hs.bf.realm.tomcat4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.Principal;

import org.junit.Test;

public class BizFlowRealmTest {

	@Test
	public void authenticatesAgainstTheBizFlowServer() {
		// as Tomcat 4 does with <Realm className="..." serverIP="..." serverPort="..."/>
		BizFlowRealm realm = new BizFlowRealm();
		realm.setServerIP("127.0.0.1");
		realm.setServerPort(7201);
		Principal principal = realm.authenticate("kpark", "park");
		assertEquals("kpark", principal.getName());
		assertNull(realm.authenticate("kpark", "wrong"));
		assertNull(realm.authenticate("nobody", "park"));
	}
}
