package com.velnenia;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Class ResponseType. Class containing the method for the convertion forn the diferent types that a response methode can return.
 */
public class ResponseType {
    /**
     * Method convert. Concvert from diferents types of reponses to a unique type.
     * @param response (Object): Response to be parsed.
     * @return (HashMap<String,Object>): Response parsed. 
     */
    public static HashMap<String,Object> convert(Object response) throws Exception{
        if(response instanceof String)
            return convert((String)response);
        HashMap<String,Object> result = new HashMap<String,Object>();
        // A null response throws NullPointerException here.
        Class responseClass = response.getClass();
        Method[] methods = responseClass.getMethods();
        boolean field_search = true;

        // The first method found named get or getBody decides the conversion. Any get method makes
        // the response be cast to HashMap, and other types throw ClassCastException.
        for(Method method : methods){
            if(method.getName() == "get"){
                result.put("body",(HashMap<String,Object>)response);
                result.put("status_code", 200);
                field_search = false;
                break;
            }else if(method.getName() == "getBody"){
                ObjectMapper objectMapper = new ObjectMapper();
                HashMap<String,Object> body = new HashMap<String,Object>();
                // A body that is not a HashMap is turned into text with toString and parsed as
                // JSON, so that text must be a JSON object.
                if (!(method.invoke(response) instanceof HashMap))
                    body = (HashMap<String,Object>)objectMapper.readValue(method.invoke(response).toString(), HashMap.class);
                else
                    body = (HashMap<String,Object>)method.invoke(response);
                
                result.put("body",body);
                try{
                    // getDeclaredMethod finds only methods declared on the response class itself,
                    // not inherited ones. When it is absent or fails, the status defaults to 200.
                    Method methodGetStatus = responseClass.getDeclaredMethod("getStatusCodeValue");
                    result.put("status_code",(Integer)methodGetStatus.invoke(response));
                }catch(Exception e){
                    result.put("status_code",200);
                }
                field_search = false;
                break;
            }
        }
        if(field_search){
            HashMap<String,Object> body  = new HashMap<String,Object>();
            Field[] fields = responseClass.getFields();
            // Only the last path segment names the field. For example, "meta/response_code" gives
            // "response_code".
            String[] response_code_path_list = LogSingleton.GetSetting("response_code_path").toString().split("/");
            String[] response_desc_path_list = LogSingleton.GetSetting("response_desc_path").toString().split("/");

            String response_code = response_code_path_list[response_code_path_list.length -1];
            String response_desc = response_desc_path_list[response_desc_path_list.length -1];

            for(Field field: fields){
                // Only public fields are scanned, and their names are lowercased before matching,
                // so RESPONSE_CODE also matches "response_code".
                if(field.getName().toLowerCase().equals(response_code))
                    body.put(response_code,field.get(response));
                if(field.getName().toLowerCase().equals(response_desc))
                    body.put(response_desc,field.get(response));
            }
            result.put("body",body);
            // Objects read through their fields always report status 200.
            result.put("status_code",200);
        }
        return result;
    }

    /**
     * Private method. Convert a respose of string type to the object usually obtain from the response type.
     * @param response (String): String object to be converted.
     * @return (HashMap<String,Object>): Return the HashMap containing the string desc and status code. 
     */
    private static HashMap<String,Object> convert(String response){
        HashMap<String,Object> result = new HashMap<String,Object>();
        result.put("status_code", 200);
        result.put("body",response);

        return result;
    }

    /**
     * Private method. Convert a response of HashMap object type to the object usually obtain from the response type.
     * @param response (HashMap<String,Object>): Object to be converted.
     * @return (HashMap<String,Object>): Return the HashMap containing the response desc and status code. 
     */
    private static HashMap<String,Object> convert(HashMap<String,Object> response){
        HashMap<String,Object> result = new HashMap<String,Object>();
        result.put("status_code", 200);
        result.put("body",response);

        return result;
    }
}
