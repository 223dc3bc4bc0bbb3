/*
 * Drives requests through LogFilter for servlets and LogWebFilter for WebFlux. The Service is
 * proxied by AspectJProxyFactory so its @Log_decorator methods run inside LogAspect, and the log
 * file is then read to check the BEGIN and END transaction entries. END status is compared against
 * the body's meta code, the content type and the HTTP status. Other tests cover nested decorated
 * calls, exceptions, header-derived fields and per-thread state that must not carry over between
 * requests.
 */
package com.velnenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.http.HttpCookie;
import org.springframework.http.MediaType;
import org.springframework.mock.http.server.reactive.MockServerHttpRequest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.server.MockServerWebExchange;

class RequestTraceTest extends LogTestSupport {

	/** An application's service; Spring AOP wraps its decorated methods with LogAspect. */
	public static class Service {
		@Log_decorator
		public Object answer(Object response){
			return response;
		}

		/** Calls another decorated method, then returns its own response. */
		@Log_decorator
		public Object answerAfter(Service other, Object innerResponse, Object response){
			// other is the proxied service, so this inner call is decorated too; the test checks
			// that its response does not replace the outer one.
			other.answer(innerResponse);
			return response;
		}

		@Log_decorator
		public Object fail(){
			throw new IllegalArgumentException("code is required");
		}

		@Log_decorator
		public HashMap<String,Object> logHeader(){
			// Returns the header map the logger built for the current request, so the test can see
			// it from inside the filter chain.
			return LogSingleton.getLogger().getLogHeader();
		}
	}

	private Service service;

	@BeforeEach
	void initial() throws Exception {
		// Each test re-initialises the singleton with only ENGINE_NAME set.
		LogSingleton.initial(settings("ENGINE_NAME", "test-engine"));
		// The aspect is applied by hand because no Spring context runs here; only calls made on
		// the proxy in service are logged.
		AspectJProxyFactory factory = new AspectJProxyFactory(new Service());
		factory.addAspect(LogAspect.class);
		service = factory.getProxy();
	}

	static Map<String,Object> meta(String code){
		// Builds a body like {meta={response_code=AB0000, response_desc=desc of AB0000}}, the
		// shape the END entries take code and description from.
		return Map.of("meta", Map.of("response_code", code, "response_desc", "desc of " + code));
	}

