/*
 * Bounded, fair queue of up to 200 entries that exists only between open and close.
 */
package com.nortaren.weatherlike.base.log;

import java.util.concurrent.ArrayBlockingQueue;

public class LogQueue {
    private ArrayBlockingQueue<LogEntry> queue;

    /**
     * While the queue is closed, put drops the entry and take returns null without waiting.
     */
    public void put(LogEntry entry) throws InterruptedException{
        if(null != queue){
            queue.put(entry);
        }
    }

    public LogEntry take() throws InterruptedException{
        return null == queue ? null : queue.take();
    }

    public void open(){
        queue = new ArrayBlockingQueue<>(200, true);
    }

    public void close(){
        if(null != queue){
            queue.clear();
            queue = null;
        }
    }
}
