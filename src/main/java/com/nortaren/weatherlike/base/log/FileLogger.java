/*
 * Writes queued log entries to log files on a background thread. LogManager calls addAppender,
 * which registers the single DefaultLogAppender in the static appenders list and starts
 * LoggerThread. That thread takes entries from the shared LogQueue into buffer and calls
 * flushBuffer each time five have gathered. flushBuffer writes each entry to every appender under
 * the appenders lock, opening and closing the file around each line, so the file appender picks or
 * rotates its file before every entry. stop writes the partial batch, closes and drops the
 * appenders and interrupts the thread.
 */
package com.nortaren.weatherlike.base.log;

import android.text.TextUtils;

import com.nortaren.weatherlike.core.App;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FileLogger {
    /**
     * Entries reach disk in full batches. Up to 4 entries wait in memory until the fifth arrives
     * or stop writes them.
     */
    private static final int bufferSize = 5;
    /**
     * Filled by LoggerThread; between batches bufferCount stays from 0 to 4, because reaching 5
     * triggers a flush and a reset to 0.
     */
    private final LogEntry[] buffer = new LogEntry[bufferSize];
    private int bufferCount = 0;
    /**
     * Null until addAppender; stop sets it back to null so a later addAppender builds a fresh
     * thread, since a Thread cannot be started twice.
     */
    private LoggerThread loggerThread = null;
    private LogQueue queue;
    /**
     * Static, so every FileLogger shares the same appenders and the same lock.
     */
    private final static ArrayList<LogAppender> appenders = new ArrayList<>();
    private static SimpleDateFormat dateFormat = null;

    static {
        // If building the formatter with the Chinese locale throws, the default locale is used
        // with the same pattern.
        try {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
        }catch (Exception e){
            e.printStackTrace();
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }catch (Error e){
            dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        }
    }

    public FileLogger(LogQueue logQueue){
        this.queue = logQueue;
    }

    public void addAppender(LogConfig config){
        synchronized (appenders){
            registerAppender(LogAppender.DefaultLogAppender.getInstance(config));
            // isAlive stops a second start of a running thread. A thread that has already ended
            // also reports not alive, and its start throws IllegalThreadStateException, which the
            // catch ignores.
            if(loggerThread == null){
                loggerThread = new LoggerThread();
            }
            try{
                if(!loggerThread.isAlive()){
                    loggerThread.start();
                }
            }catch (IllegalThreadStateException e){
            }

        }
    }

    /**
     * Takes the appenders lock, so it waits for any flush in progress to finish.
     */
    public void stop(){
        synchronized (appenders){
            // Entries short of a batch are written before the appenders close.
            flushBuffer(buffer, bufferCount);
            bufferCount = 0;
            for(LogAppender appender : appenders){
                appender.close();
            }
            appenders.clear();
            // Interrupting makes the blocked queue.take throw, which ends the run loop through its
            // catch.
            if(loggerThread != null){
                loggerThread.interrupt();
                loggerThread = null;
            }
        }
    }

    public class LoggerThread extends Thread {
        @Override
        public void run() {
            super.run();
            try{
                while(true){
                    // Blocks until an entry arrives; a null entry is skipped without touching the
                    // buffer.
                    LogEntry entry = queue.take();
                    if(entry != null){
                        // Example: the fifth entry lands at index 4, bufferCount reaches 5, the
                        // five entries are written and counting restarts at 0.
                        buffer[bufferCount++] = entry;
                        if(bufferCount == bufferSize){
                            flushBuffer(buffer, bufferSize);
                            bufferCount = 0;
                        }
                    }
                }
            } catch (Exception e){
                //  thread stop
                e.printStackTrace();
            }

        }
    }

    /**
     * Writes entries 0 to bufferLength-1 in order. Every appender is closed after every entry,
     * even when open failed, so no file handle stays open between lines.
     */
    private void flushBuffer(LogEntry[] array, int bufferLength) {
        synchronized (appenders){
            for(int i=0;i<bufferLength;++i){
                int level = array[i].level;
                String tag = array[i].tag;
                String message = array[i].message;
                for(LogAppender appender : appenders){
                    if(appender.open()){
                        appender.append(level, tag, message);
                    }
                    appender.close();
                }
            }
        }
    }

    public abstract static class LogAppender{
        private int level;
        public void setLevel(int level) {
            this.level = level;
        }

        public abstract void append(int level, String tag, String message);

        /**
         * Builds one line, such as "<time> [ERROR ] [Net] ok [  ] " ending in a carriage return,
         * and writes it as UTF-8. Any exception or Error is ignored, so this method never throws
         * to its caller.
         */
        protected static void writeLine(int level, String tag, String message, OutputStream stream){
            StringBuilder builder;
            try{
                builder = new StringBuilder();
                // Passing 0 makes formatTime use the current time.
                builder.append(FileLogger.formatTime(0));
                builder.append(" [");
                // 3000 is the error level, 2000 the info level
                if(level == 3000){
                    builder.append("ERROR");
                }else if(level == 2000){
                    builder.append("INFO");
                }else{
                    builder.append("DEBUG");
                }
                builder.append(" ] ").append(message)
                        .append(" [ ")
                        .append(tag)
                        .append(" ] ")
                        .append('\r');
                byte[] bytes = builder.toString().getBytes(Charset.forName("UTF-8"));
                stream.write(bytes);
                stream.flush();
            } catch (Exception | Error ignored){}
        }

        public abstract boolean open();

        public abstract void close();

        /**
         * Singleton: the config of the first getInstance call fixes the file prefix and later
         * configs are ignored. Because the object is always the same, registerAppender adds it
         * only once.
         */
        public static class DefaultLogAppender extends FileAppender{
            private static DefaultLogAppender instance = null;

            private DefaultLogAppender(LogConfig config){
                super(config);
            }

            public static synchronized DefaultLogAppender getInstance(LogConfig config){
                if(instance == null){
                    instance = new DefaultLogAppender(config);
                }
                return instance;
            }

            @Override
            public String getLogDir() {
                String path = null;
                String externalPath = null;

                // Resolved once. A directory set through setLogDir is kept; otherwise "/logs" is
                // appended to App's external data directory, or to the fixed internal path when
                // that directory is empty.
                if(logDir == null){
                    File file = new File(App.getExternalDataDir());
                    if(file != null){
                        externalPath = file.getAbsolutePath();
                    }

                    if(TextUtils.isEmpty(externalPath)){
                        path = "/data/data/com.nortaren.weatherlike/files";
                    }else{
                        path = externalPath;
                    }
                    path += "/logs";
                    logDir = path;
                }
                return logDir;
            }
        }

        public abstract static class FileAppender extends LogAppender {
            protected OutputStream stream = null;
            protected String logDir = null;
            protected final String filePrefix;

            private FileAppender(LogConfig config) {
                // 2000 is the info level
                setLevel(2000);
                String appname = config.getAppName();
                // An empty or null app name falls back to "android_log", giving the files
                // android_log_1 and android_log_2.
                if (TextUtils.isEmpty(appname) || appname.length() == 0) {
                    appname = "android_log";
                }
                filePrefix = appname + '_';
            }

            public String getLogDir() {
                return logDir;
            }

            public void setLogDir(String logDir) {
                this.logDir = logDir;
            }

            /**
             * Returns the file to append to, or null when no directory is set or the directory
             * cannot be created.
             */
            private File openLogFile() {
                File logFile = null;
                if (getLogDir() != null) {
                    File dir = new File(getLogDir());
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    if (!dir.exists()) {
                        return null;
                    }
                    // Picks the first of prefix+1 and prefix+2 that is missing or under 524288
                    // bytes; a missing file is created by the append-mode stream.
                    int index = 1;
                    for (; index <= 2; index++) {
                        File currentLog = new File(getLogDir(), filePrefix + index);
                        if (!currentLog.exists() || (currentLog.exists() && currentLog.length() < 524288)) {
                            break;
                        }
                    }
                    // When both files are full, prefix+1 is deleted, prefix+2 is renamed to
                    // prefix+1 and a new prefix+2 is started, so only the suffixes 1 and 2 are
                    // used.
                    if (index > 2) {               //避免创建第三个日志文件
                        for (int i = 1; i <= 2; i++) {
                            File log = new File(getLogDir(), filePrefix + i);
                            if (i == 1) {                   //i为1,删除最旧的日志
                                log.delete();
                            } else {
                                log.renameTo(new File(getLogDir(), filePrefix + (i - 1)));
                            }
                        }
                        logFile = new File(getLogDir(), filePrefix + "2");
                    } else {
                        logFile = new File(getLogDir(), filePrefix + index);
                    }
                }
                return logFile;
            }

            @Override
            public boolean open() {
                try {
                    File file = openLogFile();
                    if (file != null) {
                        if (stream == null) {
                            stream = new FileOutputStream(file, true);
                        }
                    } else {
                        return false;
                    }
                    return true;
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            public void close() {
                if (stream != null) {
                    try {
                        stream.close();
                        stream = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void append(int level, String tag, String message) {
                try {
                    if (stream != null) {
                        writeLine(level, tag, message, stream);
                        stream.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A time of zero or less means the current time.
     */
    private static String formatTime(long time) {
        Date date;
        if(time > 0) {
            date = new Date(time);
        }else{
            date = new Date();
        }
        return dateFormat.format(date);
    }

    /**
     * Returns false and adds nothing when the appender is already listed.
     */
    private static boolean registerAppender(LogAppender appender) {
        boolean ret;
        synchronized (appenders) {
            // The same appender is added once, however often logging is initialised.
            ret = !appenders.contains(appender) && appenders.add(appender);
        }
        return ret;
    }
}
