/*
 * Checks that a PropertiesConfig built from a settings map sets the engine name, DEBUG level and
 * console flag on LogSingleton. It also checks that a debug line then carries those values.
 */
package com.velnenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.junit.jupiter.api.Test;

class PropertiesConfigTest extends LogTestSupport {

	@Test
	void propertiesConfigSetsEngineLevelAndConsole() throws Exception {
		HashMap<String,Object> settings = settings("ENGINE_NAME", "eng");
		settings.put("LOG_LEVEL", Level.DEBUG);
		settings.put("LOG_TO_CONSOLE", true);
		PropertiesConfig config = new PropertiesConfig();
		config.setPropertiesConfig(settings);
		LogSingleton.initial(config);

		assertEquals(LogSingleton.LogLevel.DEBUG, LogSingleton.GetLogLevel());
		assertTrue(LogSingleton.GetLogToConsole());
		LogSingleton.getLogger().debug("configured");
		// With LOG_TO_CONSOLE true, the debug entry is tagged debug_and_stdout_log rather than
		// debug_log.
		entry(" debug_and_stdout_log ", "ENGINE_NAME=eng,", "LOG_TYPE=Debug", "message=\"configured\"");
	}
}
