/*
 * Implements MyDataSource by looking up a JNDI DataSource under the given name on every connect
 * call and opening a connection from it.
 */
package com.veltera.rts;

import java.sql.Connection;
import java.sql.SQLException;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * DSConnection14 obtains connections from a DataSource looked up by JNDI name.
 * 
 */
public class DSConnection14 implements MyDataSource {

    public Connection connect(String name, String user, String password) throws SQLException {
    	DataSource ds; 
    	try {
    		ds = (DataSource)(new InitialContext()).lookup(name);
    	} catch (NamingException ex) {
    		// A failed lookup is rethrown as SQLException with the standard connection-failure
    		// SQLState 08006.
    		throw new SQLException(ex.toString(),"08006"); 
    	}
    	Connection connection;
    	// Credentials are passed only when user or password is non-empty; with both null or empty,
    	// the no-argument getConnection is used.
    	if ((password == null || password.length() == 0) 
    			&& (user == null || user.length() == 0))
    		connection = ds.getConnection();
    	else
    		connection = ds.getConnection(user, password);
        return connection;
    }

}
