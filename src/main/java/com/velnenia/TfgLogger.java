package com.velnenia;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.ThreadContext;
import org.json.JSONObject;

/**
 * Request-bound logger. Fields from the request and constructor (session ids, source IP, user and
 * client ids) go to every entry through the Log4j ThreadContext, and the message is a line of
 * key="value" pairs. Each kind of entry has a plain logger and an _and_stdout twin, chosen per
 * call.
 */
public class TfgLogger {
    private RequestWrapper request;
    private String log_session_id;
    private String log_session_id_from_header;
    private String client_id;
    private String user_id;
    private String session_id;
    private String middle_ware_session_id;
    private String source_ip;
    private String referrer_engine;
    private String app_meta;
    private HashMap<String, String> log_model;
    private HashMap<String, String> client_models;

    private final Logger info_log;
    private final Logger debug_log;
    private final Logger error_log;
    private final Logger exception_log;
    private final Logger activity_log;
    private final Logger info_and_stdout_log;
    private final Logger debug_and_stdout_log;
    private final Logger error_and_stdout_log;
    private final Logger exception_and_stdout_log;
    private final Logger activity_and_stdout_log;
    private final Logger loglibtrn_and_stdout_log;
    private final Logger loglibtrn_log;
    private HashMap<String, String> predefinedArgs = new HashMap<>();


    /**
     * Constructor.
     * <br>Create new TfgLogger instance.
     * @param referrer_engine (String) Name of the referrer engine.
     * @param request (RequestWrapper) Instance of request wrapper.
     * @param log_session_id (String) Identification of log session.
     * @param local_session_id (String) Identification of session.
     * @param predefinedArgs (Map[String, String]) Dictionary of predefined arguments to be written into items in log.
     * @throws Exception
     */
    public TfgLogger(String referrer_engine, RequestWrapper request, String log_session_id, String local_session_id, Map<String, String> predefinedArgs) throws Exception {
        this.referrer_engine = referrer_engine;
        this.request = request;
        // LOG_SESSION_ID is filled from local_session_id. The log_session_id argument is kept
        // separately and written as LOG_SESSION_ID_FROM_HEADER.
        this.log_session_id = local_session_id;
        this.log_model = LogSingleton.GetLogModels();
        this.log_session_id_from_header = log_session_id;
        this.app_meta = null;
        this.middle_ware_session_id = "";
        this.source_ip = "";

        // Entries are copied, so later changes to the caller's map do not reach this logger.
        if (predefinedArgs != null){
            for(Map.Entry<String, String> entry: predefinedArgs.entrySet()) {
                this.predefinedArgs.put(entry.getKey(), entry.getValue());
            }
        }
        if (this.request != null){
            this.app_meta = this.request.getHeaders().get("app-meta");
            this.middle_ware_session_id = this.request.getSessionID();
            this.source_ip = this.request.getRemoteAddr();
            if (this.request.getHeaders().get("client_id") != null){
                this.client_id = this.request.getHeaders().get("client_id");
            }
        }
        // Keeps client_id non-null so it can go into the context map.
        if (this.client_id == null){
            this.client_id = "";
        }
        // session_id and user_id start empty and are replaced only when app-meta carries them.
        this.session_id = "";
        this.user_id = "";
        this.client_models = new HashMap<>();

        // app-meta must be a JSON object. org.json throws on text it cannot parse and on getString
        // for a non-string value, and the exception leaves the constructor. session_id comes from
        // the "log_session_id" key of app-meta, not from the log_session_id argument.
        if (this.app_meta != null){
            JSONObject app_meta = new JSONObject(this.app_meta);

            if(app_meta.has("user_id")){
                this.user_id = app_meta.getString("user_id");
            }
            if(app_meta.has("log_session_id")){
                this.session_id = app_meta.getString("log_session_id");
            }
        }
        // Loggers are looked up by name; where each one writes is set in the Log4j configuration.
        this.loglibtrn_log = LogManager.getLogger("loglibtrn_log");
        this.info_log = LogManager.getLogger("info_log");
        this.debug_log = LogManager.getLogger("debug_log");
        this.error_log = LogManager.getLogger("error_log");
        this.exception_log = LogManager.getLogger("exception_log");
        this.activity_log = LogManager.getLogger("activity_log");

        this.loglibtrn_and_stdout_log = LogManager.getLogger("loglibtrn_and_stdout_log");
        this.info_and_stdout_log = LogManager.getLogger("info_and_stdout_log");
        this.debug_and_stdout_log = LogManager.getLogger("debug_and_stdout_log");
        this.error_and_stdout_log = LogManager.getLogger("error_and_stdout_log");
        this.exception_and_stdout_log = LogManager.getLogger("exception_and_stdout_log");
        this.activity_and_stdout_log = LogManager.getLogger("activity_and_stdout_log");
    }

