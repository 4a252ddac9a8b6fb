/*
 * Runs a JDK HttpServer on a free loopback port that records every request as method, URI and body
 * and answers each one with status 200 and the current reply string. Before each test, CLIENT_URL
 * is pointed at the server's /ringACT path, and each test sets reply before calling
 * ImusicGetApiImpl. The tests check that login sends a POST with the password in the body and
 * stores the returned key, that truncated XML gives null and leaves mylist as the same object, and
 * that a "keyerr" reply sets the flag isErrorKey reads.
 */
package com.zenvidor.qjcl;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.zenvidor.qjcl.api.ImusicGetApiImpl;
import com.zenvidor.qjcl.api.entity.RingInfo;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** What the jobs make of the service's replies: a server that answers every request with reply. */
public class ApiTest extends AppHarness {
	private HttpServer service;
	private String reply;
	/**
	 * Filled on the server's thread and read after the call returns; the first entry has the form
	 * "POST /ringACT body".
	 */
	private final List<String> requests = new ArrayList<>();

	@Before
	public void startService() throws Exception {
		// Port 0 lets the system pick a free port, which is read back after start.
		service = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		service.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " "
					+ new String(ex.getRequestBody().readAllBytes(), UTF_8));
			byte[] body = reply.getBytes(UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		service.start();
		// The port is known only once the server has been created, so the URL is set here on every
		// run.
		ImusicGetApiImpl.CLIENT_URL = "http://127.0.0.1:" + service.getAddress().getPort() + "/ringACT";
	}

	@After
	public void stopService() {
		// stop(0) closes the server at once, so the next test starts a fresh one.
		service.stop(0);
	}

	@Test
	public void loginSendsThePasswordInTheBodyNotTheAddress() {
		reply = "loginok|k1";
		// The reply "loginok|k1" makes checkLogin return 1 and leaves "k1" in
		// ImusicGetApiImpl.key.
		assertEquals(1, ImusicGetApiImpl.checkLogin(PHONE, PASSWORD));
		assertEquals("k1", ImusicGetApiImpl.key);
		// The recorded request is the assertion message, so a failure shows what was actually
		// sent.
		assertTrue(requests.get(0), requests.get(0).startsWith("POST /ringACT "));
		assertTrue(requests.get(0).contains("v1=" + PASSWORD));
	}

	@Test
	public void aBrokenReplyIsAFailureAndKeepsTheCachedLibrary() {
		List<RingInfo> library = new ArrayList<>();
		ImusicApplication.mylist = library;
		// An XML reply cut off part way through.
		reply = "<rings><ring><type>1</type>";
		assertNull(ImusicGetApiImpl.getUserLibrary(PHONE));
		// assertSame shows that the failed call left the very same list object in place.
		assertSame(library, ImusicApplication.mylist);
		assertNull(ImusicGetApiImpl.getRings("0"));
		reply = "<pushes><push><id>9</id>";
		assertNull(ImusicGetApiImpl.getPush(0L));
	}

	@Test
	public void aKeyErrorToTheRingsOrPushesIsRecorded() {
		reply = "keyerr";
		assertNull(ImusicGetApiImpl.getRings("0"));
		// isErrorKey clears the flag it reads, so the second check proves that getPush sets it
		// again on its own.
		assertTrue(ImusicApplication.isErrorKey());
		assertNull(ImusicGetApiImpl.getPush(0L));
		assertTrue(ImusicApplication.isErrorKey());
	}
}
