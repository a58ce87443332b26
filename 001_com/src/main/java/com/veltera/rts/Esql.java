package com.veltera.rts;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;

/**
 * The run-time layer of embedded SQL on JDBC: the compiled EXEC SQL statements call these entry
 * points with their SQLCA, statement text and host variables, and get the SQLCODE back. Each
 * thread has its connections (by name), its declared cursors and its prepared statements. Both memory models
 * call it: the items are taken by the interfaces their classes share.
 */
public class Esql {
	private static final ThreadLocal<Esql> current = ThreadLocal.withInitial(Esql::new);
	private static final Logger log = LoggerFactory.get(2048);

	/** the connections by the names CONNECT ... AS gave them (DEFAULT the one without) */
	private final Map<String, Connection> cons = new HashMap<String, Connection>();
	/** the name of the current connection (SET CONNECTION) */
	private String cur = "DEFAULT";
	/** the database of the statement running, EXEC SQL AT db; null for the current connection */
	private String at;
	private final Map<String, EsqlCursor> cursors = new HashMap<String, EsqlCursor>();
	private final Map<String, EsqlPrepare> prepared = new HashMap<String, EsqlPrepare>();

	private interface Job {
		int run(Esql e) throws SQLException;
	}

	/** Clears the SQLCA, runs the job and gives its SQLCODE (an error's, when it fails). */
	private static int run(Object[] a, Job job) {
		ICobolVar sqlca = (ICobolVar) a[0];
		clear(sqlca);
		try {
			return job.run(current.get());
		} catch (SQLException e) {
			return error(sqlca, e);
		}
	}

	/* ---------- SQLCA ---------- */

	private static ICobolVar field(ICobolVar v, String name) {
		for (Enumeration e = v.getChildren(); e.hasMoreElements();) {
			ICobolVar c = (ICobolVar) e.nextElement();
			if (name.equalsIgnoreCase(c.getName()))
				return c;
			ICobolVar f = field(c, name);
			if (f != null)
				return f;
		}
		return null;
	}

	private static void set(ICobolVar sqlca, String name, Object value) {
		ICobolVar f = sqlca != null ? field(sqlca, name) : null;
		if (f == null)
			return;
		if (value instanceof Integer)
			f.set(((Integer) value).intValue());
		else
			f.set((String) value);
	}

	private static void clear(ICobolVar sqlca) {
		set(sqlca, "SQLCAID", "SQLCA");
		set(sqlca, "SQLCABC", sqlca != null ? sqlca.getLength() : 0);
		set(sqlca, "SQLCODE", 0);
		set(sqlca, "SQLERRML", 0);
		set(sqlca, "SQLERRMC", "");
		set(sqlca, "SQLERRP", "");
		set(sqlca, "SQLWARN", "");
		set(sqlca, "SQLSTATE", "00000");
		ICobolVar d = sqlca != null ? field(sqlca, "SQLERRD") : null;
		for (int i = 1; d != null && i <= 6; i++)
			d.intIAt(i).set(0);
	}

	/** The rows the statement touched, in SQLERRD(3). */
	private static void rows(Object[] a, int n) {
		ICobolVar d = field((ICobolVar) a[0], "SQLERRD");
		if (d != null)
			d.intIAt(3).set(n);
	}

	/** Fills the SQLCA from the exception: errors give a negative SQLCODE. */
	private static int error(ICobolVar sqlca, SQLException e) {
		int code = e.getErrorCode();
		int sqlcode = code < 0 ? code : code > 0 ? -code : -1;
		String msg = e.getMessage() != null ? e.getMessage() : e.toString();
		set(sqlca, "SQLCODE", sqlcode);
		set(sqlca, "SQLSTATE", e.getSQLState() != null ? e.getSQLState() : "");
		set(sqlca, "SQLERRMC", msg);
		set(sqlca, "SQLERRML", Math.min(msg.length(), 70));
		if (log != null)
			log.info("ESQL error " + sqlcode + " " + msg);
		return sqlcode;
	}

