/*
 * Holds process-wide logging configuration in static fields: a settings map with the engine name
 * and response code and description paths, the console flag, the log level and a template of log
 * fields. initial must run before logging; it creates the single LogSingleton, whose constructor
 * resets settings to defaults, copies values from a PropertiesConfig or a map, requires an engine
 * name and fills the template. getInstance builds a new TfgLogger on every call, while getLogger
 * returns the thread's logger from LogLocalStorage, creating one when absent.
 */
package com.velnenia;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.logging.log4j.Level;

public class LogSingleton {    
	/**
	 * These statics are set by the constructor, so until a LogSingleton exists setting and
	 * log_model are null and GetSetting or GetLogModels throw NullPointerException.
	 */
	private static HashMap<String,String> setting;	
    private static Boolean logToConsole = false;
    private static HashMap<String,String> log_model;
        
    public enum LogLevel {
    ALL(Level.ALL),
    INFO(Level.INFO),
    DEBUG(Level.DEBUG),
    ERROR(Level.ERROR);

    public final Level level;
    LogLevel(Level level) { this.level = level; }

    public int intLevel() { return level.intLevel(); }
    }

    /**
     * Order here is ALL, DEBUG, INFO, ERROR, unlike the enum declaration; SetLogLevel accepts only
     * levels in this list and the settings loop tries them in this order.
     */
    public static final List<LogLevel> LogLevels = Arrays.asList(
        LogLevel.ALL,LogLevel.DEBUG,LogLevel.INFO,LogLevel.ERROR        
    );
    
    private static LogSingleton instance;
    private static LogLevel logLevel = LogLevel.ERROR;
        	
    public static TfgLogger getTfgLogger() {    	
    	return getLogger(null);
    }
    
    public static TfgLogger getTfgLogger(Map<String,String> predefinedArgs) {    	
    	return getLogger(predefinedArgs);
    }
    
    public static TfgLogger getLogger() {
    	return getLogger(null);
    }
        
