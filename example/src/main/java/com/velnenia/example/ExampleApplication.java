/*
 * Starts the example by initialising the logging library's singleton from a settings map naming
 * the engine and log level. It then boots Spring, whose scan of com.velnenia takes in the
 * library's beans as well as EchoController.
 */
package com.velnenia.example;

import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

import com.velnenia.LogSingleton;
import com.velnenia.PropertiesConfig;

/**
 * Example application of the library: a Spring MVC application (LogFilter), or a WebFlux one
 * (LogWebFilter) with --spring.main.web-application-type=reactive.
 */
@SpringBootApplication(scanBasePackages = "com.velnenia")
public class ExampleApplication {

	public static void main(String[] args) throws Exception {
		HashMap<String,Object> settings = new HashMap<String,Object>();
		settings.put("ENGINE_NAME", "example");
		settings.put("LOG_LEVEL", Level.INFO);
		PropertiesConfig config = new PropertiesConfig();
		config.setPropertiesConfig(settings);
		// Initialisation comes before run so the logger is configured before any request reaches a
		// filter or decorated method.
		LogSingleton.initial(config);

		SpringApplication.run(ExampleApplication.class, args);
	}
}
