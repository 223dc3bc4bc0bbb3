/*
 * Serves GET /echo: it rejects an empty code, records a VIEW activity through the shared logger,
 * and returns the code and description nested under a "meta" map. The tests read response_code and
 * response_desc from this same nested shape.
 */
package com.velnenia.example;

import java.util.HashMap;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

import com.velnenia.ACTION_TYPE;
import com.velnenia.LogSingleton;
import com.velnenia.Log_decorator;

@RestController
public class EchoController {

	/**
	 * Answers {"meta":{"response_code":code,"response_desc":desc}}. An empty or missing code
	 * throws IllegalArgumentException.
	 */
	@Log_decorator
	@GetMapping("/echo")
	public HashMap<String,Object> echo(@RequestParam(defaultValue = "") String code, @RequestParam(defaultValue = "") String desc){
		// Both parameters default to "", so a missing code and an explicitly empty one both reach
		// this throw.
		if(code.isEmpty())
			throw new IllegalArgumentException("code is required");

		LogSingleton.getLogger().activity(ACTION_TYPE.APPLICATION_ACTIVITY_TYPE.VIEW, "echo", "echo " + code);

		HashMap<String,Object> meta = new HashMap<String,Object>();
		meta.put("response_code", code);
		meta.put("response_desc", desc);
		HashMap<String,Object> response = new HashMap<String,Object>();
		response.put("meta", meta);
		return response;
	}
}
