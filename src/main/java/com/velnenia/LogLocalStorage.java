/*
 * Keeps a per-thread map that carries logging state between the filters, LogAspect and callers
 * that ask for a logger: the request wrapper, logger, module name, exception flag, process time
 * and the decorated method's return value. Every accessor goes through init, which creates the map
 * on first use, and removeAll drops it. parseResponse converts the stored return value to JSON and
 * walks slash-separated paths from LogSingleton's settings to extract the response code and
 * description.
 */
package com.velnenia;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class LogLocalStorage {
	public static final ThreadLocal<HashMap<String,Object>> threadLocalValue = new ThreadLocal<>();
	
	private static HashMap<String,Object> init(){
		HashMap<String,Object> localstorage = threadLocalValue.get();
	    if (localstorage == null) {
	    	localstorage = new HashMap<String,Object>();
	    	threadLocalValue.set(localstorage);
	    }
	    	    
	    return localstorage;
	}
	
	// Existing values are kept; only "is_exception" may be overwritten.
	public static void set(String key, Object value){
		HashMap<String,Object> localstorage = init();
		Object v = localstorage.get(key);
		if(v==null || key.equals("is_exception")){
			localstorage.put(key, value);
		}
	}
	
	public static Object get(String key){
		HashMap<String,Object> localstorage = init();
		return localstorage.get(key);
	}
	
	public static void remove(String key){
		HashMap<String,Object> localstorage = init();
		localstorage.remove(key);
	}
	
	public static void removeAll(){
		HashMap<String,Object> localstorage = init();
		localstorage.clear();	
		// Removing the ThreadLocal entry as well means the next init on this thread starts from a
		// new map.
		threadLocalValue.remove();
	}
	
	public static RequestWrapper getRequest(){
		return (RequestWrapper)get("request");
	}
	
	/**
	 * With no stored logger it builds one with a new UUID as both session ids and no request, and
	 * stores it; otherwise it replaces the predefined args on the stored one. GetSetting throws if
	 * no engine name is configured.
	 */
	public static TfgLogger getLogger(Map<String,String> predefinedArgs) throws Exception{
		TfgLogger logger = (TfgLogger)get("logger");
		if(logger==null){
			System.out.println("logger is null");
	    	String referrer_engine = (String)LogSingleton.GetSetting("engine_name");
	    	String log_session_id = UUID.randomUUID().toString();
			logger = LogSingleton.getInstance(referrer_engine, null, log_session_id,log_session_id,predefinedArgs);	
		    set("logger", logger);	
		}
		else{
			System.out.println("found logger");
			logger.setPredefinedArgs(predefinedArgs);
		}	
		return logger;
	}
	
	public static Boolean isException(){
		return (Boolean)get("is_exception");
	}
	
	public static String getException(){
		return (String)get("exception");
	}
	
	public static String getModuleName(){		
		return (String)get("module_name");
	}
	
	public static Double getProcessTime(){
		return (Double)get("process_time");
	}
	
	public static Object getResponse(){
		return get("response");
	}
	
	public static HashMap<String,String> parseResponse() throws Exception {
		HashMap<String,String> output = new HashMap<String,String>();
		output.put("response_code", "");
		output.put("response_desc", "");			
		
		String response_code_path = (String)LogSingleton.GetSetting("response_code_path");				
		String response_desc_path = (String)LogSingleton.GetSetting("response_desc_path");		
		
		Object response = LogLocalStorage.getResponse();			                        			                       
		if(response!=null){
			ObjectMapper mapper = new ObjectMapper();
			try{
				// A value that does not serialise to a JSON object makes the constructor throw;
				// the error is ignored and the original object is kept, so the Map branch is
				// reached only in that case.
				response = new JSONObject(mapper.writeValueAsString(response));
			}catch(Exception e){}
				
			if (response instanceof Map<?, ?>) {
				@SuppressWarnings("unchecked")
				Map<String, Object> map = (Map<String, Object>)response;	                				
				output.put("response_code", getResponsePath(map,response_code_path));
				output.put("response_desc", getResponsePath(map,response_desc_path));		
			} 
			else if (response instanceof JSONObject) {	                				
				JSONObject jsonobject = (JSONObject) response;					
				try{
					// org.json's get throws for a missing key, so a value without headers or body
					// is kept as is; with both present, only the body is parsed.
					if(jsonobject.get("headers")!=null && jsonobject.get("body")!=null){
						// ResponseEntity Object
						jsonobject = new JSONObject(jsonobject.get("body").toString());
					}
				}catch(Exception e){
				
				}
				
				output.put("response_code", getResponsePath(jsonobject,response_code_path));
				output.put("response_desc", getResponsePath(jsonobject,response_desc_path));
			}
		}		                                	                            					                        			                       
        
        return output;		
	}
	
	/**
	 * Walks one segment at a time, descending into nested objects, e.g. "meta/response_code" on
	 * {"meta":{"response_code":" 0000 "}} gives "0000" after trim. A missing key returns "", and a
	 * path ending on an object leaves the result empty.
	 */
	private static String getResponsePath(JSONObject response, String resp_path){
		String result = "";
		String[] path_List = resp_path.split("/");
		JSONObject jsonobject = response;
		
		for(String sub_path : path_List){
			try{
			   Object obj = jsonobject.get(sub_path);				          
			   if(obj instanceof JSONObject){
			      jsonobject = (JSONObject)obj;					  
			   }                    
			   else{
			      result = obj.toString();				  
			   }
			}
			catch(Exception ex){				
			   return "";
			}					       			           
        }
        
		return result.trim();
	}
	
	/**
	 * Map version of the walk: a missing key yields null, whose toString throws and is caught, so
	 * the result is "".
	 */
	private static String getResponsePath(Map<String,Object> response, String resp_path){
		String result = "";
		String[] path_List = resp_path.split("/");
		Map<String,Object> map = response;
		
		for(String sub_path : path_List){
			try{
			   Object obj = map.get(sub_path);				          
			   if(obj instanceof Map<?, ?>){
			      map = (Map<String, Object>)obj;					  
			   }                    
			   else{
			      result = obj.toString();				  
			   }
			}
			catch(Exception ex){				
			   return "";
			}					       			           
        }
        
		return result.trim();
	}
}
