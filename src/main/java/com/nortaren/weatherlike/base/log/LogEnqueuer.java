/*
 * Wraps messages as LogEntry objects and puts them on the shared LogQueue for FileLogger to drain.
 */
package com.nortaren.weatherlike.base.log;

public class LogEnqueuer {
    private LogQueue queue;

    public LogEnqueuer(LogQueue queue){
        this.queue = queue;
    }

    public void error(String tag, String message) throws InterruptedException{
        // 3000 is the error level
        enqueue(3000, tag, message);
    }

    public void start(){}
    public void stop(){}

    private void enqueue(int level, String tag, String message) throws InterruptedException{
        // put blocks while the queue holds 200 entries and drops the entry once the queue is
        // closed.
        if(null != queue){
            LogEntry entry = new LogEntry(level,tag,message);
            queue.put(entry);
        }
    }

}
