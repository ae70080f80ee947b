/*
 * Carries one queued log entry: its SLF4J level, its message text and an optional throwable.
 */
package com.lanrotra.zebraprinterconnector.logging;

public class LogModel {
    public org.slf4j.event.Level logLevel;
    public String message;
    public Throwable th;

    public LogModel(org.slf4j.event.Level level, String message,Throwable th) {
        this.logLevel = level;
        this.message = message;
        this.th=th;
    }
}
