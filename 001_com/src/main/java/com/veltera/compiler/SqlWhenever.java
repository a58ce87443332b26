package com.veltera.compiler;

/**
 * EXEC SQL WHENEVER SQLERROR|SQLWARNING|NOT FOUND CONTINUE|GO TO label|PERFORM label|STOP
 * END-EXEC. It sets the action the SQL statements after it take on that condition.
 */
public class SqlWhenever extends SqlStatement {
	static final int CONTINUE = 0;
	static final int GOTO = 1;
	static final int PERFORM = 2;
	static final int STOP = 3;

	private int action;
	private LabelName label;

	public SqlWhenever(ExecSql exec, Token t, Block parent, Pcc pc, TokenManager tm, Errors error)
			throws GeneralErrorException, EndOfProgramException {
		super(exec, t, parent, pc, tm, error);
		Token c = getSqlToken();
		String w = c.getWord().toUpperCase();
		if (w.equals("NOT")) {
			c = getSqlToken();
			w = "NOTFOUND";
		}
		Token a = getSqlToken();
		String aw = a.getWord().toUpperCase();
		if (aw.equals("CONTINUE")) {
			action = CONTINUE;
		} else if (aw.equals("GO") || aw.equals("GOTO") || aw.equals("PERFORM")) {
			action = aw.equals("PERFORM") ? PERFORM : GOTO;
			if (aw.equals("GO")) {
				Token to = getSqlToken();
				if (!to.getWord().equalsIgnoreCase("TO"))
					ungetSqlToken();
			}
			Token l = getSqlToken();
			if (l.getToknum() == ':')
				l = getSqlToken();
			ungetSqlToken();
			label = LabelName.get(parent, tm, error, pc);
		} else if (aw.equals("STOP")) {
			action = STOP;
		} else {
			throw new UnexpectedTokenException(a, error);
		}
		SqlWhenever set = action == CONTINUE ? null : this;
		if (w.equals("SQLERROR"))
			pc.werror = set;
		else if (w.equals("SQLWARNING"))
			pc.warning = set;
		else if (w.equals("NOTFOUND"))
			pc.notFound = set;
		else
			throw new UnexpectedTokenException(c, error);
	}

	public void check() throws GeneralErrorException {
		if (label != null)
			label.check();
	}

	/** The test done after an SQL statement: if (cond) action. */
	String getCode(Block b, String cond) {
		StringBuffer sb = new StringBuffer();
		sb.append(b != null ? b.getIndent() : "      ").append("if (").append(cond).append(") ");
		switch (action) {
		case GOTO:
			sb.append("return ").append(label.getParIdNumber()).append(";");
			break;
		case PERFORM:
			sb.append("perform (").append(label.getParIdNumber()).append(", ")
					.append(label.getParIdNumber()).append(");");
			break;
		default:
			Stop.getStopRunCode(sb, pc.capitalizeNames, null, null);
		}
		sb.append(eol);
		return sb.toString();
	}

	/** The statement itself writes no code. */
	public String getCode() {
		return "";
	}
}
