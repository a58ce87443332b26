/*
 * Runs one prepared statement whose output comes back through Oracle return parameters instead of
 * a normal result set, reaching the three OraclePreparedStatement methods by reflection looked up
 * once at class load. Callers prepare with setQuery, bind inputs with setParam, register outputs
 * with bindCol, then call exec. exec copies the first returned row into the bound host variables
 * and records the update count, warnings and a null flag for the getters. Output positions are
 * numbered after the highest input position, so setParam calls must come before bindCol.
 */
package com.veltera.rts;

import com.veltera.logger.Logger;
import com.veltera.logger.LoggerFactory;
import com.veltera.types.CobolVar;
import com.veltera.types.NumericVar;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.Vector;

public class EsqlOraPrepStat {
	private String name;
	private boolean statNoData;
	private int rowCount;
	private Connection con;
	private int type;
	private int holdability;
	private String query;
	private final Logger log = LoggerFactory.get(2048);
	/**
	 * Input host variables indexed by parameter position, padded with nulls for positions never
	 * set; getQueryLog reads them from position 1.
	 */
	private Vector params = new Vector();
	/**
	 * Output host variables indexed by return position, with null gaps in the same way as params.
	 */
	private Vector bindCols = new Vector();
	int handle;
	private SQLWarning warnings;
	private boolean nullResult = false;
	/**
	 * Highest input position bound so far; bindCol adds it to each output index.
	 */
	private int lastCol = 0;

	private static Method registerReturnParameter = null;
	private static Method getReturnResultSet = null;
	private static Method exec = null;
	
	static Class[] mReturnOutPar = {java.lang.Integer.TYPE, java.lang.Integer.TYPE};
	static Class[] nullParamClass = new Class[0];
	static Object [] nullParam = new Object [0];   	
    
