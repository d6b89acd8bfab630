/*
 * Composite logger that repeats each call on every AppLog in its list, in list order. Each
 * delegate call is wrapped, so an exception from one logger is printed and the rest still run.
 * Debug calls are dropped entirely while isDebug is false.
 */
package com.miritix.logging;

import com.miritix.app.AppLog;

import java.util.ArrayList;
import java.util.List;

public class LogList implements AppLog
{
    /**
     * Package-visible, and replaced wholesale by setLogs.
     */
    List<AppLog> logs = new ArrayList<>();

    private boolean isDebug = true;

    public LogList() {

    }

    public List<AppLog> getLogs() {
        // Returns the live list, so callers can add or remove loggers in place.
        return logs;
    }

    public void setLogs(List<AppLog> logs)
    {
        // A null argument becomes an empty list, so the loops never meet a null list.
        if (logs == null)
            logs = new ArrayList<>();

        this.logs = logs;
    }

    /**
     * Only gates this object's debug fan-out; the flag is not passed on to the delegates.
     */
    public void setDebug(boolean isDebug) {
        this.isDebug = isDebug;
    }

    public void debug(Object source, String message, Object... args)
    {
        if (!isDebug)
            return;

        for (AppLog log : logs) {
            try{
                log.debug(source, message, args);
            } catch (Throwable err) {
                // Printed rather than rethrown, so the loop goes on to the next logger.
                err.printStackTrace();
            }
        }
    }

    public void info(Object source, String message, Object... args) {
        for (AppLog log : logs) {
            try {
                log.info(source, message, args);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public void warn(Object source, String message, Object... args) {
        for (AppLog log : logs){
            try {
                log.warn(source, message, args);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public void warn(Object source, Throwable error){
        for (AppLog log : logs){
            try {
                log.warn(source, error);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public void error(Object source, String message, Object... args){
        for (AppLog log : logs){
            try {
                log.error(source, message, args);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public void error(Object source, Throwable error){
        for (AppLog log : logs){
            try {
                log.error(source, error);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

    public void error(Object source, Throwable error, String message, Object... args){
        for (AppLog log : logs){
            try {
                log.error(source, error, message, args);
            } catch (Throwable err) {
                err.printStackTrace();
            }
        }
    }

}
