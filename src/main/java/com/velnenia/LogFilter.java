/*
 * Servlet filter that brackets each request with thread-local logging state: it clears
 * LogLocalStorage, stores a RequestWrapper for LogAspect, runs the chain, then writes the END
 * entry when a decorated method finished without an exception and the response has a content type.
 * Non-JSON and attachment responses are judged by HTTP status; JSON responses by the response code
 * that parseResponse pulls from the method's stored return value.
 */
package com.velnenia;

import java.io.IOException;
import java.util.HashMap;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.annotation.WebFilter;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

@Component
@WebFilter(filterName="httpFilter", urlPatterns="/*", asyncSupported=true)
public class LogFilter implements Filter {
	@Override
	public void init(FilterConfig filterConfig) throws ServletException {
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest httpRequest = (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;		
		
		// A pooled thread may still hold an earlier request that ended without an END entry, so
		// storage starts empty. The request must be stored before the chain runs so the aspect can
		// read its headers.
		LogLocalStorage.removeAll();
		LogLocalStorage.set("request", new RequestWrapper(httpRequest));
		chain.doFilter(request, response);					
		
		// is_exception is null when no decorated method ran on this thread since the clear, and
		// then nothing is logged or cleared here; the next request's removeAll discards the state.
		if(LogLocalStorage.isException()!=null && response.getContentType()!=null){			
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
	            // For example "text/html", or JSON sent with a Content-Disposition header, takes
	            // the status branch, where any status below 500 counts as SUCCESS.
	            if(!response.getContentType().toLowerCase().startsWith("application/json") 
	            		|| httpResponse.getHeader("Content-Disposition")!=null){
					arg.put("status",(httpResponse.getStatus() < 500 ? "SUCCESS" : "FAIL"));		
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
								// A code counts as SUCCESS only if it ends in "0000", e.g. "10000"
								// succeeds and "10001" fails; an empty code means the configured
								// path found nothing.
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
						// Any failure while reading or parsing the stored response is reported as
						// UNKNOWN with its message rather than breaking the request.
						arg.put("status","UNKNOWN");
						arg.put("response_desc", "No Response Code or Invalid Response Code ("+ err.getMessage()+")");
					}		
	            }

	            if(logger!=null)
	            	logger.force_debug("", arg);            	            	            		
	    	}
			
			LogLocalStorage.removeAll();
		}
	}

	@Override
	public void destroy() {
	}
}