	static {

		try {
			// If the driver class or any of the three methods is missing, class initialization
			// fails with VelteraRuntimeException.
			Class sc = Class.forName("oracle.jdbc.OraclePreparedStatement");
			exec = sc.getMethod("execute",nullParamClass);
			registerReturnParameter = sc.getMethod("registerReturnParameter",mReturnOutPar);
			getReturnResultSet = sc.getMethod("getReturnResultSet",nullParamClass);
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}
	
	private PreparedStatement hstmt;

	public EsqlOraPrepStat(String name, int type, int holdability) {
		this.name = name;
		this.type = type;
		this.holdability = holdability;
		this.handle = UserHandles.ssetId(this);
		warnings = null;
	}


	public void setQuery(Connection con, String query) throws SQLException {
		this.query = query;
		this.con = con;
		statNoData = EsqlRuntime.isStatNoData(this.query);
		// A statement from an earlier setQuery is closed first; a failure while closing is ignored
		// so the new statement is still prepared.
		if (hstmt != null) {
			try {
				if (log != null) {
					log.info("Developers log: EsqlOraPrepStat: before close PS "
							+ hstmt);
				}
				hstmt.close();
			} catch (SQLException ignore) {
			}
		}
		hstmt = con.prepareStatement(this.query);
		if (log != null) {
			log.info("Developers log: EsqlOraPrepStat: after open PS " + hstmt);
		}
	}

	public ResultSet exec() throws SQLException {
		bindCols.size();
		// nparams ends up as a null in slot 0, then the non-null output variables in index order,
		// then a trailing null; EsqlRuntime.fillHostVars gets this list.
		Vector nparams = new Vector();
		if(nparams.size()==0)
			nparams.add(0,null);
		for (int i = 0; i < bindCols.size(); i++) {
			if (bindCols.get(i)!=null)
				nparams.add(bindCols.get(i));
		}
		nparams.add(null);
		rowCount = 0;
		if (hstmt != null) {
			try {
				// SQL errors are rethrown; other failures inside the reflective calls are printed,
				// not rethrown, so rowCount, warnings and the null flag are still taken from the
				// statement afterwards.
				exec.invoke(hstmt,nullParam);
				ResultSet rs = (ResultSet)getReturnResultSet.invoke(hstmt,nullParam);
				if(rs!=null){
					// Only the first row of the return result set is moved into host variables.
					rs.next();
					EsqlRuntime.fillHostVars(rs,nparams);				
				}		
			} catch (InvocationTargetException ita) {
				if (ita.getCause() instanceof SQLException)
					throw (SQLException) ita.getCause();
				ita.getCause().printStackTrace();
			} catch (SQLException sqle) {
				throw sqle;
			} catch (Exception ita) {
				ita.getCause().printStackTrace();}
			nullResult = EsqlRuntime.searchNullWithoutInd(bindCols);
			rowCount = hstmt.getUpdateCount();
			warnings = hstmt.getWarnings();
			// Output reaches the caller through the host variables, so this path returns null;
			// rowCount stays 0 unless getUpdateCount replaces it.
			return null;
		} else
			EsqlRuntime.esqlError(7, "/Syntax error");

		return null;
	}

	void setParams(EsqlOraPrepStat psrs) throws SQLException {
		EsqlRuntime.setParams(this.hstmt, this.params);
	}

	public void close() throws SQLException {
		if (hstmt != null) {
			if (log != null) {
				log.info("Developers log: EsqlOraPrepStat: before close PS "
						+ hstmt);
			}
			hstmt.close();
		}
	}

	public boolean isStatNoData() {
		return statNoData;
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

	public int getHandle() {
		return handle;
	}

	public boolean hasNullResult() {
		return nullResult;
	}

	public SQLWarning getWarnings() {
		return warnings;
	}


	/**
	 * Pads bindCols with nulls up to index, stores the host variable there and registers it with
	 * the driver at position index + lastCol. For example, after inputs at positions 1 and 2
	 * (lastCol 2), bindCol with index 1 registers position 3. Driver failures are printed, not
	 * thrown.
	 */
	public void bindCol(CobolVar var, int offset, int index, NumericVar esqlLength, NumericVar esqlType) throws SQLException {
		EsqlHostVar ehv = new EsqlHostVar(var,offset,index,esqlLength,esqlType);
		int k = bindCols.size();
		for (int i = k; i <=index; i++)
			bindCols.add(null);
		
		bindCols.set(index,ehv);
		try {
			registerReturnParameter.invoke(hstmt,index+lastCol,ehv.getFSqlType());
		} catch (InvocationTargetException ita) {
			ita.getCause().printStackTrace();
		} catch (Exception ita) {
			ita.getCause().printStackTrace();
		}	
	}
	public void setParam(CobolVar var, int offset, int index, NumericVar esqlLength, NumericVar esqlType) throws SQLException {
		setParam(var, offset, index, esqlLength, esqlType, (short)-1);
	}

	/**
	 * Pads params up to index and stores an input host variable marked "I"; the shorter overload
	 * passes isNull -1.
	 */
	public void setParam(CobolVar var, int offset, int index, NumericVar esqlLength, NumericVar esqlType, short isNull) throws SQLException {
		int kept_spaces = Config.a(".jdbc.kept_spaces", 1);
		EsqlHostVar ehv = new EsqlHostVar(var, offset, index, esqlLength, esqlType,"I",isNull);
		int k = this.params.size();
		for (int i = k; i <=index; i++)
			this.params.add(null);
		this.params.set(index, ehv);
		lastCol = this.params.size()-1;
		// The value is bound into hstmt at once, so setQuery must already have prepared the
		// statement.
		ehv.fromVar(index,this.hstmt,kept_spaces);
	}

	/**
	 * Builds a log line from the query and, when params has any slot, the trimType value and the
	 * inputs from position 1 in quotes, with unset positions shown as null; kept_spaces -1 prints
	 * values untrimmed, any other value goes through EsqlHostVar.rtrim.
	 */
	public String getQueryLog() {
		String ret = query;
		if (params.size() > 0) {
			int kept_spaces = Config.a(".jdbc.kept_spaces", 1);
			ret += " trimType[" + kept_spaces + "] using[";
			for (int i = 1; i < params.size(); i++) {
				if (i > 1)
					ret += ", ";
				if (params.get(i) != null) {
					if (kept_spaces == -1) {
						ret += "'"
								+ ((EsqlHostVar) params.get(i)).getVar()
										.toString() + "'";
					} else {
						ret += "'"
								+ EsqlHostVar.rtrim(
										((EsqlHostVar) params.get(i)).getVar(),
										kept_spaces, kept_spaces) + "'";
					}
				} else
					ret += "null";
			}
		}
		return ret;
	}

}
