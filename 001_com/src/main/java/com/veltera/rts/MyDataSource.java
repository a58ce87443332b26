/*
 * Opens a JDBC connection for a database key and credentials.
 */
package com.veltera.rts;

import java.sql.Connection;
import java.sql.SQLException;

public interface MyDataSource {
	Connection connect(String dbKey, String user, String passwd) throws SQLException;
}