    /**
     * Set predefined arguments instance to current dictionary.
     * @param predefinedArgs (Map[String, String]) Dictionary of predefined arguments to be written into items in log.
     */
    public void setPredefinedArgs(Map<String, String> predefinedArgs){
        // Merges into the existing arguments instead of replacing them. A repeated key takes the
        // new value, keys not passed keep their old value, and null changes nothing.
        if (predefinedArgs != null){
            for(Map.Entry<String, String> entry: predefinedArgs.entrySet()) {
                this.predefinedArgs.put(entry.getKey(), entry.getValue());
            }
        }
    }


    /**
     * Retrieve the stack frame of the first caller outside TfgLogger.
     * @return (StackTraceElement)
     */
    private StackTraceElement caller_stack(){
        // Walks the current thread's stack. The frame for Thread.getStackTrace marks the start,
        // every later TfgLogger frame is skipped, and the first frame from another class is the
        // caller. The class name is matched as a literal, so renaming or moving this class makes
        // the logger's own frames count as the caller.
        StackTraceElement[] stacktraces = Thread.currentThread().getStackTrace();
        boolean doNext = false;

        for (StackTraceElement stacktrace : stacktraces) {
            if (doNext) {
                if(!stacktrace.getClassName().equals("com.velnenia.TfgLogger")){
                    return stacktrace;
                }
            } else {
                doNext = stacktrace.getMethodName().equals("getStackTrace");
            }
        }
        // Reached when no getStackTrace frame is seen or every later frame belongs to TfgLogger.
        // writelog then uses line 0 and an empty module name.
        return null;
    }

    /**
     * Retrieve log session identification.
     * @return (String)
     */
    private String getLogSessionIDFromHeader(){
        // A log-session-id header on the request, read on every call, takes precedence over the
        // value given to the constructor.
        if(this.request != null && this.request.getHeaders().get("log-session-id") != null){
            return this.request.getHeaders().get("log-session-id");
        }
        return this.log_session_id_from_header;
    }

    /**
     * Retrieves the field of the Log Model referenced in HashMap.
     * @return (HashMap[String, Object])
     */
    public HashMap<String, Object> getLogHeader(){
        // Builds a map keyed by the same header names the constructor reads. As a side effect a
        // non-empty client_id is stored in client_models, which every later write copies into its
        // context.
        HashMap<String, Object> output = new HashMap<>();

        output.put("log-session-id", getLogSessionIDFromHeader());
        // referrer-engine comes from ENGINE_NAME in the log model, not from the referrer_engine
        // argument.
        output.put("referrer-engine", this.log_model.get("ENGINE_NAME"));
        if(!"".equals(this.client_id)){
            output.put("client_id", this.client_id);
            this.client_models.put("CLIENT_ID", this.client_id);
        }

        if(this.app_meta!=null){
            output.put("app-meta", this.app_meta);
        }

        return output;
    }

    /**
     * Update parameters of Log Model with renewed ones that are not existing.
     * @param log_model (HashMap[String, String]) Log Model of TfgLogger.
     * @param args (HashMap[String, Object]) Dictionary of arguments.
     * @return (HashMap[String, String])
     */
    private HashMap<String, String> updateLogModel(HashMap<String, String> log_model, HashMap<String, Object> args){
        HashMap<String, String> item = new HashMap<>();
        for(Map.Entry<String, Object> entry: args.entrySet()) {
            String key = entry.getKey();
            // Only keys absent from the log model are kept. Each kept value is turned into a
            // string with toString, so a null value in args throws NullPointerException.
            if (!log_model.containsKey(key)){
                item.put(key, entry.getValue().toString());
            }
        }
        return item;
    }

