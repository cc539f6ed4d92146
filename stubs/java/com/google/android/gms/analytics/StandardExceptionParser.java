// Stand-in for Google Analytics' StandardExceptionParser (Play services): a tracking service no device here reaches; it describes an exception for an exception hit.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.Collection;

public class StandardExceptionParser {

    private final Collection<String> packages;

    /** The frame named in a description is the first one in these packages, else the first one. */
    public StandardExceptionParser(Context context, Collection<String> packages) {
        this.packages = packages;
    }

    public String getDescription(String threadName, Throwable throwable) {
        Throwable cause = throwable;
        while (cause.getCause() != null) {
            cause = cause.getCause();
        }
        StringBuilder description = new StringBuilder(cause.getClass().getSimpleName());
        StackTraceElement frame = frame(cause.getStackTrace());
        if (frame != null) {
            description.append(" at ").append(frame.getClassName()).append('.')
                    .append(frame.getMethodName()).append(':').append(frame.getLineNumber());
        }
        return description.append(" on ").append(threadName).toString();
    }

    private StackTraceElement frame(StackTraceElement[] frames) {
        if (packages != null) {
            for (StackTraceElement frame : frames) {
                for (String name : packages) {
                    if (frame.getClassName().startsWith(name)) {
                        return frame;
                    }
                }
            }
        }
        return frames.length > 0 ? frames[0] : null;
    }
}