	/** A NULL read into an item without indicator. */
	private static int nullWithoutInd(Object[] a) {
		set((ICobolVar) a[0], "SQLSTATE", "22002");
		return EsqlRuntime.codeNull;
	}

	private static int notFound(Object[] a) {
		set((ICobolVar) a[0], "SQLSTATE", "02000");
		return EsqlRuntime.noData;
	}

	/** Warnings of the statement set SQLWARN0; with .esql.warnings their code is the SQLCODE. */
	private static int warnings(Object[] a, SQLWarning w, int sqlcode) {
		if (w == null)
			return sqlcode;
		set((ICobolVar) a[0], "SQLWARN0", "W");
		return sqlcode == 0 && Config.getProperty(".esql.warnings", false) ? w.getErrorCode() : sqlcode;
	}

	/* ---------- host variables and handles ---------- */

	private static Vector hostVars(Object vars, Object inds) {
		Vector v = new Vector();
		v.add(null);
		Object[] vs = (Object[]) vars;
		Object[] is = (Object[]) inds;
		for (int i = 0; vs != null && i < vs.length; i++)
			v.add(hostVar(vs[i], i + 1, is != null && i < is.length ? is[i] : null));
		return v;
	}

	/** The host variable of an item, or of a VARCHAR group given as {text, length}. */
	private static EsqlHostVar hostVar(Object var, int n, Object ind) {
		Object[] vc = var instanceof Object[] ? (Object[]) var : new Object[] { var, null };
		EsqlHostVar h = new EsqlHostVar((ICobolVar) vc[0], 0, n, (ICobolVar) vc[1], null);
		h.ind = (ICobolVar) ind;
		return h;
	}

	/** The cursor of a handle: a cursor name, or an item holding a handle. */
	private EsqlCursor cursor(Object hndl) throws SQLException {
		Object c = hndl instanceof String ? cursors.get(((String) hndl).toUpperCase())
				: UserHandles.getId(((ICobolVar) hndl).toint());
		if (!(c instanceof EsqlCursor))
			EsqlRuntime.esqlError(504, "/Cursor " + (hndl instanceof String ? hndl : "handle") + " is not declared");
		return (EsqlCursor) c;
	}

	private Connection connection() throws SQLException {
		if (cons.isEmpty() && Config.getProperty(".jdbc.auto_connect", false))
			connect(Config.getProperty(".esql.db", ""), null, null, null);
		Connection con = cons.get(at != null ? at : cur);
		if (con == null)
			throw new SQLException("No connection" + (at != null ? " " + at : ""), "08003", -1);
		return con;
	}

	/* ---------- statements ---------- */

	/** The data source is a JDBC URL, or else the name of a DataSource looked up by JNDI. */
	private void connect(String source, String user, String password, String name) throws SQLException {
		name = name != null ? name.toUpperCase() : "DEFAULT";
		disconnect(name);
		Connection con;
		if (source.startsWith("jdbc:")) {
			Properties p = new Properties();
			if (user != null)
				p.setProperty("user", user);
			if (password != null)
				p.setProperty("password", password);
			// texts reach PostgreSQL untyped: it converts them as the column wants (DATE ...)
			p.setProperty("stringtype", "unspecified");
			con = DriverManager.getConnection(source, p);
		} else
			con = new DSConnection14().connect(source, user, password);
		con.setAutoCommit(false);
		cons.put(name, con);
		cur = name;
	}

	/** Closes the connection of the name (CURRENT the current one, ALL every one). */
	private void disconnect(String name) throws SQLException {
		name = name.equalsIgnoreCase("CURRENT") ? cur : name.toUpperCase();
		for (String n : new ArrayList<String>(cons.keySet())) {
			if (!n.equals(name) && !name.equals("ALL"))
				continue;
			Connection con = cons.remove(n);
			for (Iterator<EsqlCursor> i = cursors.values().iterator(); i.hasNext();)
				if (on(i.next().prep, con))
					i.remove();
			for (Iterator<EsqlPrepare> i = prepared.values().iterator(); i.hasNext();)
				if (on(i.next(), con))
					i.remove();
			con.close();
		}
	}