    /**
     * Generate arguments to be added into message log.
     * @param message (String) Message to be written.
     * @param item (HashMap[String, String]) Dictionary of arguments.
     * @return (String)
     */
    private String genMessageLog(String message, HashMap<String, String> item){
        // Example: predefined {app=a}, item {x=1, message=" ok"} and message "Saved" give `
        // app="a" x="1" message="Saved ok"`. A null message counts as empty. Pairs come from
        // HashMaps, so their order is not fixed, and values are written as they are.
        message = message == null ? "": message.trim();
        StringBuilder msg = new StringBuilder();
        HashMap<String, String> __predefinedArgs = null;
        if (this.predefinedArgs != null){
            __predefinedArgs = (HashMap<String, String>) this.predefinedArgs.clone();

            // Predefined keys are written first. If item carries the same key, its value is used
            // and the key is removed from item, so each key appears once. item is the map passed
            // in and is changed by this.
            __predefinedArgs.forEach((k, v) -> {
                if (item != null && !item.isEmpty() && item.containsKey(k)){
                    msg.append(String.format(" %s=\"%s\"" , k, item.get(k)));
                    item.remove(k);
                } else {
                    msg.append(String.format(" %s=\"%s\"" , k, v));
                }
            });
        }

        boolean is_item_empty = (item == null || item.isEmpty());

        if(!is_item_empty){
            // A "message" key in item is appended straight onto the message text with no
            // separator. It is then removed so it is not printed as a separate pair.
            if (item.containsKey("message")){
                message = message + item.get("message");
                item.remove("message");
            }

            item.forEach((k, v) -> msg.append(String.format(" %s=\"%s\"" , k, v)));

        }
        if (!"".equals(message)){
            msg.append(String.format(" message=\"%s\"", message));
        }

        return msg.toString();
    }

    /**
     * Build the formatted message and the context fields for one log entry.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items.
     * @return (HashMap[String, Object]) Keys "message" and "extra_log".
     */
    private HashMap<String, Object> writelog(String message, HashMap<String, Object> args){
        StackTraceElement caller = caller_stack();
        String methodName = "";
        Integer lineNumber = 0;

        if (caller != null){
            lineNumber = caller.getLineNumber();
        }

        // A method_name in args replaces the caller's class and method as MODULE_NAME. It is
        // removed so it is not printed again among the pairs; the line number still comes from the
        // real caller.
        if (!args.containsKey("method_name")){
            if (caller != null){
                String class_name = "";
                if(caller.getClassName() != null){
                    class_name = String.format("%s.", caller.getClassName());
                }

                methodName = String.format("%s%s", class_name, caller.getMethodName());
            }
        }else{
            methodName = args.get("method_name").toString();
            args.remove("method_name");
        }

        // Keys that already exist in the log model are dropped from the message pairs here, so
        // args cannot override model fields.
        HashMap<String, String> items = updateLogModel(this.log_model, args);
        // Work on a copy so the per-entry fields below never change the shared log model.
        HashMap<String, String> extra_log = (HashMap<String, String>) this.log_model.clone();

        // client_models entries are laid over the model copy. The fixed fields put afterwards win
        // over any key with the same name, CLIENT_ID included.
        if(!this.client_models.isEmpty()){
            this.client_models.forEach((key, value) -> {
                extra_log.put(key, value);
            });
        }

        extra_log.put("CODE_LINE_NUMBER", lineNumber.toString());
        extra_log.put("REFERRER_ENGINE", this.referrer_engine);
        extra_log.put("LOG_SESSION_ID", this.log_session_id);
        extra_log.put("LOG_SESSION_ID_FROM_HEADER", this.log_session_id_from_header);
        extra_log.put("MODULE_NAME", methodName);
        extra_log.put("MIDDLEWARE_SESSION_ID", this.middle_ware_session_id);
        extra_log.put("SOURCE_IP_ADDRESS", this.source_ip);
        extra_log.put("USER_ID", this.user_id);
        extra_log.put("SESSION_ID", this.session_id);
        extra_log.put("CLIENT_ID", this.client_id);

        String msg = genMessageLog(message, items);

        HashMap<String, Object> result = new HashMap<>();
        result.put("message", msg);
        result.put("extra_log", extra_log);

        return result;

    }

