package com.veltera.rts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A data item as a JSON object, and back: the items of a group are the members of its object,
 * under the names XMLStream gives them; a table item is an array of its occurrences; a numeric
 * item is a number, another elementary item a string (trailing blanks off).
 */
public class JSONStream extends XMLStream {

	private String name;
	private Charset charset = StandardCharsets.UTF_8;

	public JSONStream(ICobolVar var) {
		super(var);
	}

	/** An item read from the member name of the object (the object itself when null), in the charset. */
	public JSONStream(ICobolVar var, String name, Charset charset) {
		super(var);
		this.name = name;
		if (charset != null)
			this.charset = charset;
	}

	public void writeToStringBuffer(StringBuffer sb) {
		if (isGroup(var))
			object(var, null, sb);
		else
			value(var, null, sb);
	}

	public void writeToPrintWriter(PrintWriter pw) {
		StringBuffer sb = new StringBuffer();
		writeToStringBuffer(sb);
		pw.print(sb);
		pw.flush();
	}

	private void object(ICobolVar v, int[] n, StringBuffer sb) {
		sb.append('{');
		boolean first = true;
		for (ICobolVar c : children(v)) {
			String name = name(c);
			if (name == null)
				continue;
			if (!first)
				sb.append(',');
			first = false;
			string(name, sb);
			sb.append(':');
			int[] max = c.getDimensions();
			int have = n == null ? 0 : n.length;
			if (max != null && max.length > have) {
				sb.append('[');
				List<int[]> occ = occurrences(c, n);
				for (int i = 0; i < occ.size(); i++) {
					if (i > 0)
						sb.append(',');
					member(c, occ.get(i), sb);
				}
				sb.append(']');
			} else {
				member(c, n, sb);
			}
		}
		sb.append('}');
	}

	private void member(ICobolVar c, int[] n, StringBuffer sb) {
		if (isGroup(c))
			object(c, n, sb);
		else
			value(c, n, sb);
	}

	private static void value(ICobolVar v, int[] n, StringBuffer sb) {
		ICobolVar item = at(v, n);
		if (item instanceof INumericVar) {
			String s = value(item).trim().replace(',', '.');
			sb.append(s.length() == 0 ? "0" : new BigDecimal(s).toPlainString());
		} else {
			string(value(item), sb);
		}
	}

	private static void string(String s, StringBuffer sb) {
		sb.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '"' || c == '\\')
				sb.append('\\').append(c);
			else if (c < ' ')
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		sb.append('"');
	}

	public void readFromStream(InputStream in) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try {
			in.transferTo(b);
			readFromString(b.toString(charset));
		} catch (IOException e) {
			throw new VelteraRuntimeException(e);
		}
	}

	public void readFromString(String s) {
		Object value = new Parser(s).value();
		if (name != null)
			value = value instanceof Map ? ((Map) value).get(name) : null;
		read(var, null, value);
	}

	public void readFromString(String s, String encoding) {
		readFromString(s);
	}

	/** Reads the JSON value into the occurrence n of the item v. */
	private void read(ICobolVar v, int[] n, Object value) {
		if (!isGroup(v)) {
			if (value != null && !(value instanceof Map) && !(value instanceof List))
				setValue(at(v, n), value.toString());
			return;
		}
		if (!(value instanceof Map))
			return;
		Map m = (Map) value;
		for (ICobolVar c : children(v)) {
			String name = name(c);
			if (name == null || !m.containsKey(name))
				continue;
			Object member = m.get(name);
			List<int[]> occ = occurrences(c, n);
			if (member instanceof List) {
				List l = (List) member;
				for (int i = 0; i < occ.size() && i < l.size(); i++)
					read(c, occ.get(i), l.get(i));
			} else {
				read(c, occ.get(0), member);
			}
		}
	}

	/** JSON text to Map, List, String, the number's text, Boolean or null. */
	private static class Parser {
		private final String s;
		private int pos;

		Parser(String s) {
			this.s = s;
		}

		private char next() {
			while (pos < s.length() && Character.isWhitespace(s.charAt(pos)))
				pos++;
			if (pos >= s.length())
				throw new VelteraRuntimeException(4, "JSON: unexpected end");
			return s.charAt(pos);
		}

		private void expect(char c) {
			if (next() != c)
				throw new VelteraRuntimeException(4, "JSON: '" + c + "' expected at " + pos);
			pos++;
		}

		Object value() {
			char c = next();
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				pos++;
				if (next() == '}') {
					pos++;
					return m;
				}
				do {
					String key = string();
					expect(':');
					m.put(key, value());
				} while (comma());
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<Object>();
				pos++;
				if (next() == ']') {
					pos++;
					return l;
				}
				do {
					l.add(value());
				} while (comma());
				expect(']');
				return l;
			}
			if (c == '"')
				return string();
			int start = pos;
			while (pos < s.length() && ",}] \t\r\n".indexOf(s.charAt(pos)) < 0)
				pos++;
			String word = s.substring(start, pos);
			if (word.equals("null"))
				return null;
			if (word.equals("true") || word.equals("false"))
				return Boolean.valueOf(word);
			return word;
		}

		private boolean comma() {
			if (next() == ',') {
				pos++;
				return true;
			}
			return false;
		}

		private String string() {
			expect('"');
			StringBuilder sb = new StringBuilder();
			for (;;) {
				if (pos >= s.length())
					throw new VelteraRuntimeException(4, "JSON: unterminated string");
				char c = s.charAt(pos++);
				if (c == '"')
					return sb.toString();
				if (c == '\\') {
					char e = s.charAt(pos++);
					switch (e) {
					case 'n':
						sb.append('\n');
						break;
					case 't':
						sb.append('\t');
						break;
					case 'r':
						sb.append('\r');
						break;
					case 'b':
						sb.append('\b');
						break;
					case 'f':
						sb.append('\f');
						break;
					case 'u':
						sb.append((char) Integer.parseInt(s.substring(pos, pos + 4), 16));
						pos += 4;
						break;
					default:
						sb.append(e);
					}
				} else {
					sb.append(c);
				}
			}
		}
	}
}
