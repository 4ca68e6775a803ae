/*
 * Owns one LogQueue, shared by the LogEnqueuer that fills it and the FileLogger that drains it,
 * and turns every log call into an error-level entry. init opens the queue and starts file output
 * when the config has a context. release stops output and closes the queue. A failed enqueue
 * releases logging and runs init again with the last config. init and release both lock on
 * LogUtils.class.
 */
package com.nortaren.weatherlike.base.log;

import com.nortaren.weatherlike.base.LogUtils;

public abstract class LogManager {
    private static LogConfig config;
    private static LogQueue queue;
    private static LogEnqueuer enqueuer;
    private static FileLogger fileLogger;

    private static boolean enabled;
    private static String[] tags;

    static {
        queue = new LogQueue();
        enqueuer = new LogEnqueuer(queue);
        fileLogger = new FileLogger(queue);
        enabled = false;
        tags = null;
    }

    public static void init(LogConfig newConfig) {
        if (newConfig == null) {
            return;
        }

        // Each init opens a new queue in place of any earlier one. Earlier tags are kept when
        // getTags returns null. A non-null getDirPath replaces DefaultLogAppender's fallback
        // directory.
        synchronized (LogUtils.class){
            config = newConfig;
            String[] newTags = config.getTags();
            if(newTags != null){
                tags = newTags;
            }

            if(config.getContext() == null){
                enabled = false;
            }else{
                FileLogger.LogAppender.DefaultLogAppender.getInstance(newConfig).setLogDir(config.getDirPath());
                enabled = true;

                queue.open();
                enqueuer.start();
                fileLogger.addAppender(newConfig);
            }
        }
    }

    public static void release(){
        synchronized (LogUtils.class){
            enqueuer.stop();
            fileLogger.stop();
            queue.close();

            enabled = false;
            config = null;
            tags = null;
        }
    }

    private static void reinit(){
        LogConfig reConfig = config;
        if(reConfig != null){
            release();
            init(reConfig);
        }
    }

    /**
     * Any failure, such as an interrupt while put waits on a full queue, rebuilds logging from the
     * saved config; with no saved config nothing is rebuilt.
     */
    private static void safeLog(String tag, String message){
        try{
            enqueuer.error(tag, message);
        }catch (Exception e){
            e.printStackTrace();
            reinit();
        }
    }

    public static void log(String prefix, String message){
        safeLog("", format(prefix, message));
    }

    /**
     * A null prefix becomes "default" and null content is left out, so (null, null) gives
     * "[default] ".
     */
    private static String format(String prefix, String content){
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        if(prefix == null){
            builder.append("default");
        }else{
            builder.append(prefix);
        }
        builder.append("] ");
        if(content != null){
            builder.append(content);
        }
        return builder.toString();
    }
}