    /**
     * Update log instance with provided contexts and write messages according to Info, Debug, Error, or Fatal levels.
     * @param log (Logger)
     * @param level (String) Enum of log levels: Info, Debug, Error, and Fatal.
     * @param message (String) The message to be written.
     * @param contexts (HashMap[String, String]) Dictionary to be added into the log context for this write.
     */
    private void update_log_context_and_write(Logger log, String level, String message, HashMap<String, String> contexts){
        update_log_context_and_write(log, level, message, contexts, null);
    }

    /**
     * Update log instance with provided contexts and write messages according to Info, Debug, Error, or Fatal levels.
     * @param log (Logger)
     * @param level (String) Enum of log levels: Info, Debug, Error, and Fatal.
     * @param message (String) The message to be written.
     * @param contexts (HashMap[String, String]) Dictionary to be added into the log context for this write.
     * @param e (Throwable) Exception.
     */
    private void update_log_context_and_write(Logger log, String level, String message, HashMap<String, String> contexts, Throwable e){
        // Context values go into ThreadContext before the call, so layouts reading the thread
        // context see them for this one event. A null value is written as empty.
        if (!contexts.isEmpty()){
            contexts.forEach((key, value) ->
                    ThreadContext.put(key, value == null ? "" : value)
            );
        }
        // Only "fatal" passes the throwable on. Any level string not listed is written as info.
        switch (level){
            case "info":
                log.info(message);
                break;
            case "debug":
                log.debug(message);
                break;
            case "error":
                log.error(message);
                break;
            case "fatal":
                log.fatal(message, e);
                break;
            default:
                log.info(message);
        }

        // clearAll empties the whole ThreadContext map of this thread, not just the keys put
        // above. Context set elsewhere on the same thread is gone after each write.
        ThreadContext.clearAll();
    }

    /**
     * Write log messages on INFO level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     */
    public void info(String message){
        info(message, (Boolean) null);
    }

    /**
     * Write log messages on INFO level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void info(String message, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        info(message, std_out, args);
    }

    /**
     * Write log messages on INFO level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void info(String message, Boolean std_out, HashMap<String, Object> args){
        // This puts std_out into the caller's own map. args must not be null.
        args.put("std_out", std_out);
        info(message, args);
    }

    /**
     * Write log messages on INFO level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void info(String message, HashMap<String, Object> args){
        // If the configured level cannot be read, ALL is used and every entry passes the check
        // below.
        int intLevel = Level.ALL.intLevel();
        try{
            intLevel = LogSingleton.GetLogLevel().intLevel();
        }catch (Exception ignored){ }
        // Log4j intLevel grows with verbosity (ERROR 200, INFO 400, DEBUG 500), so this passes
        // when the configured level is INFO or more verbose. With WARN (300) the entry is dropped;
        // with DEBUG (500) it is written.
        if(intLevel >= Level.INFO.intLevel()){
            // Work on a copy so removing control keys leaves the caller's map as it was.
            HashMap<String, Object> _args = (HashMap<String, Object>) args.clone();
            Boolean std_out = (Boolean) _args.get("std_out");
            // A null flag falls back to the console setting of LogSingleton. If reading that
            // throws, the entry goes to the logger without stdout.
            if(std_out == null){
                try{
                    std_out = LogSingleton.GetLogToConsole().booleanValue();
                } catch (Exception e){
                    std_out = false;
                }
            }
            // std_out is a control key and is removed so it never shows among the message pairs.
            _args.remove("std_out");
            HashMap<String, Object> result = writelog(message, _args);
            HashMap<String, String> extra_log = (HashMap<String, String>) result.get("extra_log");
            extra_log.put("LOG_TYPE", "Info");

            if (std_out){
                update_log_context_and_write(this.info_and_stdout_log, "info", result.get("message").toString(), extra_log);
            } else {
                update_log_context_and_write(this.info_log, "info", result.get("message").toString(), extra_log);
            }
        }
    }

    /**
     * Write log messages on DEBUG level with NONE of enabling condition.
     * <br>(This method is intended to make use in testing ONLY)
     * @param message (String) Body of message.
     */
    public void force_debug(String message){
        force_debug(message, (Boolean) null);
    }

