/*
 * Registers a ResultSet consumer on an ESQL cursor and exposes its nullable withReturn Integer.
 */
package com.veltera.rts;

import java.sql.ResultSet;
import java.util.function.Consumer;

/**
 * ESQL cursor interface.
 */
public interface IEsqlCursor {

    void setResultSetListener(Consumer<ResultSet> resultSetListener);

    Integer getWithReturn();
}
