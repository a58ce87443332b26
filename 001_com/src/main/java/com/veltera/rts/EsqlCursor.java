package com.veltera.rts;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;
import java.util.function.Consumer;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;

/**
 * A cursor of embedded SQL (a declared one, or the handle of a dynamic statement): its prepared
 * statement, the host variables of its parameters and of its columns, and its result set.
 */
public class EsqlCursor implements IEsqlCursor {
	final String name;
	EsqlPrepare prep;
	final int type;
	final int holdability;
	private final Integer withReturn;
	/** parameters and columns, by their number (slot 0 unused) */
	final Vector params = new Vector();
	final Vector binds = new Vector();
	ResultSet rs;
	/** the result set stands on a row */
	boolean onRow;
	/** on the row of EXECUTE_QUERY: BIND_COL reads it into its item (a FETCH reads its own) */
	boolean executed;
	/** the row the last rowset began at: the row of a FETCH, which the rows after it continue */
	int rowsetStart;
	/** the row to go back to after a row of the rowset was worked on (-1 after the last row) */
	private Integer back;
	private Consumer<ResultSet> resultSetListener;
	private final Logger log = LoggerFactory.get(2048);

	EsqlCursor(String name, int type, int holdability, int withReturn) {
		this.name = name;
		this.type = type;
		this.holdability = holdability;
		this.withReturn = withReturn;
	}

	/** The cursor of a query of its own. */
	void setQuery(Connection con, String query) throws SQLException {
		prep = new EsqlPrepare(name, type, holdability);
		prep.setQuery(con, query);
	}

	static void set(Vector v, int n, Object o) {
		while (v.size() <= n)
			v.add(null);
		v.set(n, o);
	}

	/** Runs the statement; a query's rows are then read by FETCH. */
	void open() throws SQLException {
		close();
		prep.setParams(this);
		rs = prep.exec(type, holdability, this);
		if (rs != null && resultSetListener != null)
			resultSetListener.accept(rs);
	}

	/**
	 * Moves to the row of fetchType (1 next, 2 first, 3 last, 4 prior, 0 the next row of the
	 * rowset being fetched); false past the rows.
	 */
	boolean fetch(int fetchType) throws SQLException {
		if (rs == null)
			EsqlRuntime.esqlError(501, "/Cursor " + name + " is not open");
		back = null;
		executed = false;
		switch (fetchType) {
		case 2: onRow = rs.first(); break;
		case 3: onRow = rs.last(); break;
		case 4: onRow = rs.previous(); break;
		default: onRow = rs.next();
		}
		if (onRow && fetchType != 0 && rs.getType() != ResultSet.TYPE_FORWARD_ONLY)
			rowsetStart = rs.getRow();
		if (onRow) {
			EsqlRuntime.fillHostVars(rs, binds);
		}
		return onRow;
	}

	/** Moves to row n of the rowset (FOR ROW n OF ROWSET), keeping the row the fetch left. */
	void toRowsetRow(int n) throws SQLException {
		if (rs == null)
			EsqlRuntime.esqlError(501, "/Cursor " + name + " is not open");
		if (back == null)
			back = rs.isAfterLast() ? -1 : rs.getRow();
		// a move, even onto the same row, drops the columns set on it
		if (n < 1 || rs.getRow() != rowsetStart + n - 1 && !rs.absolute(rowsetStart + n - 1))
			EsqlRuntime.esqlError(508, "/Row " + n + " is not in the rowset of cursor " + name);
	}

	/** Back on the row the fetch left; the rows after a deleted row (not 0) move up. */
	void backFromRowset(int deleted) throws SQLException {
		int b = back;
		back = null;
		if (b == -1)
			rs.afterLast();
		else if (b == 0)
			rs.beforeFirst();
		else
			rs.absolute(deleted > 0 && deleted <= b ? b - 1 : b);
	}

	void close() throws SQLException {
		onRow = false;
		if (rs != null) {
			ResultSet r = rs;
			rs = null;
			r.close();
		}
	}

	public void setParams(PreparedStatement ps) throws SQLException {
		EsqlRuntime.setParams(ps, params);
	}

	/** Called before the statement runs: the statement goes to the SQL log. */
	public void callExecuteHook(String query, PreparedStatement ps) {
		if (log != null)
			log.info("ESQL " + (name != null ? name + ": " : "") + query);
	}

	public void setResultSetListener(Consumer<ResultSet> resultSetListener) {
		this.resultSetListener = resultSetListener;
	}

	public Integer getWithReturn() {
		return withReturn;
	}
}
