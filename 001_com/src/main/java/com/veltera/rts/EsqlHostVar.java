package com.veltera.rts;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import com.veltera.types.CobolNum;
import com.veltera.types.NumericVar;

/**
 * A host variable of an embedded SQL statement: a parameter whose value goes to the statement, or
 * a column whose value comes back into the item, with its indicator.
 */
public class EsqlHostVar {
	private final ICobolVar var;
	private final int index;
	/** the length item of a VARCHAR group, whose text is var */
	private final ICobolVar esqlLength;
	private final NumericVar esqlType;
	private final short isNull;
	/** the indicator item, null when the host variable has none */
	ICobolVar ind;
	/** the last value read was NULL */
	boolean nullValue;

	public EsqlHostVar(ICobolVar var, int offset, int index, ICobolVar esqlLength, NumericVar esqlType) {
		this(var, offset, index, esqlLength, esqlType, "O", (short) -1);
	}

	/** isNull: 1 the parameter is NULL, 0 it is not, -1 not given (the indicator tells). */
	public EsqlHostVar(ICobolVar var, int offset, int index, ICobolVar esqlLength, NumericVar esqlType,
			String io, short isNull) {
		this.var = offset != 0 ? var.intIOffs(offset) : var;
		this.index = index;
		this.esqlLength = esqlLength;
		this.esqlType = esqlType;
		this.isNull = isNull;
	}

	public ICobolVar getVar() {
		return var;
	}

	/** The java.sql.Types of the item: the program's own type when given. */
	public int getFSqlType() {
		if (esqlType != null && esqlType.toint() != 0)
			return esqlType.toint();
		return var instanceof INumericVar ? Types.DECIMAL : var.isSqlBinary() ? Types.VARBINARY : Types.VARCHAR;
	}

	/** Sets parameter index of the statement from the item. */
	public void fromVar(int index, PreparedStatement ps, int kept_spaces) throws SQLException {
		if (isNull == 1 || isNull == -1 && ind != null && ind.toint() < 0) {
			ps.setNull(index, getFSqlType());
		} else if (var instanceof INumericVar) {
			ps.setBigDecimal(index, ((INumericVar) var).num().bigCobDecValue().toBigDecimal());
		} else if (var.isSqlBinary()) {
			ps.setBytes(index, var.getBytes());
		} else {
			String s = kept_spaces == -1 ? var.toString() : rtrim(var, kept_spaces, kept_spaces);
			if (esqlLength != null && esqlLength.toint() >= 0 && esqlLength.toint() < s.length())
				s = s.substring(0, esqlLength.toint());
			ps.setString(index, s);
		}
	}

	/** Moves column col of the current row into the item; a NULL sets the indicator to -1. */
	void toVar(ResultSet rs, int col) throws SQLException {
		if (var instanceof INumericVar) {
			BigDecimal bd = rs.getBigDecimal(col);
			nullValue = bd == null;
			if (bd != null)
				var.set(CobolNum.noo(bd));
		} else if (var.isSqlBinary()) {
			byte[] b = rs.getBytes(col);
			nullValue = b == null;
			if (b != null)
				var.set(b);
		} else {
			String s = rs.getString(col);
			nullValue = s == null;
			if (s != null)
				var.set(s);
			if (s != null && esqlLength != null)
				esqlLength.set(Math.min(s.length(), var.getLength()));
		}
		if (ind != null)
			ind.set(nullValue ? -1 : 0);
	}

	/**
	 * The value with its trailing spaces taken off; a value of spaces only keeps keepEmpty of them
	 * (a database may take an empty string for NULL). keep -1 takes the value as it is.
	 */
	public static String rtrim(ICobolVar v, int keep, int keepEmpty) {
		String s = v.toString();
		if (keep == -1)
			return s;
		int e = s.length();
		while (e > 0 && s.charAt(e - 1) == ' ')
			e--;
		if (e == 0)
			return s.substring(0, Math.min(s.length(), Math.max(keepEmpty, 0)));
		return s.substring(0, e);
	}

	int getIndex() {
		return index;
	}
}
