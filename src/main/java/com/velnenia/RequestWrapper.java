package com.velnenia;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.http.HttpCookie;
import org.springframework.http.server.reactive.ServerHttpRequest;

/**
 * Class RequestWrapper. Cenitralize class to access to any information, required on the process, of its request.
 */
public class RequestWrapper{

    /**
     * All fields are filled once in the constructor. getHeaders() hands out this same map, so
     * changes made by callers are visible to later readers.
     */
    private HashMap<String,String> headers = null;
    private String session_id = "";
    private String remote_addr ="";
    
    /**
     * Constructor RequestWrapper. Implementation form WebMVC HttpServletRequest interface
     * @param request (HttpServletRequest): Request to be checked.
     */
    public RequestWrapper(HttpServletRequest request){
        this.headers = this.getHeaders(request);
        this.session_id = this.getSessionID(request);
        this.remote_addr = this.getRemoteAddr(request);
    }

    /**
     * Constructor RequestWrapper. Implementation from WebFlux ServerHttpRequest interface
     * @param request (ServerHttpRequest): Request to be checked.
     */
    public RequestWrapper(ServerHttpRequest request){
        this.headers = this.getHeaders(request);
        this.session_id = this.getSessionID(request);
        this.remote_addr = this.getRemoteAddr(request);
    }

    /**
     * Private Method getHeaders. Obtain all headers from the WebMVC implementation request and convert them to a HashMap.
     * @param request (HttpServletRequest): Request to be checked.
     * @return (HashMap<String,String>): Object with the key, value for all the headers.
     */
    private HashMap<String,String> getHeaders(HttpServletRequest request){
        HashMap<String,String> headers = new HashMap<String,String>();
        Enumeration<String> names = request.getHeaderNames();
        while(names.hasMoreElements()) {
            String name = names.nextElement();
            String value = request.getHeader(name);
            // For a header sent more than once, getHeader yields only one value, and each name
            // keeps a single entry.
            headers.put(name, value);
        }
        return headers;
    }

    /**
     * Private Method getHeaders. Obtain all headers from the WebFlux implementation request and convert them to a HashMap.
     * @param request (ServerHttpRequest): Request to be checked.
     * @return (HashMap<String,String>): Object with the key, value for all the headers.
     */
    private HashMap<String,String> getHeaders(ServerHttpRequest request){
        HashMap<String,String> headers = new HashMap<String,String>();
        for(Map.Entry<String , List<String>> entry : request.getHeaders().entrySet()){
            // Only the first value of each header is kept. A header with an empty value list would
            // make get(0) throw.
            headers.put(entry.getKey(), entry.getValue().get(0).toString());
        }
        return headers;
    }

    /**
     * Method getHeaders. Return the object containing all the headers fromthe request.
     * @return (HashMap<String,String>): All the headers of the request.
     */
    public HashMap<String,String> getHeaders(){
        return headers;
    }

    /**
     * Private Method getSessionID. Obtain the session id for the WebMVC implementation request.
     * @param request (HttpServletRequest): Request to be checked.
     * @return (String): Session Id if present, empty string in other case.
     */
    private String getSessionID(HttpServletRequest request){
        // getSession() creates a session when none exists, so every request handled here ends up
        // with an id.
        String session_id =  request.getSession().getId();
        if(session_id == null) return "";
        return session_id;
    }

    /**
     * Private Method getSessionID. Obtain the session id for the WebFlux implementation request.
     * @param request (ServerHttpRequest): Request to be checked.
     * @return (String): Session Id if present, empty string in other case.
     */
    private String getSessionID(ServerHttpRequest request){
        HttpCookie session_id = request.getCookies().getFirst("JSESSIONID");
        // Without a JSESSIONID cookie the id stays empty.
        if(session_id == null) return "";
        return session_id.getValue();
    }

    /**
     * Method getSessionID. Return the session id for the request
     * @return (String): Session Id if present, empty string in other case.
     */
    public String getSessionID(){
        return session_id;
    }
    
    /**
     * Private Method getRemoteAddr. Obtain the remote address of the WebMVC implementation request.
     * @param request (HttpServletRequest): Request to be checked.
     * @return (String): Remote address if present, empty string in other case.
     */
    private String getRemoteAddr(HttpServletRequest request){
        String remote_addr = request.getRemoteAddr();
        if(remote_addr == null) return "";
        return remote_addr;
    }

    /**
     * Private Method getRemoteAddr. Obtain the remote address of the WebFlux implementation request.
     * @param request (ServerHttpRequest): Request to be checked.
     * @return (String): Remote address if present, empty string in other case.
     */
    private String getRemoteAddr(ServerHttpRequest request){
        String remote_addr = "";
        try{
            // A null remote address, or any exception along this chain, is swallowed and leaves
            // the address as "".
            remote_addr = request.getRemoteAddress().getAddress().getHostAddress();
        }catch(Exception e){}
        return remote_addr;
    }

    /**
     * Method getRemoteAddr. Return the remote address of the request.
     * @return (String): Remote address if present, empty string in other case.
     */
    public String getRemoteAddr(){
        return remote_addr;
    }
}
