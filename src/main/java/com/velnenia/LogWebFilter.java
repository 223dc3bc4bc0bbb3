/*
 * Reactive counterpart of LogFilter: for each exchange it clears the subscribing thread's
 * LogLocalStorage, stores a RequestWrapper for LogAspect, and registers a beforeCommit hook that
 * writes the END entry just before the response is committed. The END logic follows the same rules
 * as the servlet filter, except that success for non-JSON or attachment responses is any status
 * that is not 5xx.
 */
package com.velnenia;

import java.util.HashMap;

import org.springframework.http.server.reactive.ServerHttpRequest;
import org.springframework.http.server.reactive.ServerHttpResponse;
import org.springframework.stereotype.Component;
import org.springframework.web.server.ServerWebExchange;
import org.springframework.web.server.WebFilter;
import org.springframework.web.server.WebFilterChain;

import reactor.core.publisher.Mono;

@Component
public class LogWebFilter implements WebFilter {
	
	/**
	 * A response is treated as a file download when a Content-Disposition header is present and
	 * non-empty.
	 */
	private Boolean isDownloadFile(ServerHttpResponse res){		
		if(res.getHeaders().getContentDisposition()!=null 
				&& !res.getHeaders().getContentDisposition().toString().equals("")){
			return true;
		}
		return false;		
	}
		
	private Mono<Void> endResponse(ServerHttpResponse res){
		// The check runs in doOnNext of the single context value, so it happens when beforeCommit
		// subscribes and reads the thread-local storage of the thread doing that; then() discards
		// the value.
		return Mono.subscriberContext()
        .doOnNext(ctx -> {
		// Null is_exception means no decorated method ran on this thread since the clear, and
		// nothing is logged or cleared.
		if(LogLocalStorage.isException()!=null && res.getHeaders().getContentType()!=null){			
			if(!LogLocalStorage.isException()){
				// Log END
				TfgLogger logger = LogSingleton.getLogger();	
				double totalTime = LogLocalStorage.getProcessTime();
	            HashMap<String,Object> arg = new HashMap<String,Object>();	            
				arg.put("state","END");
	            arg.put("used_time", String.format("%.6f",totalTime));
	            arg.put("std_out", false);
	            arg.put("method_name",LogLocalStorage.getModuleName());
	            
	            String response_code = "";
	            String response_desc = "";
	            if(!res.getHeaders().getContentType().toString().toLowerCase().startsWith("application/json") 
	            		|| isDownloadFile(res)){
					// Only 5xx statuses count as FAIL. A status not set yet is the default 200.
					arg.put("status",(res.getStatusCode()!=null && res.getStatusCode().is5xxServerError() ? "FAIL" : "SUCCESS"));		
				}
	            else{	 	            	  				   		
					try{						
						Object obj = LogLocalStorage.get("response");
						if(obj!=null){
							try{																
								HashMap<String,String> response_map = LogLocalStorage.parseResponse();
								response_code = response_map.get("response_code");
								response_desc = response_map.get("response_desc");															  
							}catch(Exception e){
								throw e;
							}
																	
							if(!"".equals(response_code)){
								// Same code rule as LogFilter: e.g. "10000" is SUCCESS, "10001"
								// FAIL, and an empty code from parseResponse is UNKNOWN.
								arg.put("status",(response_code.endsWith("0000")?"SUCCESS":"FAIL"));
								arg.put("response_code", response_code);
								arg.put("response_desc", response_desc);
							}
							else{
								arg.put("status","UNKNOWN");
								arg.put("response_desc", "No Response Code or Invalid Response Code");
							}							
						}
						else{
							arg.put("status","UNKNOWN");
							arg.put("response_desc", "No Response Code or Invalid Response Code");
						}						
					}catch(Exception err){
						arg.put("status","UNKNOWN");
						arg.put("response_desc", "No Response Code or Invalid Response Code ("+ err.getMessage()+")");
					}		
	            }

	            if(logger!=null)
	            	logger.force_debug("", arg);            	            	            		
	    	}
			
			LogLocalStorage.removeAll();
		}
        }).then();
	}
	
    @Override
    public Mono<Void> filter(ServerWebExchange serverWebExchange, WebFilterChain webFilterChain) {
    	ServerHttpRequest httpRequest = serverWebExchange.getRequest();    
		// Registered before the chain runs so the hook is in place whenever the handler commits
		// the response.
		serverWebExchange.getResponse().beforeCommit(() -> endResponse(serverWebExchange.getResponse()));
		
		// Stored on the subscribing thread so the aspect can read request headers. That thread may
		// still hold an earlier request, so its storage starts empty.
		LogLocalStorage.removeAll();
		LogLocalStorage.set("request", new RequestWrapper(httpRequest));
				
        // The returned Mono only runs the rest of the chain; the END entry comes from the
        // beforeCommit hook.
        return webFilterChain
        	.filter(serverWebExchange)
            .doOnSuccessOrError((aVoid, throwable) -> {
            });
    }
}
