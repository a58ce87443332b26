package com.veltera.rts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * What the embedded SQL run-time classes share: the kind of a statement, the JDBC statement of a
 * query, the copy of host variables to and from it, and the SQLCODE values of its outcomes.
 */
public class EsqlRuntime {
	/** SQLCODE of a NULL column read into a host variable without indicator */
	public static final int codeNull = -305;
	/** SQLCODE of no (more) row */
	public static final int noData = 100;
	/** added to the type of a cursor whose rows are updated or deleted WHERE CURRENT OF it */
	static final int UPDATABLE = 16;

	private static String firstWord(String query) {
		String q = query.trim();
		int i = 0;
		while (i < q.length() && Character.isLetter(q.charAt(i)))
			i++;
		return q.substring(0, i).toUpperCase();
	}

	/** True when the statement gives no result set (all but queries and calls). */
	public static boolean isStatNoData(String query) {
		String w = firstWord(query);
		return !(w.equals("SELECT") || w.equals("WITH") || w.equals("VALUES") || isCall(query));
	}

	public static boolean isCall(String query) {
		String q = query.trim();
		if (q.startsWith("{"))
			q = q.substring(1).trim();
		return firstWord(q).equals("CALL");
	}

	/**
	 * The statement of query on con. type: 0 forward only, 2 sensitive, 3 insensitive (scrollable),
	 * plus UPDATABLE; holdability: 0 the connection's, 1 with hold, 2 without hold.
	 */
	public static PreparedStatement getStatement(Connection con, String query, int type,
			int holdability) throws SQLException {
		int concur = (type & UPDATABLE) != 0 ? ResultSet.CONCUR_UPDATABLE : ResultSet.CONCUR_READ_ONLY;
		type &= ~UPDATABLE;
		int rsType = type == 2 ? ResultSet.TYPE_SCROLL_SENSITIVE
				: type == 3 ? ResultSet.TYPE_SCROLL_INSENSITIVE : ResultSet.TYPE_FORWARD_ONLY;
		int hold = holdability == 1 ? ResultSet.HOLD_CURSORS_OVER_COMMIT
				: holdability == 2 ? ResultSet.CLOSE_CURSORS_AT_COMMIT : con.getHoldability();
		if (isCall(query))
			return con.prepareCall(query, rsType, concur, hold);
		return con.prepareStatement(query, rsType, concur, hold);
	}

	/** An error of the statement itself (not of the database). */
	public static void esqlError(int code, String message) throws SQLException {
		throw new SQLException(message.startsWith("/") ? message.substring(1) : message, "07000", -code);
	}

	/** Sets the parameters 1..n of the statement from params (slot 0 unused). */
	public static void setParams(PreparedStatement ps, Vector params) throws SQLException {
		int kept_spaces = Config.a(".jdbc.kept_spaces", 1);
		for (int i = 1; i < params.size(); i++)
			if (params.get(i) != null)
				((EsqlHostVar) params.get(i)).fromVar(i, ps, kept_spaces);
	}

	/** Moves the columns 1..n of the current row into the host variables params (slot 0 unused). */
	public static void fillHostVars(ResultSet rs, Vector params) throws SQLException {
		for (int i = 1; i < params.size(); i++)
			if (params.get(i) != null)
				((EsqlHostVar) params.get(i)).toVar(rs, i);
	}

	/** True when a column read NULL into a host variable that has no indicator. */
	public static boolean searchNullWithoutInd(Vector vars) {
		for (int i = 0; i < vars.size(); i++) {
			EsqlHostVar v = (EsqlHostVar) vars.get(i);
			if (v != null && v.nullValue && v.ind == null)
				return true;
		}
		return false;
	}
}