    /**
     * Write log messages on DEBUG level with NONE of enabling condition.
     * <br>(This method is intended to make use in testing ONLY)
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void force_debug(String message, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        force_debug(message, std_out, args);
    }

    /**
     * Write log messages on DEBUG level with NONE of enabling condition.
     * <br>(This method is intended to make use in testing ONLY)
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void force_debug(String message, Boolean std_out, HashMap<String, Object> args){
        args.put("std_out", std_out);
        force_debug(message, args);
    }

    /**
     * Write log messages on DEBUG level with NONE of enabling condition.
     * <br>(This method is intended to make use in testing ONLY)
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void force_debug(String message, HashMap<String, Object> args){
        // There is no level check here, so the entry is written whatever level is configured. It
        // goes to the loglibtrn loggers at error level with LOG_TYPE "Log Transaction".
        HashMap<String, Object> _args = (HashMap<String, Object>) args.clone();
        Boolean std_out = (Boolean) _args.get("std_out");
        if(std_out == null){
            try{
                std_out = LogSingleton.GetLogToConsole().booleanValue();
            } catch (Exception e){
                std_out = false;
            }
        }
        _args.remove("std_out");

        HashMap<String, Object> result = writelog(message, _args);
        HashMap<String, String> extra_log = (HashMap<String, String>) result.get("extra_log");
        extra_log.put("LOG_TYPE", "Log Transaction");

        if(std_out){
            update_log_context_and_write(this.loglibtrn_and_stdout_log, "error", result.get("message").toString(), extra_log);
        }else{
            update_log_context_and_write(this.loglibtrn_log, "error", result.get("message").toString(), extra_log);
        }
    }

    /**
     * Write log messages on DEBUG level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     */
    public void debug(String message){
        debug(message, (Boolean) null);
    }

    /**
     * Write log messages on DEBUG level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void debug(String message, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        debug(message, std_out, args);
    }

    /**
     * Write log messages on DEBUG level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void debug(String message, Boolean std_out, HashMap<String, Object> args){
        args.put("std_out", std_out);
        debug(message, args);
    }

    /**
     * Write log messages on DEBUG level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void debug(String message, HashMap<String, Object> args){
        int intLevel = Level.ALL.intLevel();
        try{
            intLevel = LogSingleton.GetLogLevel().intLevel();
        }catch (Exception ignored){ }
        // Passes only when the configured level is DEBUG (500) or more verbose; at INFO (400)
        // debug entries are dropped.
        if(intLevel >= Level.DEBUG.intLevel()){
            HashMap<String, Object> _args = (HashMap<String, Object>) args.clone();
            Boolean std_out = (Boolean) _args.get("std_out");
            if(std_out == null){
                try{
                    std_out = LogSingleton.GetLogToConsole().booleanValue();
                } catch (Exception e){
                    std_out = false;
                }
            }
            _args.remove("std_out");
            HashMap<String, Object> result = writelog(message, _args);
            HashMap<String, String> extra_log = (HashMap<String, String>) result.get("extra_log");
            extra_log.put("LOG_TYPE", "Debug");

            if(std_out){
                update_log_context_and_write(this.debug_and_stdout_log, "debug", result.get("message").toString(), extra_log);
            }else{
                update_log_context_and_write(this.debug_log, "debug", result.get("message").toString(), extra_log);
            }
        }

    }

    /**
     * Write error log messages on ERROR level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     */
    public void error(String message){
        error(message, (Boolean) null);
    }