	/** Whether the prepared statement belongs to the connection (or has none left). */
	private static boolean on(EsqlPrepare p, Connection con) {
		try {
			return p == null || p.getHstmt() == null || p.getHstmt().getConnection() == con;
		} catch (SQLException e) {
			return true;
		}
	}

	private static String value(String word, Object[] parms, int[] k) {
		if (word.equals("?"))
			return ((ICobolVar) parms[k[0]++]).toString().trim();
		if (word.length() > 1 && (word.charAt(0) == '\'' || word.charAt(0) == '"'))
			return word.substring(1, word.length() - 1);
		return word;
	}

	/** The text of a statement: an item, or a literal whose doubled quotes stand for one. */
	private static String text(String s, Object[] parms) {
		s = s.trim();
		char c = s.charAt(0);
		if (s.length() > 1 && (c == '\'' || c == '"') && s.charAt(s.length() - 1) == c)
			return s.substring(1, s.length() - 1).replace("" + c + c, "" + c);
		return value(s, parms, new int[] { 0 });
	}

	/**
	 * CONNECT user IDENTIFIED BY password [USING source], CONNECT TO source [USER user
	 * USING|IDENTIFIED BY password]: the values as host variables or literals.
	 */
	private int connectStatement(String q, Object[] parms) throws SQLException {
		String user = null, password = null, source = "", name = null;
		boolean identified = q.toUpperCase().contains(" IDENTIFIED ");
		int[] k = { 0 };
		String prev = "";
		for (StringTokenizer st = new StringTokenizer(q, " ?", true); st.hasMoreTokens();) {
			String w = st.nextToken();
			if (w.equals(" "))
				continue;
			String p = prev;
			prev = w.toUpperCase();
			if (p.equals("AS"))
				name = value(w, parms, k);
			else if (p.equals("CONNECT") && !prev.equals("TO") || p.equals("USER"))
				user = value(w, parms, k);
			else if (p.equals("BY") || p.equals("USING") && !identified)
				password = value(w, parms, k);
			else if (p.equals("TO") || p.equals("USING"))
				source = value(w, parms, k);
		}
		connect(source, user, password, name);
		return 0;
	}

	private static String[] words(String q) {
		return q.trim().split("\\s+");
	}

