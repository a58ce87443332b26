/*
 * Keeps one named prepared statement for embedded SQL between prepare and execute. setQuery notes
 * whether the text returns no data or is a call, rewrites :name host variables into ? markers
 * while recording the names in order, and gets the statement from EsqlRuntime.getStatement with
 * the stored type and holdability. exec, driven by an EsqlCursor, rebuilds the statement when the
 * cursor asks for another type or holdability, runs it, and returns the result set or leaves the
 * update count for getRowCount.
 */
package com.veltera.rts;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public class EsqlPrepare {
	private String name;
	private boolean statNoData;
	private boolean call = false;
	private PreparedStatement hstmt;
	private int rowCount;
	private Connection con;
	private int type;
	private int holdability;
	private String query;
	private final Logger log = LoggerFactory.get(2048);
	private Vector<String> nameBind = new Vector<String>();

	public EsqlPrepare(String name, int type, int holdability) {
		this.name = name;
		this.type = type;
		this.holdability = holdability;
	}
	
	public void setQuery(Connection con, String query) throws SQLException {
		this.query = query;
		this.con = con;
		statNoData = EsqlRuntime.isStatNoData(this.query);
		call = EsqlRuntime.isCall(this.query);
		if (hstmt != null) {
			try {
				if (log != null) {
					log.info("Developers log: EsqlPrepare: before close PS " + hstmt);
				}
				hstmt.close();
			} catch (SQLException ignore) {
			}
		}
		// Names from an earlier query are dropped first. The flags above come from the text before
		// the rewrite, while getQuery later returns the rewritten text.
		nameBind.clear();
		if (query.contains(":"))
			getHostVars();
		hstmt = EsqlRuntime.getStatement(this.con, this.query, type, holdability);
		if (log != null) {
			log.info("Developers log: EsqlPrepare: after open PS " + hstmt);
		}
	}

	public ResultSet exec(int type, int holdability, EsqlCursor Cdecl) throws SQLException {
		// A newly opened statement has no bound values, so the cursor binds its parameters again
		// through setParams.
		if (this.type != type || this.holdability != holdability) {
			this.type = type;
			this.holdability = holdability;
			if (hstmt != null) {
				try {
					hstmt.close();
				} catch (SQLException ignore) {
				}
			}
			hstmt = EsqlRuntime.getStatement(con, query, this.type, this.holdability);
			if (log != null) {
				log.info("Developers log: EsqlPrepare: after open PS " + hstmt);
			}
			Cdecl.setParams(hstmt);
		}
		Cdecl.callExecuteHook(this.query, hstmt);
		rowCount = 0;
		ResultSet rs = null;
		if (hstmt != null) {
			// Fetch size is set only for statements that return data, and only when Config.a
			// yields a non-zero value for ".jdbc.fetch_size".
			if (!statNoData
					&& Config.a(".jdbc.fetch_size", 0) != 0) {
				hstmt.setFetchSize(Config.a(".jdbc.fetch_size", 0));
			}
			boolean hasResult = hstmt.execute();
			if (hasResult) {
				rowCount = 0;
				rs = (ResultSet) hstmt.getResultSet();
				if (log != null) {
					log.info("Developers log: EsqlPrepare: after open RS "
							+ hstmt +" call="+call+" query["+query+"]");
				}
				if (call) {
					// For a call, getMoreResults with KEEP_CURRENT_RESULT advances while further
					// results are result sets, leaving the first one open; that first one is what
					// is returned.
					while (hstmt.getMoreResults(Statement.KEEP_CURRENT_RESULT)){
						if (log != null) {
							log.info("Developers log: EsqlPrepare"
									+ " in while moreResult "
									+ hstmt +" call="+call);
						}
					}
					if (log != null) {
						log.info("Developers log: EsqlPrepare"
								+ " moreResult "
								+ hstmt +" call="+call);
					}
				}
				return rs;
			}else{
				rowCount=hstmt.getUpdateCount();
				return null;
			}
			
		} else
			EsqlRuntime.esqlError(7, "/Syntax error");

		return null;
	}

	void setParams(EsqlCursor psrs) throws SQLException {
		psrs.setParams(this.hstmt);
	}

	public void close() throws SQLException {
		if (hstmt != null) {
			if (log != null) {
				log.info("Developers log: EsqlPrepare: before close PS " + hstmt);
			}
			hstmt.close();
		}
	}

	public boolean isStatNoData() {
		return statNoData;
	}

	public boolean isCall() {
		return call;
	}

	public int getRowCount() {
		return rowCount;
	}

	public String getQuery() {
		return query;
	}

	public String getName() {
		return name;
	}

	public PreparedStatement getHstmt() {
		return hstmt;
	}

	public Vector getNameBind(){
		return nameBind;		
	}
	
	// Replaces ":name" host variables outside quotes with "?" and collects their names
	void getHostVars() {
		String s = "";
		int i = 0;
		int baFlag = 0;
		int faFlag = 0;
		int k = query.length();
		String result = "";
		while (i < k) {
			// A marker is a colon outside quotes followed by an ASCII letter; the name runs to the
			// next space, period, semicolon, comma, parenthesis, plus, slash or the end. Example:
			// "B = :hv1 AND C = ':x'" becomes "B = ? AND C = ':x'" with nameBind [hv1].
			if (faFlag == 0 && baFlag == 0 && query.charAt(i) == ':' && i < k-1
					&& ((query.charAt(i + 1) >= 'a' && query.charAt(i + 1) <= 'z') || (query
							.charAt(i + 1) >= 'A' && query.charAt(i + 1) <= 'Z'))){
				s = "";
				i++;
				result = result + "?";
				while (i < k && query.charAt(i)!=' ' && query.charAt(i)!='.' && query.charAt(i)!=';' && query.charAt(i)!=',' && query.charAt(i)!='(' && query.charAt(i)!=')' && query.charAt(i)!= '+' 
					&& query.charAt(i)!='/') {
					s = s + query.charAt(i);
					i++;
				}
				// The terminating character is kept in the output; the i++ below then steps past
				// it.
				if (i < k)
					result = result + query.charAt(i);
				nameBind.addElement(s);
			} else {
				result = result + query.charAt(i);
				// Each quote toggles its own flag, so a colon between a pair of the same quote is
				// copied unchanged.
				if (query.charAt(i)=='\''){
					if (faFlag==0) faFlag = 1; else faFlag = 0; 
				}
				else if (query.charAt(i)=='\"'){
					if (baFlag==0) baFlag = 1; else baFlag = 0; 
				}
			}
			i++;
		}
		this.query = result;
	}

}
