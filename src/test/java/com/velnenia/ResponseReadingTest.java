/*
 * Checks how the library reads a response when the code and description paths are set to
 * result/msg_code and result/msg_detail. parseResponse is expected to find the values in a map, in
 * an object with public fields, and inside a ResponseEntity. ResponseType.convert is expected to
 * reduce each response to its body and status code.
 */
package com.velnenia;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.http.ResponseEntity;

class ResponseReadingTest extends LogTestSupport {

	/** A response read through its public fields. */
	public static class Reply {
		/**
		 * The test sets msg_code and msg_detail on this object directly, so the configured path
		 * has to be followed through public fields.
		 */
		public BeanTest result = new BeanTest();
	}

	@BeforeEach
	void initial() throws Exception {
		LogSingleton.initial(settings("ENGINE_NAME", "test-engine",
				"RESPONSE_CODE_PATH", "result/msg_code", "RESPONSE_DESC_PATH", "result/msg_detail"));
	}

	HashMap<String,String> parse(Object response) throws Exception {
		// Clearing first stops a previous parse's thread-local response from being read.
		LogLocalStorage.removeAll();
		LogLocalStorage.set("response", response);
		return LogLocalStorage.parseResponse();
	}

	@Test
	void parseResponseFollowsTheConfiguredPath() throws Exception {
		// The map's code has spaces around it yet must parse as RR0000, so the value is expected
		// trimmed.
		HashMap<String,Object> body = new HashMap<String,Object>(Map.of("result", Map.of("msg_code", " RR0000 ", "msg_detail", "read")));
		Reply reply = new Reply();
		reply.result.msg_code = "RR0000";
		reply.result.msg_detail = "read";
		HashMap<String,String> expected = new HashMap<String,String>(Map.of("response_code", "RR0000", "response_desc", "read"));
		assertEquals(expected, parse(body));
		assertEquals(expected, parse(reply));
		assertEquals(expected, parse(ResponseEntity.ok(body)));
		// A code and description missing under the path come back as empty strings, not null or an
		// error.
		assertEquals(Map.of("response_code", "", "response_desc", ""), parse(Map.of("result", Map.of())));
	}

	@Test
	void convertGivesBodyAndStatusCode() throws Exception {
		HashMap<String,Object> body = new HashMap<String,Object>(Map.of("msg_code", "RR0000"));
		// A bare body counts as status 200; a ResponseEntity gives its own status, 201 here.
		assertEquals(Map.of("body", body, "status_code", 200), ResponseType.convert(body));
		assertEquals(Map.of("body", body, "status_code", 201), ResponseType.convert(ResponseEntity.status(201).body(body)));
		assertEquals(Map.of("body", "plain text", "status_code", 200), ResponseType.convert((Object) "plain text"));

		BeanTest bean = new BeanTest();
		bean.msg_code = "RR0001";
		bean.msg_detail = "denied";
		// A plain object becomes a map of its fields.
		assertEquals(Map.of("body", Map.of("msg_code", "RR0001", "msg_detail", "denied"), "status_code", 200), ResponseType.convert(bean));
	}
}