	private int generic(Object[] a) throws SQLException {
		String q = (String) a[1];
		Object[] parms = (Object[]) a[4];
		String[] w = words(q);
		String verb = w[0].toUpperCase();
		boolean release = q.toUpperCase().endsWith(" RELEASE");
		if (verb.equals("CONNECT"))
			return connectStatement(q, parms);
		if (verb.equals("DISCONNECT")) {
			disconnect(w.length > 1 ? value(w[1], parms, new int[] { 0 }) : "CURRENT");
			return 0;
		}
		if (verb.equals("SET") && w.length > 2 && w[1].equalsIgnoreCase("CONNECTION")) {
			String n = value(w[2], parms, new int[] { 0 }).toUpperCase();
			if (!cons.containsKey(n))
				throw new SQLException("No connection " + n, "08003", -1);
			cur = n;
			return 0;
		}
		if (verb.equals("COMMIT") || verb.equals("ROLLBACK")) {
			if (verb.equals("COMMIT")) {
				Connection con = connection();
				con.commit();
				// COMMIT closes the cursors of the connection not declared WITH HOLD
				for (EsqlCursor c : cursors.values())
					if (c.holdability != 1 && c.rs != null && c.rs.getStatement().getConnection() == con)
						c.close();
			} else
				connection().rollback();
			if (release)
				disconnect("CURRENT");
			return 0;
		}
		if (verb.equals("OPEN")) {
			EsqlCursor c = cursor(w[1]);
			if (parms != null) {
				c.params.clear();
				c.params.addAll(hostVars(parms, a[5]));
			}
			c.open();
			return 0;
		}
		if (verb.equals("CLOSE")) {
			cursor(w[1]).close();
			return 0;
		}
		if (verb.equals("PREPARE")) {
			// PREPARE name FROM :item | 'text'
			String text = text(q.replaceFirst("(?is)^\\s*PREPARE\\s+\\S+\\s+FROM\\s+", ""), parms);
			EsqlPrepare p = new EsqlPrepare(w[1], 0, 0);
			p.setQuery(connection(), text);
			EsqlPrepare old = prepared.put(w[1].toUpperCase(), p);
			if (old != null)
				old.close();
			return 0;
		}
		if (verb.equals("EXECUTE") && w[1].equalsIgnoreCase("IMMEDIATE"))
			return statement(a, text(q.replaceFirst("(?is)^\\s*EXECUTE\\s+IMMEDIATE\\s+", ""), parms), null, null);
		if (verb.equals("EXECUTE")) {
			// EXECUTE name [USING :item ...]
			EsqlPrepare p = prepared.get(w[1].toUpperCase());
			if (p == null)
				EsqlRuntime.esqlError(514, "/Statement " + w[1] + " is not prepared");
			EsqlCursor c = new EsqlCursor(w[1], 0, 0, 0);
			c.prep = p;
			c.params.addAll(hostVars(parms, a[5]));
			p.setParams(c);
			ResultSet rs = p.exec(0, 0, c);
			if (rs != null)
				rs.close();
			rows(a, p.getRowCount());
			return rowsOrNotFound(a, p.getQuery(), p.getRowCount(), warnings(a, p.getHstmt().getWarnings(), 0));
		}
		return statement(a, q, parms, a[5]);
	}

	/** A searched UPDATE or DELETE that touched no row gives SQLCODE 100. */
	private static int rowsOrNotFound(Object[] a, String q, int n, int code) {
		String v = words(q)[0].toUpperCase();
		if (n == 0 && (v.equals("UPDATE") || v.equals("DELETE")))
			return notFound(a);
		return code;
	}

	/** A statement run once: SELECT ... INTO reads its row into the bound items. */
	private int statement(Object[] a, String q, Object parms, Object inds) throws SQLException {
		PreparedStatement ps = EsqlRuntime.getStatement(connection(), q, 0, 0);
		try {
			EsqlRuntime.setParams(ps, hostVars(parms, inds));
			if (a.length > 6 && a[6] != null) {
				ResultSet rs = ps.executeQuery();
				if (!rs.next())
					return notFound(a);
				Vector b = hostVars(a[6], a[7]);
				EsqlRuntime.fillHostVars(rs, b);
				rows(a, 1);
				if (EsqlRuntime.searchNullWithoutInd(b))
					return nullWithoutInd(a);
				return warnings(a, ps.getWarnings(), 0);
			}
			int n = ps.execute() ? 0 : ps.getUpdateCount();
			rows(a, n);
			return rowsOrNotFound(a, q, n, warnings(a, ps.getWarnings(), 0));
		} finally {
			ps.close();
		}
	}

	/* ---------- entry points of the compiled programs ---------- */

	/** EXEC SQL AT db: the statements up to AT(null) run on the connection of that name. */
	public static void AT(String db) {
		current.get().at = db != null ? db.toUpperCase() : null;
	}

	/** {SQLCA, sql, cursor, program, parms, parmInds, binds, bindInds, hold, currentOf, type, withReturn} */
	public static int GENERIC(Object[] a) {
		return run(a, e -> e.generic(a));
	}