    /**
     * Any exception, such as a missing engine name, is printed and turned into null, so callers
     * must check the result, as the filters do.
     */
    public static TfgLogger getLogger(Map<String,String> predefinedArgs){    	
    	try {
			return LogLocalStorage.getLogger(predefinedArgs);			
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return null;
    }
    
	public static TfgLogger getInstance(String referrer_engine
    		, RequestWrapper request    		
    		, String log_session_id
    		, String local_session_id
    		, Map<String,String> predefinedArgs) throws Exception {    

    	// Only the first call creates the singleton, and with it the default settings; a later
    	// initial then adds to those rather than resetting them.
    	if(instance==null){
    		instance = new LogSingleton();
    	}
    	
    	return new TfgLogger(referrer_engine
			    			, request	
			    			, log_session_id
			    			, local_session_id
			    			, predefinedArgs);
    }
    
    private void get_setting(HashMap<String,Object> map_prop) throws Exception{    	  	
    	if(map_prop!=null){
    		if(map_prop.get("ENGINE_NAME")!=null)
    			setting.put("engine_name", map_prop.get("ENGINE_NAME").toString());

    		if(map_prop.get("RESPONSE_CODE_PATH")!=null)
    			setting.put("response_code_path", map_prop.get("RESPONSE_CODE_PATH").toString());

    		if(map_prop.get("RESPONSE_DESC_PATH")!=null)
    			setting.put("response_desc_path", map_prop.get("RESPONSE_DESC_PATH").toString());
    	}    		    		        		    	    	
    }
    
    /**
     * Each value is copied only when the property is non-null, so an absent one keeps its default
     * or earlier value.
     */
    private void get_setting(PropertiesConfig properties) throws Exception{    	  	
    	if(properties!=null){
    		if(properties.GetEngineName()!=null)
    			setting.put("engine_name", properties.GetEngineName());

    		if(properties.GetResponseCodePath()!=null)
    			setting.put("response_code_path", properties.GetResponseCodePath());

    		if(properties.GetResponseDescPath()!=null)
    			setting.put("response_desc_path", properties.GetResponseDescPath());

    		if(properties.GetLogToConsole()!=null)
    			SetLogToConsole(properties.GetLogToConsole());

    		// A Level that matches no LogLevel leaves the level as it is.
    		for(LogLevel loglevel : LogLevels)
    			if(loglevel.level.equals(properties.GetLogLevel()))
    				SetLogLevel(loglevel);
    	}    		    		        		    	    	
    }
    
    public static void SetLogToConsole(Boolean print_to_console){
    	logToConsole=print_to_console;
    }
    
    public static void SetLogLevel(LogLevel loglevel){
    	if(LogLevels.indexOf(loglevel)>-1){
    		logLevel=loglevel;
    	}    	    	
    }
    
    public static Boolean GetLogToConsole(){
    	return logToConsole;
    }
    
    public static LogLevel GetLogLevel(){
    	return logLevel;
    }
    
    public static void initial(PropertiesConfig properties) throws Exception{    	
    	// initial does not read referrer_engine, request or log_session_id, so these overloads
    	// only choose which source of settings is passed.
    	initial(properties,"",null,"",null);
    }
    
    public static void initial(HashMap<String,Object> properties) throws Exception{    	
    	initial(null,"",null,"",properties);
    }
    
    public static void initial(PropertiesConfig properties
    		, String referrer_engine
    		, HttpServletRequest request    		
    		, String log_session_id
    		, HashMap<String,Object> map_prop) throws Exception {
    	
    	System.out.println("TFG log is initial, your program should see this message only one time");    	    	    	    	
    	if(instance==null){
    		instance = new LogSingleton();
    	}
    	
    	// A PropertiesConfig takes precedence; the map is used only when no PropertiesConfig is
    	// given.
    	if(properties!=null)
    		instance.get_setting(properties);
    	else if (map_prop!=null)
    		instance.get_setting(map_prop);
    	    	
    	// Checked after merging, so an engine name kept from an earlier initial call also
    	// satisfies it.
    	if(setting.get("engine_name")==null)
    		throw new Exception("Setting not found ENGINE_NAME value");
    		    		    	     
    	String ip_address = "";
    	try{
    		// If the host address cannot be resolved, IP_ADDRESS is left empty.
    		ip_address = InetAddress.getLocalHost().getHostAddress();
    	}catch(Exception e){}
    	
    	log_model.put("ENGINE_NAME",setting.get("engine_name"));
    	log_model.put("REFERRER_ENGINE","");
    	log_model.put("IP_ADDRESS",ip_address);
    	log_model.put("SOURCE_IP_ADDRESS","");
    	log_model.put("MIDDLEWARE_SESSION_ID","");
    	log_model.put("LOG_SESSION_ID","");
    	log_model.put("LOG_SESSION_ID_FROM_HEADER","");
    	log_model.put("SESSION_ID","");
    	log_model.put("USER_ID","");
    	log_model.put("CLIENT_ID","");
    	log_model.put("ACTION_TYPE","");
    	log_model.put("OBJECT_NAME","");
    	log_model.put("DE_ACTIVITY_ID","");
    	log_model.put("LOG_TYPE","");
    	log_model.put("MODULE_NAME","");
    	log_model.put("CODE_LINE_NUMBER","");			    	    	
    }
    
    public static Object GetSetting(String key) throws Exception{
    	Object value = setting.get(key);
    	if(value==null)
    		throw new Exception(String.format("Setting [%s] not found",key));
    	
    	return value;    	    	
    }
    
    public static HashMap<String,String> GetLogModels(){
    	// Callers get a shallow copy, so adding or replacing keys in it leaves the shared template
    	// unchanged.
    	return (HashMap<String,String>)log_model.clone();    	    	
    }
            
    private LogSingleton(){    	    	
    	setting = new HashMap<String, String>();
    	// Defaults use the slash-separated form that LogLocalStorage.getResponsePath walks, one
    	// segment per nesting level.
    	setting.put("response_code_path","meta/response_code");
    	setting.put("response_desc_path","meta/response_desc");
                                
		SetLogToConsole(false);
		SetLogLevel(LogLevel.ERROR);
		
		log_model = new HashMap<String,String>();
    }
}
