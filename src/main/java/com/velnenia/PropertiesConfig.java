package com.velnenia;

import java.util.HashMap;

import org.apache.logging.log4j.Level;
import org.springframework.stereotype.Component;

/**
 * Class PropertiesConfig. Configuration class of the VelneNia application.
 */
@Component
public class PropertiesConfig {

    public static PropertiesConfig propertiesconfig;
    
    private String engine_name;

    private String response_code_path = "meta/response_code";
    private String response_desc_path = "meta/response_desc";

    private Boolean log_to_console = false;
    private Level log_level = Level.ERROR;

    /**
     * Each new instance, the Spring bean included, becomes the one that propertiesconfig refers to.
     */
    public PropertiesConfig(){
        propertiesconfig = this;
    }

    public String GetEngineName(){
        return engine_name;
    }

    public String GetResponseCodePath(){
        return response_code_path;
    }

    public String GetResponseDescPath(){
        return response_desc_path;
    }

    public Boolean GetLogToConsole(){
        return log_to_console;
    }

    public Level GetLogLevel(){
        return log_level;
    }

    /**
     * Method setPropertiesConfig. Methode to assign all properties.
     * @param config (HashMap<String,Object>): Map containing all properties defined.
     * @throws Exception.
     */
    public void setPropertiesConfig(HashMap <String,Object> config) throws Exception{

        // Writes go to the static propertiesconfig, which the constructor points at the newest
        // instance. Keys absent from the map leave the current values or defaults untouched.
        if(config.containsKey("ENGINE_NAME")){
            propertiesconfig.engine_name = (String)config.get("ENGINE_NAME");
        }
        if(config.containsKey("RESPONSE_CODE_PATH")){
            propertiesconfig.response_code_path = (String)config.get("RESPONSE_CODE_PATH");
        }
        if(config.containsKey("RESPONSE_DESC_PATH")){
            propertiesconfig.response_desc_path = (String)config.get("RESPONSE_DESC_PATH");
        }
        if(config.containsKey("LOG_TO_CONSOLE")){
            // Only a value that is the Boolean.TRUE instance enables console logging. Any other
            // value, such as the String "true", sets it to false.
            propertiesconfig.log_to_console = (config.get("LOG_TO_CONSOLE") == Boolean.TRUE);
        }
        if(config.containsKey("LOG_LEVEL")){
            // The value must already be a Level. Any other type throws ClassCastException.
            propertiesconfig.log_level = (Level)config.get("LOG_LEVEL");
        }
    }

    
}