	/**
	 * Declares the cursor (at its OPEN): its query, or the statement prepared under that name or
	 * held by a handle, with the host variables of its parameters and columns.
	 */
	public static int DECLARE_CURSOR(Object[] a) {
		return run(a, e -> {
			String name = (String) a[2];
			int hold = (Integer) a[8];
			int type = (Integer) a[10] + ((Boolean) a[9] ? EsqlRuntime.UPDATABLE : 0);
			EsqlCursor c = new EsqlCursor(name, type, hold, (Integer) a[11]);
			Object sql = a[1];
			if (sql instanceof ICobolVar) {
				Object h = UserHandles.getId(((ICobolVar) sql).toint());
				c.prep = h instanceof EsqlCursor ? ((EsqlCursor) h).prep : (EsqlPrepare) h;
			} else if (e.prepared.get(((String) sql).toUpperCase()) != null) {
				c.prep = e.prepared.get(((String) sql).toUpperCase());
			} else {
				c.setQuery(e.connection(), (String) sql);
			}
			if (c.prep == null)
				EsqlRuntime.esqlError(514, "/Cursor " + name + " has no statement");
			c.params.addAll(hostVars(a[4], a[5]));
			if (a[6] != null)
				c.binds.addAll(hostVars(a[6], a[7]));
			EsqlCursor old = e.cursors.put(name.toUpperCase(), c);
			if (old != null)
				old.close();
			return 0;
		});
	}

	/** {SQLCA, "$$CUR$$HNDL", null, query, null, option, program}: the handle of a new cursor. */
	public static int DECLARE_STMT(Object[] a) {
		int[] h = { 0 };
		int code = run(a, e -> {
			EsqlCursor c = new EsqlCursor(null, 0, 0, 0);
			c.setQuery(e.connection(), (String) a[3]);
			h[0] = UserHandles.ssetId(c);
			return 0;
		});
		return code == 0 ? h[0] : 0;
	}

	/** {SQLCA, handle|name, fromItem, name, query, null, option, program}: a query on the table the item names. */
	public static int PREPARE_QUERY(Object[] a) {
		return run(a, e -> {
			String q = ((String) a[4]).replace("--isFromVar--", ((ICobolVar) a[2]).toString().trim());
			EsqlCursor c = new EsqlCursor(a[1] instanceof String ? (String) a[1] : null, 0, 0, 0);
			c.setQuery(e.connection(), q);
			if (a[1] instanceof ICobolVar)
				((ICobolVar) a[1]).set(UserHandles.ssetId(c));
			else
				e.cursors.put(((String) a[1]).toUpperCase(), c);
			return 0;
		});
	}

