package com.veltera.compiler;

import java.util.Hashtable;

/**
 * A WHEN of the EFD/XFD directives: the record layout that follows is used when field op value
 * holds (or, for OTHER, when no other WHEN of the field holds), and may be kept in its own table.
 */
public class EfdWhen {
	private final StringList fields = new StringList();
	private final StringList values = new StringList();
	private final StringList others = new StringList();
	private final String operator;
	private final String tableName;
	private int number;

	public EfdWhen(String field, String operator, String value, String tableName) {
		fields.addItem(field);
		this.operator = operator;
		if ("OTHER".equalsIgnoreCase(value))
			others.addItem(field);
		else
			values.addItem(value);
		this.tableName = tableName;
	}

	public void setNumber(int n) {
		number = n;
	}

	public int getNumber() {
		return number;
	}

	public StringList getFields() {
		return fields;
	}

	public StringList getOthers() {
		return others;
	}

	public boolean isOther() {
		return others.getItemNum() > 0;
	}

	public String getTableName() {
		return tableName;
	}

	/** The XML condition of the WHEN, number n. */
	public void getCode(StringBuffer sb, String eol, String tb, Hashtable notCond, int n) {
		String f = fields.elementAt(0).replace('-', '_');
		sb.append(tb).append("<condition id='").append(n).append("'");
		if (isOther()) {
			Object nc = notCond.get(fields.elementAt(0));
			sb.append(" field='").append(f).append("' op='other'>").append(eol);
			if (nc != null)
				sb.append(nc);
			sb.append(tb).append("</condition>").append(eol);
		} else {
			sb.append(" field='").append(f).append("' op='").append(xml(operator))
					.append("' value='").append(xml(values.elementAt(0))).append("'/>").append(eol);
		}
	}

	/** The negated condition of this WHEN on field name, for the OTHER of that field. */
	public void getNotCond(StringBuffer sb, String name, String tb, String eol) {
		if (isOther() || !fields.elementAt(0).replace('-', '_').equals(name))
			return;
		sb.append(tb).append(" <not field='").append(name).append("' op='").append(xml(operator))
				.append("' value='").append(xml(values.elementAt(0))).append("'/>").append(eol);
	}

	/** The table filter of the WHEN for c-tree records. */
	public void getCodeCtree(StringBuffer sb, String eol, String tb, StringBuffer filter,
			VariableDeclaration alias, boolean not) {
		if (isOther())
			return;
		if (filter.length() > 0)
			filter.append(" || ");
		filter.append(fields.elementAt(0).replace('-', '_')).append(' ').append(operator)
				.append(' ').append(values.elementAt(0));
	}

	private static String xml(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("'", "&apos;");
	}
}
