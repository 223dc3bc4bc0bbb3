/*
 * Checks that LogSingleton.initial accepts a plain settings map. ENGINE_NAME is required, the
 * other keys are read back through GetSetting by lower-case name, unknown names throw, and the
 * engine name then appears in written entries.
 */
package com.velnenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.HashMap;

import org.junit.jupiter.api.Test;

class SettingsTest extends LogTestSupport {

	@Test
	void initialTakesItsSettingsFromAMap() throws Exception {
		HashMap<String,Object> settings = settings("RESPONSE_CODE_PATH", "data/code");
		// Without ENGINE_NAME the call throws, even though another setting is present.
		Exception missing = assertThrows(Exception.class, () -> LogSingleton.initial(settings));
		assertEquals("Setting not found ENGINE_NAME value", missing.getMessage());

		settings.putAll(settings("ENGINE_NAME", "orders", "RESPONSE_DESC_PATH", "data/desc"));
		LogSingleton.initial(settings);
		// GetSetting is given the lower-case form of an upper-case key.
		assertEquals("orders", LogSingleton.GetSetting("engine_name"));
		assertEquals("data/code", LogSingleton.GetSetting("response_code_path"));
		assertEquals("data/desc", LogSingleton.GetSetting("response_desc_path"));
		Exception unknown = assertThrows(Exception.class, () -> LogSingleton.GetSetting("colour"));
		assertEquals("Setting [colour] not found", unknown.getMessage());

		LogSingleton.getLogger().error("x");
		entry(" error_log ", "ENGINE_NAME=orders,", "message=\"x\"");
	}
}