	/** {SQLCA, handle}: runs the query and stands on its first row. */
	public static int EXECUTE_QUERY(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			c.open();
			boolean row = c.fetch(1);
			c.executed = row;
			return row ? 0 : notFound(a);
		});
	}

	/** {SQLCA, handle} */
	public static int CLOSEPREPARED_STAT(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			c.close();
			c.prep.close();
			if (a[1] instanceof ICobolVar) {
				UserHandles.free(((ICobolVar) a[1]).toint());
				((ICobolVar) a[1]).set(0);
			}
			return 0;
		});
	}

	/** {SQLCA, handle, n, item, indicator}: parameter n of the cursor. */
	public static int SET_PARAM(Object[] a) {
		return run(a, e -> {
			EsqlCursor.set(e.cursor(a[1]).params, (Integer) a[2], hostVar(a[3], (Integer) a[2], a[4]));
			return 0;
		});
	}

	/** {SQLCA, handle, n, item, indicator}: column n of the cursor goes into the item. */
	public static int BIND_COL(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			EsqlHostVar h = hostVar(a[3], (Integer) a[2], a[4]);
			EsqlCursor.set(c.binds, (Integer) a[2], h);
			if (c.onRow && c.executed)
				h.toVar(c.rs, (Integer) a[2]);
			return 0;
		});
	}

	/** {SQLCA, handle} */
	public static int OPEN(Object[] a) {
		return run(a, e -> {
			e.cursor(a[1]).open();
			return 0;
		});
	}

	/** {SQLCA, handle, fetch type [, program]}: the next (first, last, prior) row into the bound items. */
	public static int FETCH(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			boolean row = c.fetch(((ICobolVar) a[2]).toint());
			// SQLERRD(3): the row fetched (a FOR n ROWS loop adds up its rows)
			rows(a, row ? 1 : 0);
			if (!row)
				return notFound(a);
			return EsqlRuntime.searchNullWithoutInd(c.binds) ? nullWithoutInd(a) : 0;
		});
	}

	/** FETCH after the BIND_COL of its INTO items. */
	public static int FETCH_INTO(Object[] a) {
		return FETCH(a);
	}

	public static int FETCH_DB2(Object[] a) {
		return FETCH(a);
	}

	/**
	 * {SQLCA, handle, SQLDA, fetch type [, 64-bit]}: FETCH ... USING DESCRIPTOR. The SQLDA is the
	 * program's group: SQLN the SQLVAR entries it has, SQLD set to the columns of the row, and
	 * per SQLVAR entry SQLDATA receiving the column's value and SQLIND its indicator.
	 */
	public static int FETCH_DESCRIPTOR(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			if (!c.fetch(((ICobolVar) a[3]).toint()))
				return notFound(a);
			rows(a, 1);
			ICobolVar sqlda = (ICobolVar) a[2];
			int n = c.rs.getMetaData().getColumnCount();
			set(sqlda, "SQLD", n);
			ICobolVar max = field(sqlda, "SQLN");
			ICobolVar data = field(sqlda, "SQLDATA");
			ICobolVar ind = field(sqlda, "SQLIND");
			boolean nullWithoutInd = false;
			for (int i = 1; i <= n && (max == null || i <= max.toint()); i++) {
				EsqlHostVar h = new EsqlHostVar(data.intIAt(i), 0, i, null, null);
				h.ind = ind != null ? ind.intIAt(i) : null;
				h.toVar(c.rs, i);
				nullWithoutInd |= h.nullValue && h.ind == null;
			}
			return nullWithoutInd ? nullWithoutInd(a) : 0;
		});
	}

	public static int FETCH_DESCRIPTOR_DB2(Object[] a) {
		return FETCH_DESCRIPTOR(a);
	}

	/**
	 * {SQLCA, handle, position, absolute}: the rowset fetched next starts at the position, a row
	 * of the result or (RELATIVE) counted from the first row of the current rowset.
	 */
	public static int ROWSET_STARTING(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			int n = ((ICobolVar) a[2]).toint();
			if ((Boolean) a[3])
				c.rs.absolute(n - 1);
			else
				c.rs.absolute(c.rowsetStart + n - 1);
			return 0;
		});
	}

	/** The cursor of a handle, standing on a row. */
	private EsqlCursor onRow(Object hndl) throws SQLException {
		EsqlCursor c = cursor(hndl);
		if (!c.onRow)
			EsqlRuntime.esqlError(508, "/Cursor " + c.name + " is not on a row");
		return c;
	}

	/**
	 * {SQLCA, handle, column, value, type, n, length, null, indicator}: sets the column of the
	 * cursor's row (UPDATE ... WHERE CURRENT OF); RS_UPDATE_ROW writes the row.
	 */
	public static int RS_UPDATE_COL(Object[] a) {
		return run(a, e -> updateCol(e.onRow(a[1]).rs, a));
	}

	private static int updateCol(ResultSet rs, Object[] a) throws SQLException {
		String col = (String) a[2];
		ICobolVar v = (ICobolVar) a[3];
		if (a[8] instanceof ICobolVar && ((ICobolVar) a[8]).toint() < 0)
			rs.updateNull(col);
		else if (v instanceof INumericVar)
			rs.updateBigDecimal(col, ((INumericVar) v).num().bigCobDecValue().toBigDecimal());
		else {
			String s = EsqlHostVar.rtrim(v, Config.a(".jdbc.kept_spaces", 1), Config.a(".jdbc.kept_spaces", 1));
			// a VARCHAR group: the text up to its length
			if (a[6] instanceof ICobolVar && ((ICobolVar) a[6]).toint() < s.length())
				s = s.substring(0, Math.max(((ICobolVar) a[6]).toint(), 0));
			rs.updateString(col, s);
		}
		return 0;
	}

	/** {SQLCA, handle, column, value, type, n, length, null, indicator, row}: row of the rowset. */
	public static int RS_UPDATE_COL_ROWSET(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			c.toRowsetRow(((ICobolVar) a[9]).toint());
			return updateCol(c.rs, a);
		});
	}

	/**
	 * {SQLCA, handle, column, register, type, n, null, null, indicator [, 64-bit] [, row]}: the
	 * column takes the value of a special register (CURRENT_DATE ...), read from the database.
	 */
	public static int RS_UPDATE_COL_DB2REG(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			if (a.length > 9 && a[a.length - 1] instanceof ICobolVar)
				c.toRowsetRow(((ICobolVar) a[a.length - 1]).toint());
			else
				e.onRow(a[1]);
			try (java.sql.Statement st = e.connection().createStatement();
					ResultSet r = st.executeQuery("SELECT " + a[3])) {
				r.next();
				c.rs.updateObject((String) a[2], r.getObject(1));
			}
			return 0;
		});
	}

	/** {SQLCA, handle, column}: the column of the cursor's row is set to NULL. */
	public static int RS_UPDATE_NULL(Object[] a) {
		return run(a, e -> {
			e.onRow(a[1]).rs.updateNull((String) a[2]);
			return 0;
		});
	}

	/** {SQLCA, handle}: writes the row of the cursor with the columns set. */
	public static int RS_UPDATE_ROW(Object[] a) {
		return run(a, e -> {
			e.onRow(a[1]).rs.updateRow();
			rows(a, 1);
			return 0;
		});
	}

	/** {SQLCA, handle, row}: writes row n of the rowset with the columns set. */
	public static int RS_UPDATE_ROW_ROWSET(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			c.toRowsetRow(((ICobolVar) a[2]).toint());
			c.rs.updateRow();
			c.backFromRowset(0);
			rows(a, 1);
			return 0;
		});
	}

	/** {SQLCA, handle, row}: DELETE ... WHERE CURRENT OF the cursor FOR ROW n OF ROWSET. */
	public static int RS_DELETE_ROW_ROWSET(Object[] a) {
		return run(a, e -> {
			EsqlCursor c = e.cursor(a[1]);
			c.toRowsetRow(((ICobolVar) a[2]).toint());
			int row = c.rs.getRow();
			c.rs.deleteRow();
			c.backFromRowset(row);
			rows(a, 1);
			return 0;
		});
	}

	/** {SQLCA, handle}: DELETE ... WHERE CURRENT OF the cursor. */
	public static int RS_DELETE_ROW(Object[] a) {
		return run(a, e -> {
			e.onRow(a[1]).rs.deleteRow();
			rows(a, 1);
			return 0;
		});
	}

	/** {handle, program}: frees the handle and what it holds. */
	public static int FREE(Object[] a) {
		ICobolVar h = (ICobolVar) a[0];
		Object o = UserHandles.getId(h.toint());
		try {
			if (o instanceof EsqlCursor) {
				((EsqlCursor) o).close();
				((EsqlCursor) o).prep.close();
			}
		} catch (SQLException e) {
			return error(null, e);
		}
		UserHandles.free(h.toint());
		h.set(0);
		return 0;
	}

	/** {SQLCA}: the connection of the thread (made from .esql.db with .jdbc.auto_connect). */
	public static Connection GET_CONNECTION(Object[] a) throws SQLException {
		return current.get().connection();
	}

	public static void LOG_SQLJ(String s) {
		if (log != null)
			log.info(s);
	}
}
