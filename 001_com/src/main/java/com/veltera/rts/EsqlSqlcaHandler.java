/*
 * Declares one callback that gets an SQLException along with three CobolVar fields.
 */
package com.veltera.rts;

import com.veltera.types.CobolVar;

import java.sql.SQLException;

public interface EsqlSqlcaHandler {
	void sqlcaDecoder(SQLException ex, CobolVar sqlcauxCaux, CobolVar sqlcodeCaux, CobolVar sqlstateCaux);
}
