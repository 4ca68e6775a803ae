/*
 * Holds one log record's level, tag and message on its way from LogEnqueuer through LogQueue to
 * FileLogger.
 */
package com.nortaren.weatherlike.base.log;

public class LogEntry {
    public int level;
    public String tag;
    public String message;

    public LogEntry(int level, String tag, String message){
        this.level = level;
        this.tag = tag;
        this.message = message;
    }

    /**
     * Joins the fields with spaces: level 3000, an empty tag and "[Net] ok" give "3000  [Net] ok".
     */
    @Override
    public String toString(){
        StringBuilder builder = new StringBuilder();
        builder.append(this.level).append(" ")
                .append(this.tag).append(" ")
                .append(this.message);
        return builder.toString();
    }
}