	/** One Spring MVC request through LogFilter, whose handler returns body. */
	void mvc(MockHttpServletRequest request, Object body, String contentType, int status) throws Exception {
		// The handler makes the decorated call first, then sets content type and status, so all
		// three are in place before the chain returns to the filter.
		new LogFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> {
			service.answer(body);
			res.setContentType(contentType);
			((MockHttpServletResponse) res).setStatus(status);
		});
	}

	/** One Spring MVC request through LogFilter, whose handler throws. */
	void failingMvc(MockHttpServletRequest request){
		// The exception must come out of doFilter, after the filter has had its chance to log it.
		assertThrows(IllegalArgumentException.class, () -> new LogFilter().doFilter(request,
				new MockHttpServletResponse(), (req, res) -> service.fail()));
	}

	List<String> ends() throws Exception {
		// Keeps END entries in the order written, so index i matches the i-th request in the test.
		return written().stream().filter(line -> line.contains("state=\"END\"")).collect(Collectors.toList());
	}

	@Test
	void mvcEndStatusFollowsTheResponse() throws Exception {
		// The four requests are expected to end as follows: AB0000 gives SUCCESS, AB0001 gives
		// FAIL, a JSON meta with no code gives UNKNOWN, and a text/plain 404 gives SUCCESS, so the
		// HTTP status alone does not decide the outcome.
		mvc(new MockHttpServletRequest(), meta("AB0000"), "application/json", 200);
		mvc(new MockHttpServletRequest(), meta("AB0001"), "application/json", 200);
		mvc(new MockHttpServletRequest(), Map.of("meta", Map.of()), "application/json;charset=UTF-8", 200);
		mvc(new MockHttpServletRequest(), "plain text", "text/plain", 404);

		List<String> lines = written();
		String begin = entry(" loglibtrn_log ", "state=\"BEGIN\"");
		// MODULE_NAME joins the proxied target's class and method name with a dot.
		assertTrue(begin.contains("MODULE_NAME=com.velnenia.RequestTraceTest$Service.answer,"), begin);
		List<String> ends = ends();
		assertEquals(4, ends.size());
		assertTrue(lines.indexOf(begin) < lines.indexOf(ends.get(0)));
		for(String part : new String[]{"status=\"SUCCESS\"", "response_code=\"AB0000\"", "response_desc=\"desc of AB0000\"", "used_time=\""})
			assertTrue(ends.get(0).contains(part), ends.get(0));
		assertTrue(ends.get(1).contains("status=\"FAIL\"") && ends.get(1).contains("response_code=\"AB0001\""), ends.get(1));
		assertTrue(ends.get(2).contains("status=\"UNKNOWN\""), ends.get(2));
		assertTrue(ends.get(3).contains("status=\"SUCCESS\""), ends.get(3));
	}

	@Test
	void nestedCallLeavesTheEndToTheOuterResponse() throws Exception {
		new LogFilter().doFilter(new MockHttpServletRequest(), new MockHttpServletResponse(), (req, res) -> {
			// answerAfter calls answer on the same proxy, so two decorated calls nest; the END
			// found must belong to answerAfter and carry OU0000, not the inner IN0001.
			service.answerAfter(service, meta("IN0001"), meta("OU0000"));
			res.setContentType("application/json");
		});

		entry("state=\"END\"", "MODULE_NAME=com.velnenia.RequestTraceTest$Service.answerAfter,",
				"status=\"SUCCESS\"", "response_code=\"OU0000\"");
	}

	@Test
	void mvcFailureLogsTheExceptionAndOneEnd() throws Exception {
		failingMvc(new MockHttpServletRequest());

		entry(" exception_and_stdout_log ", "MODULE_NAME=com.velnenia.RequestTraceTest$Service.fail,",
				"message=\"java.lang.IllegalArgumentException: code is required\"");
		// The exception's own text must also appear as a separate line of its own.
		assertTrue(written().contains("java.lang.IllegalArgumentException: code is required"));
		List<String> ends = ends();
		// A failing request still yields exactly one END, and it carries FAIL.
		assertEquals(1, ends.size());
		assertTrue(ends.get(0).contains("status=\"FAIL\""), ends.get(0));
	}

	@Test
	void nextRequestOnTheThreadStartsEmpty() throws Exception {
		MockHttpServletRequest failing = new MockHttpServletRequest();
		failing.addHeader("log-session-id", "B1");
		// The failing request runs first on the same thread; if its per-request state survived,
		// the good request's BEGIN or END would carry B1 instead of G1.
		failingMvc(failing);
		MockHttpServletRequest good = new MockHttpServletRequest();
		good.addHeader("log-session-id", "G1");
		mvc(good, meta("AB0000"), "application/json", 200);

		entry("state=\"BEGIN\"", "LOG_SESSION_ID_FROM_HEADER=G1,");
		// Index 1 is the good request's END, because the failing request wrote the first.
		String end = ends().get(1);
		assertTrue(end.contains("LOG_SESSION_ID_FROM_HEADER=G1,"), end);
	}

	@Test
	void requestHeadersFillTheEntries() throws Exception {
		// app-meta is a JSON header; its user_id and log_session_id are expected as USER_ID and
		// SESSION_ID.
		String appMeta = "{\"user_id\":\"u1\",\"log_session_id\":\"s1\"}";
		MockHttpServletRequest request = new MockHttpServletRequest();
		request.addHeader("app-meta", appMeta);
		request.addHeader("client_id", "c1");
		request.addHeader("log-session-id", "h1");
		HashMap<String,Object> header = new HashMap<String,Object>();
		new LogFilter().doFilter(request, new MockHttpServletResponse(), (req, res) -> header.putAll(service.logHeader()));

		entry("state=\"BEGIN\"", "USER_ID=u1", "SESSION_ID=s1,", "CLIENT_ID=c1,", "LOG_SESSION_ID_FROM_HEADER=h1,");
		// The logger's header map keeps the three request headers as received and adds
		// referrer-engine set to the engine name.
		assertEquals(Map.of("log-session-id", "h1", "referrer-engine", "test-engine", "client_id", "c1", "app-meta", appMeta), header);
	}

	@Test
	void webFluxWritesEndBeforeCommit() throws Exception {
		// The JSESSIONID cookie is expected as MIDDLEWARE_SESSION_ID in the BEGIN entry.
		MockServerWebExchange exchange = MockServerWebExchange.from(
				MockServerHttpRequest.get("/echo").cookie(new HttpCookie("JSESSIONID", "abc123")));
		new LogWebFilter().filter(exchange, ex -> {
			service.answer(meta("WF0000"));
			ex.getResponse().getHeaders().setContentType(MediaType.APPLICATION_JSON);
			return ex.getResponse().setComplete();
		}).block();

		entry("state=\"BEGIN\"", "MIDDLEWARE_SESSION_ID=abc123,");
		entry("state=\"END\"", "status=\"SUCCESS\"", "response_code=\"WF0000\"");

		// A plain-text response whose handler never set a status.
		new LogWebFilter().filter(MockServerWebExchange.from(MockServerHttpRequest.get("/echo")), ex -> {
			service.answer("plain text");
			ex.getResponse().getHeaders().setContentType(MediaType.TEXT_PLAIN);
			return ex.getResponse().setComplete();
		}).block();
		List<String> ends = ends();
		assertEquals(2, ends.size());
		// This matches the MVC text/plain case: a non-JSON response ends as SUCCESS.
		assertTrue(ends.get(1).contains("status=\"SUCCESS\""), ends.get(1));
	}
}
