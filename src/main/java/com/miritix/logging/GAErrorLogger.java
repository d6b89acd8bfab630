/*
 * AppLogImpl variant whose error calls that carry a throwable first print its stack trace to
 * standard error when source and error are both non-null, then run the inherited behaviour
 * unchanged.
 */
package com.miritix.logging;

import com.miritix.app.impl.AppLogImpl;

public class GAErrorLogger extends AppLogImpl {

    @Override
    public void error(Object source, String message, Object... args) {
        gaLog(message);
        super.error(source, message, args);
    }

    @Override
    public void error(Object source, Throwable error) {
        gaLog(source, error);
        super.error(source, error);
    }

    @Override
    public void error(Object source, Throwable error, String message, Object... args) {
        gaLog(source, error);
        super.error(source, error, message, args);
    }

    private void gaLog(Object source, Throwable error)
    {
        if (source != null && error != null) {
            error.printStackTrace();
        }
    }

    private void gaLog(String message)
    {
    }

}
