/*
 * Before each test, records a byte offset into the shared log file, so written() and entry() see
 * only the lines that test produced. markLogFile also clears the thread-local log storage, so
 * state left by an earlier test on the same thread is not carried over.
 */
package com.velnenia;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;

/**
 * Reads what Log4j, configured by the library's log4j2.xml, wrote to logs/velnenia.log since the
 * test began.
 */
abstract class LogTestSupport {
	private static final Path LOG_FILE = Paths.get("logs", "velnenia.log");
	private long mark;

	@BeforeEach
	void markLogFile() throws IOException {
		LogLocalStorage.removeAll();
		// A missing file counts as offset 0, so everything written later is treated as new.
		mark = Files.exists(LOG_FILE) ? Files.size(LOG_FILE) : 0;
	}

	/**
	 * Reads the arguments as key, value pairs; for example ("a","1","b","2") gives {a=1, b=2}.
	 */
	static HashMap<String,Object> settings(String... keysAndValues){
		HashMap<String,Object> settings = new HashMap<String,Object>();
		for(int i = 0; i < keysAndValues.length; i += 2)
			settings.put(keysAndValues[i], keysAndValues[i + 1]);
		return settings;
	}

	List<String> written() throws IOException {
		byte[] all = Files.readAllBytes(LOG_FILE);
		// Decodes only the bytes after the mark, so lines from earlier tests are skipped.
		String text = new String(all, (int) mark, all.length - (int) mark, StandardCharsets.UTF_8);
		return text.lines().collect(Collectors.toList());
	}

	/** The first line written that holds every part. */
	String entry(String... parts) throws IOException {
		List<String> lines = written();
		return lines.stream().filter(line -> Arrays.stream(parts).allMatch(line::contains)).findFirst()
				.orElseThrow(() -> new AssertionError("no entry with " + Arrays.toString(parts) + " in " + lines));
	}
}
