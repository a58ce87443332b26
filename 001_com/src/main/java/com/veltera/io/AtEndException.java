/*
 * Signals the end-of-file condition as code 110 mapped through the shared file-status table,
 * records itself as the stream's last exception, and logs its message when the stream has a
 * logger.
 */
package com.veltera.io;

public class AtEndException extends CobolIOException {
    public static void get(DataStream ds, int info) {
        throw new AtEndException(ds, info);
    }
    /**
     * Used by CobolIOException.getEx to turn a generic exception into this type.
     */
    protected AtEndException(CobolIOException org) {
        super(org);
    }
    /**
     * Constructor for AtEndException.
     */
    public AtEndException(DataStream ds, int info) {
        super(status.map(110, "", ds, info), buildMsg(ds), ds);
        ds.setLastException(this);
        if (ds.getLogger() != null)
            ds.getLogger().info(getMessage());
    }

    // no stack trace is captured
    public Throwable fillInStackTrace() {
        return this;
    }
}