    /**
     * Write error log messages on ERROR level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void error(String message, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        error(message, std_out, args);
    }

    /**
     * Write error log messages on ERROR level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void error(String message, Boolean std_out, HashMap<String, Object> args){
        args.put("std_out", std_out);
        error(message, args);
    }

    /**
     * Write log messages on ERROR level. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void error(String message, HashMap<String, Object> args){
        int intLevel = Level.ALL.intLevel();
        try{
            intLevel = LogSingleton.GetLogLevel().intLevel();
        }catch (Exception ignored){ }
        // Passes for every configured level from ERROR (200) upward; only FATAL and OFF drop it.
        if(intLevel >= Level.ERROR.intLevel()){
            HashMap<String, Object> _args = (HashMap<String, Object>) args.clone();
            Boolean std_out = (Boolean) _args.get("std_out");
            if(std_out == null){
                try{
                    std_out = LogSingleton.GetLogToConsole().booleanValue();
                } catch (Exception e){
                    std_out = false;
                }
            }
            _args.remove("std_out");
            HashMap<String, Object> result = writelog(message, _args);
            HashMap<String, String> extra_log = (HashMap<String, String>) result.get("extra_log");
            extra_log.put("LOG_TYPE", "Error");

            if(std_out){
                update_log_context_and_write(this.error_and_stdout_log, "error", result.get("message").toString(), extra_log);
            }else{
                update_log_context_and_write(this.error_log, "error", result.get("message").toString(), extra_log);
            }
        }
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     */
    public void exception(String message){
        exception(message, null, (Boolean) null);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param e (Throwable) Exception instance.
     */
    public void exception(String message, Throwable e){
        exception(message, e, (Boolean) null);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void exception(String message, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        exception(message, null, std_out, args);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param e (Throwable) Exception instance.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void exception(String message, Throwable e, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        exception(message, e, std_out, args);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void exception(String message, HashMap<String, Object> args){
        exception(message, (Throwable) null, (Boolean) null, args);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void exception(String message, Boolean std_out, HashMap<String, Object> args){
        args.put("std_out", std_out);
        // Calls the three-argument form directly, since std_out is already in args.
        exception(message, (Throwable) null, args);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param e (Throwable) Exception instance.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void exception(String message, Throwable e, Boolean std_out, HashMap<String, Object> args){
        args.put("std_out", std_out);
        exception(message, e, args);
    }

    /**
     * Write exception log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param message (String) Body of message.
     * @param e (Throwable) Exception instance.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void exception(String message, Throwable e, HashMap<String, Object> args){
        int intLevel = Level.ALL.intLevel();
        try{
            intLevel = LogSingleton.GetLogLevel().intLevel();
        }catch (Exception ignored){ }
        // Gated at ERROR like error(), but written at fatal with the throwable; LOG_TYPE is still
        // "Error".
        if(intLevel >= Level.ERROR.intLevel()){
            HashMap<String, Object> _args = (HashMap<String, Object>) args.clone();
            Boolean std_out = (Boolean) _args.get("std_out");
            if(std_out == null){
                try{
                    std_out = LogSingleton.GetLogToConsole().booleanValue();
                } catch (Exception ignored){
                    std_out = false;
                }
            }
            _args.remove("std_out");
            HashMap<String, Object> result = writelog(message, _args);
            HashMap<String, String> extra_log = (HashMap<String, String>) result.get("extra_log");
            extra_log.put("LOG_TYPE", "Error");

            if(std_out){
                update_log_context_and_write(this.exception_and_stdout_log, "fatal", result.get("message").toString(), extra_log, e);
            }else{
                update_log_context_and_write(this.exception_log, "fatal", result.get("message").toString(), extra_log, e);
            }
        }
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Object) Action type (only Enum object is accepted).
     * @param objectName (String) Body of object name.
     * @param message (String) Body of message.
     */
    public void activity(Object actionType, String objectName, String message){
        // The overloads without an activity id pass "" so no de_activity_id is added.
        activity(actionType, objectName, "", message, (Boolean) null);
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void activity(Object actionType, String objectName, String message, Boolean std_out){
        activity(actionType, objectName, "", message, std_out);
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void activity(Object actionType, String objectName, String message, Boolean std_out, HashMap<String, Object> args){
        activity(actionType, objectName, "", message, std_out, args);
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param deActivityID (String) De Activity ID.
     * @param message (String) Body of message.
     */
    public void activity(Object actionType, String objectName, String deActivityID, String message){
        activity(actionType, objectName, deActivityID, message, (Boolean) null);
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param deActivityID (String) De Activity ID.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void activity(Object actionType, String objectName, String deActivityID, String message, HashMap<String, Object> args){
        activity(actionType, objectName, deActivityID, message, (Boolean) null, args);
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param deActivityID (String) De Activity ID.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     */
    public void activity(Object actionType, String objectName, String deActivityID, String message, Boolean std_out){
        HashMap<String, Object> args = new HashMap<>();
        activity(actionType, objectName, deActivityID, message, std_out, args);
    }

    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param deActivityID (String) De Activity ID.
     * @param message (String) Body of message.
     * @param std_out (Boolean) Enable to print message into console.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void activity(Object actionType, String objectName, String deActivityID, String message, Boolean std_out, HashMap<String, Object> args){
        args.put("std_out", std_out);
        // The activity id travels through args and is taken out again below, so it lands in
        // DE_ACTIVITY_ID rather than among the message pairs.
        if (!"".equals(deActivityID)){
            args.put("de_activity_id", deActivityID);
        }
        activity(actionType, objectName, message, args);
    }


    /**
     * Write activity log messages. By default,
     * if std_out is not enabled, the messages will be written into log file defined in config of VelneNia.
     * @param actionType (Enum) Action type.
     * @param objectName (String) Body of object name.
     * @param message (String) Body of message.
     * @param args (HashMap[String, Object]) Set of additional items to be written into payload field of log.
     */
    public void activity(Object actionType, String objectName, String message, HashMap<String, Object> args){
        int intLevel = Level.ALL.intLevel();
        try{
            intLevel = LogSingleton.GetLogLevel().intLevel();
        }catch (Exception ignored){ }
        if(intLevel >= Level.INFO.intLevel()){
            HashMap<String, Object> _args = (HashMap<String, Object>) args.clone();

            // A null objectName only prints a stack trace to standard error; the entry is still
            // written, with an empty OBJECT_NAME.
            if (objectName != null){
                objectName = objectName.trim();
            } else{
                objectName = "";
                try{
                    throw(new Exception("Object name is required"));
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // Only action types whose class name is listed by ACTION_TYPE.items() are written; any
            // other type is dropped without notice. actionType must not be null, since its class
            // is read here.
            if(ACTION_TYPE.items().contains(actionType.getClass().getName())){

                Boolean std_out = (Boolean) _args.get("std_out");
                if(std_out == null){
                    try{
                        std_out = LogSingleton.GetLogToConsole().booleanValue();
                    } catch (Exception e){
                        std_out = false;
                    }
                }
                _args.remove("std_out");
                String de_activity_id = "";
                if (_args.get("de_activity_id") !=null){
                    de_activity_id = _args.get("de_activity_id").toString();
                    _args.remove("de_activity_id");
                }

                HashMap<String, Object> result = writelog(message, _args);
                HashMap<String, String> extra_log = (HashMap<String, String>) result.get("extra_log");
                extra_log.put("LOG_TYPE", ACTION_TYPE.getName(actionType.getClass()));
                extra_log.put("ACTION_TYPE", ACTION_TYPE.item(actionType.getClass(), actionType.toString()));
                extra_log.put("OBJECT_NAME", objectName);
                extra_log.put("DE_ACTIVITY_ID", de_activity_id);

                if (std_out){
                    update_log_context_and_write(this.activity_and_stdout_log, "info", result.get("message").toString(), extra_log);
                } else {
                    update_log_context_and_write(this.activity_log, "info", result.get("message").toString(), extra_log);
                }
            }
        }
    }

}
