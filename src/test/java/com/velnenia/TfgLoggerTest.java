/*
 * Exercises TfgLogger through LogSingleton after initialising it with only an engine name. It
 * covers which calls are written at each log level, extra args as key=value pairs, entries without
 * session ids, and exception stack traces. It also covers activity fields taken from ACTION_TYPE
 * values and the single per-thread logger that merges args from each getLogger call.
 */
package com.velnenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.velnenia.ACTION_TYPE.APPLICATION_ACTIVITY_TYPE;
import com.velnenia.ACTION_TYPE.DATA_ACCESS_TYPE;
import com.velnenia.LogSingleton.LogLevel;

class TfgLoggerTest extends LogTestSupport {

	@BeforeEach
	void initial() throws Exception {
		LogSingleton.initial(settings("ENGINE_NAME", "test-engine"));
	}

	@Test
	void levelDecidesWhatIsWritten() throws Exception {
		// At ERROR, info, debug and activity calls write nothing, while error and force_debug
		// still write; force_debug goes to loglibtrn_log with LOG_TYPE Log Transaction.
		LogSingleton.SetLogLevel(LogLevel.ERROR);
		TfgLogger logger = LogSingleton.getLogger();
		logger.info("info at error");
		logger.debug("debug at error");
		logger.activity(APPLICATION_ACTIVITY_TYPE.VIEW, "page", "activity at error");
		logger.error("error at error");
		logger.force_debug("forced at error");
		String all = String.join("\n", written());
		assertFalse(all.contains("info at error") || all.contains("debug at error") || all.contains("activity at error"), all);
		entry(" error_log ", "LOG_TYPE=Error", "message=\"error at error\"");
		entry(" loglibtrn_log ", "LOG_TYPE=Log Transaction", "message=\"forced at error\"");

		LogSingleton.SetLogLevel(LogLevel.DEBUG);
		logger.info("info at debug");
		logger.debug("debug at debug");
		logger.activity(APPLICATION_ACTIVITY_TYPE.VIEW, "page", "activity at debug");
		// The extra true tags this info entry info_and_stdout_log instead of info_log.
		logger.info("to the console too", true);
		entry(" info_log ", "LOG_TYPE=Info", "message=\"info at debug\"");
		entry(" debug_log ", "LOG_TYPE=Debug", "message=\"debug at debug\"");
		entry(" activity_log ", "message=\"activity at debug\"");
		entry(" info_and_stdout_log ", "message=\"to the console too\"");
	}

	@Test
	void argsBecomeKeyValuePairs() throws Exception {
		TfgLogger logger = LogSingleton.getLogger(Map.of("app", "billing"));
		// The message arg is appended to the logged text, "paid" plus " twice" giving "paid
		// twice", and method_name fills MODULE_NAME rather than appearing as a pair.
		HashMap<String,Object> args = settings("order", "42", "message", " twice", "method_name", "shop.Cart.pay");
		logger.error("paid", args);
		String line = entry(" error_log ", "order=\"42\"");
		// Args given to getLogger also appear in each entry.
		assertTrue(line.contains(" app=\"billing\""), line);
		assertTrue(line.contains(" message=\"paid twice\""), line);
		assertTrue(line.contains("MODULE_NAME=shop.Cart.pay,"), line);
		assertFalse(line.contains("method_name"), line);
	}

	@Test
	void loggerWithoutSessionIdsStillWrites() throws Exception {
		// Null session values give empty LOG_SESSION_ID and LOG_SESSION_ID_FROM_HEADER fields
		// rather than a failure.
		LogSingleton.getInstance("test-engine", null, null, null, null).error("no ids");
		entry(" error_log ", "LOG_SESSION_ID=,", "LOG_SESSION_ID_FROM_HEADER=,", "message=\"no ids\"");
	}

	@Test
	void exceptionCarriesTheStackTrace() throws Exception {
		LogSingleton.getLogger().exception("failed", new IllegalStateException("disk full"));
		List<String> lines = written();
		int at = lines.indexOf(entry(" exception_log ", "LOG_TYPE=Error", "message=\"failed\""));
		// The exception's toString follows on the next line, with its stack frames after it.
		assertEquals("java.lang.IllegalStateException: disk full", lines.get(at + 1));
		assertTrue(lines.get(at + 2).contains("at com.velnenia.TfgLoggerTest.exceptionCarriesTheStackTrace"), lines.get(at + 2));
	}

	@Test
	void activityTakesItsFieldsFromTheActionType() throws Exception {
		LogSingleton.SetLogLevel(LogLevel.INFO);
		TfgLogger logger = LogSingleton.getLogger();
		// A DATA_ACCESS_TYPE value supplies LOG_TYPE Data Access and ACTION_TYPE RD; the extra
		// argument becomes DE_ACTIVITY_ID.
		logger.activity(DATA_ACCESS_TYPE.READ, "customer", "act-7", "read one");
		// A null object name is written as an empty OBJECT_NAME.
		logger.activity(DATA_ACCESS_TYPE.READ, null, "read nameless");
		// A plain string in place of an action type writes nothing.
		logger.activity("READ", "customer", "not an action type");
		String line = entry(" activity_log ", "message=\"read one\"");
		for(String field : new String[]{"LOG_TYPE=Data Access,", "ACTION_TYPE=RD,", "OBJECT_NAME=customer,", "DE_ACTIVITY_ID=act-7,"})
			assertTrue(line.contains(field), line);
		entry(" activity_log ", "ACTION_TYPE=RD,", "OBJECT_NAME=,", "message=\"read nameless\"");
		assertFalse(String.join("\n", written()).contains("not an action type"));
	}

	@Test
	void threadKeepsOneLoggerAndMergesItsArgs() throws Exception {
		TfgLogger first = LogSingleton.getLogger(Map.of("tenant", "t1"));
		TfgLogger second = LogSingleton.getLogger(Map.of("region", "eu"));
		// Both calls on one thread return the same logger, and the second call's args are added to
		// the first's.
		assertSame(first, second);
		second.error("merged");
		entry(" error_log ", "tenant=\"t1\"", "region=\"eu\"", "message=\"merged\"");
	}
}
