/*
 * Wraps each method annotated with Log_decorator: it takes the engine name and session id from the
 * request headers stored by the filters, builds a fresh TfgLogger, records logger, method name and
 * an exception flag in LogLocalStorage, then writes a BEGIN entry and runs the method. A failure
 * is logged with an END FAIL entry and rethrown; a success leaves the elapsed seconds and return
 * value in storage for LogFilter or LogWebFilter to write END.
 */
package com.velnenia;

import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.springframework.stereotype.Component;

@Component
@Aspect
public class LogAspect {
    @Around("@annotation(com.velnenia.Log_decorator)")
    public Object logExecutionTime(ProceedingJoinPoint joinPoint) throws Throwable {    	    	    	
    	Object[] args = joinPoint.getArgs();
    	TfgLogger logger=null;
    	String log_session_id = "";
    	String local_session_id = UUID.randomUUID().toString();
    	// GetSetting throws when no engine name was configured, so LogSingleton.initial must have
    	// run first.
    	String referrer_engine = (String)LogSingleton.GetSetting("engine_name");
    	    	 
    	RequestWrapper request = LogLocalStorage.getRequest();
		if(request!=null){
			if(request.getHeaders().get("referrer-engine")!=null)
				referrer_engine = request.getHeaders().get("referrer-engine");	
			
			// Without a log-session-id header the call's own UUID becomes the session id; with no
			// stored request at all the session id stays empty.
			if(request.getHeaders().get("log-session-id")==null)
				log_session_id = local_session_id;
			else
				log_session_id = request.getHeaders().get("log-session-id");
		}
		
		logger = LogSingleton.getInstance(referrer_engine, request, log_session_id,local_session_id,null);
		String module_name = String.format("%s.%s",joinPoint.getSignature().getDeclaringTypeName(),joinPoint.getSignature().getName());
		
		// Because set keeps existing keys, an inner decorated call on the same thread leaves the
		// outer call's logger and module name in place; only is_exception is reset to false each
		// time.
		LogLocalStorage.set("logger", logger);
		LogLocalStorage.set("module_name", module_name);
		LogLocalStorage.set("is_exception", false);
		
		HashMap<String,Object> kwargs = new HashMap<String,Object>();
		kwargs.put("std_out", false);
		kwargs.put("state","BEGIN");
		kwargs.put("method_name",module_name);
		
		double totalTime = 0;
		Object proceed = null;
		long startTime = System.nanoTime();
        try {
        	logger.force_debug("", kwargs);
        	proceed = joinPoint.proceed(args);
		} catch (Exception e) {
			// Nanoseconds are truncated to microseconds, then divided by 10^6 to give seconds,
			// e.g. 1,234,567 ns gives 1234 µs and "0.001234".
			totalTime = TimeUnit.NANOSECONDS.toMicros(System.nanoTime()-startTime) / Math.pow(10, 6);
			String message = e.toString();
			HashMap<String,Object> arg = new HashMap<String,Object>();
        	arg.put("method_name", module_name);
            arg.put("std_out", true);
            logger.exception(message, e, arg);
            									
			arg.put("std_out", false);
            arg.put("state","END");
            arg.put("status","FAIL");
            arg.put("used_time", String.format("%.6f",totalTime));
            logger.force_debug(message, arg);
            
            LogLocalStorage.set("is_exception", true);            
            throw e;
		}
        
        // These stored values are read by LogFilter/LogWebFilter to write the END entry once the
        // response is known. An outer decorated call returns after its inner ones, so its values
        // replace theirs.
        totalTime = TimeUnit.NANOSECONDS.toMicros(System.nanoTime()-startTime) / Math.pow(10, 6);
        LogLocalStorage.remove("process_time");
        LogLocalStorage.remove("response");
        LogLocalStorage.set("process_time", totalTime);
        LogLocalStorage.set("response", proceed);
               
        return proceed;
    }   
}
