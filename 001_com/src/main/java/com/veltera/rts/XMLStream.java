package com.veltera.rts;

import com.veltera.types.CobolNum;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A data item as an XML document, and back: a group is an element holding its items' elements,
 * an elementary item an element holding its trimmed value; the name is the item's XML identifier
 * or else its name, FILLER is left out, an item with the attribute flag is an attribute of its
 * group's element, a table item one element for each occurrence. A raw (binary) item is sent as an
 * MTOM attachment: its element holds an xop:Include of the attachment, kept in getMtomItems().
 */
public class XMLStream {
	private static final String XOP = "http://www.w3.org/2004/08/xop/include";

	protected final ICobolVar var;
	private final Map<String, ICobolVar> mtomItems = new LinkedHashMap<String, ICobolVar>();

	public XMLStream(ICobolVar var) {
		if (var == null)
			throw new IllegalArgumentException("no data item");
		this.var = var;
	}

	public Map<String, ICobolVar> getMtomItems() {
		return mtomItems;
	}

	/** The XML name of the item; null for FILLER. */
	protected static String name(ICobolVar v) {
		IXMLAttributes xa = v.getIXMLAttributes();
		String name = xa != null && xa.getIdentifier() != null ? xa.getIdentifier() : v.getName();
		return name == null || "FILLER".equalsIgnoreCase(name) ? null : name;
	}

	protected static boolean isGroup(ICobolVar v) {
		Enumeration e = v.getChildren();
		return e != null && e.hasMoreElements();
	}

	protected static boolean isAttribute(ICobolVar v) {
		IXMLAttributes xa = v.getIXMLAttributes();
		return xa != null && xa.isAttribute();
	}

	protected static boolean isRaw(ICobolVar v) {
		IXMLAttributes xa = v.getIXMLAttributes();
		return xa != null && xa.isRaw();
	}

	protected static List<ICobolVar> children(ICobolVar v) {
		List<ICobolVar> l = new ArrayList<ICobolVar>();
		for (Enumeration e = v.getChildren(); e != null && e.hasMoreElements();)
			l.add((ICobolVar) e.nextElement());
		return l;
	}

	/** The index vectors of the item's occurrences below the indexes n of its groups. */
	protected static List<int[]> occurrences(ICobolVar v, int[] n) {
		List<int[]> l = new ArrayList<int[]>();
		int[] max = v.getDimensions();
		int have = n == null ? 0 : n.length;
		if (max == null || max.length <= have) {
			l.add(n);
		} else {
			for (int p = 1; p <= max[have]; p++) {
				int[] k = new int[have + 1];
				if (n != null)
					System.arraycopy(n, 0, k, 0, have);
				k[have] = p;
				l.addAll(occurrences(v, k));
			}
		}
		return l;
	}

	protected static ICobolVar at(ICobolVar v, int[] n) {
		return n == null || n.length == 0 ? v : v.intIAt(n);
	}

	/** The value of an elementary item as text: trailing blanks off. */
	protected static String value(ICobolVar v) {
		String s = v.toString();
		int e = s.length();
		while (e > 0 && s.charAt(e - 1) == ' ')
			e--;
		return s.substring(0, e);
	}

	/** Sets an elementary item from text: a number for a numeric item. */
	protected void setValue(ICobolVar v, String text) {
		if (v instanceof INumericVar) {
			String t = text.trim().replace(',', '.');
			BigDecimal d = t.length() == 0 ? BigDecimal.ZERO : new BigDecimal(t);
			v.set(CobolNum.noo(d.unscaledValue().longValue(), d.scale()));
		} else {
			v.set(text);
		}
	}

	protected static void escape(String s, StringBuffer sb) {
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&':
				sb.append("&amp;");
				break;
			case '<':
				sb.append("&lt;");
				break;
			case '>':
				sb.append("&gt;");
				break;
			case '"':
				sb.append("&quot;");
				break;
			default:
				sb.append(c);
			}
		}
	}

	public void writeToStringBuffer(StringBuffer sb) {
		write(var, null, sb);
	}

	public void writeToPrintWriter(PrintWriter pw) {
		StringBuffer sb = new StringBuffer();
		writeToStringBuffer(sb);
		pw.print(sb);
		pw.flush();
	}

	protected void write(ICobolVar v, int[] n, StringBuffer sb) {
		String name = name(v);
		if (name == null)
			return;
		for (int[] k : occurrences(v, n)) {
			sb.append('<').append(name);
			if (!isGroup(v)) {
				sb.append('>');
				ICobolVar item = at(v, k);
				if (isRaw(v)) {
					String id = name + (k == null ? "" : "." + mtomItems.size());
					mtomItems.put(id, item);
					sb.append("<xop:Include xmlns:xop=\"").append(XOP).append("\" href=\"cid:").append(id)
							.append("\"/>");
				} else {
					escape(value(item), sb);
				}
			} else {
				List<ICobolVar> items = children(v);
				for (ICobolVar c : items) {
					if (isAttribute(c) && name(c) != null && !isGroup(c)) {
						sb.append(' ').append(name(c)).append("=\"");
						escape(value(at(c, k)), sb);
						sb.append('"');
					}
				}
				sb.append('>');
				for (ICobolVar c : items)
					if (!isAttribute(c))
						write(c, k, sb);
			}
			sb.append("</").append(name).append('>');
		}
	}

	public void readFromStream(InputStream in) {
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(false);
			f.setExpandEntityReferences(false);
			f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			DocumentBuilder b = f.newDocumentBuilder();
			read(var, null, b.parse(in).getDocumentElement());
		} catch (Exception e) {
			throw new VelteraRuntimeException(e);
		}
	}

	public void readFromString(String s) {
		readFromString(s, "UTF-8");
	}

	public void readFromString(String s, String encoding) {
		try {
			readFromStream(new ByteArrayInputStream(s.getBytes(encoding)));
		} catch (UnsupportedEncodingException e) {
			throw new VelteraRuntimeException(e);
		}
	}

	/** Local name of an element or attribute: the prefix is not compared. */
	private static String local(String qname) {
		int colon = qname.indexOf(':');
		return colon < 0 ? qname : qname.substring(colon + 1);
	}

	private static List<Element> elements(Element e, String name) {
		List<Element> l = new ArrayList<Element>();
		for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
			if (c instanceof Element && local(c.getNodeName()).equalsIgnoreCase(name))
				l.add((Element) c);
		return l;
	}

	/** Reads the element e into the occurrence n of the item v. */
	private void read(ICobolVar v, int[] n, Element e) {
		if (!isGroup(v)) {
			setValue(at(v, n), e.getTextContent());
			return;
		}
		for (ICobolVar c : children(v)) {
			String name = name(c);
			if (name == null)
				continue;
			List<int[]> occ = occurrences(c, n);
			if (isAttribute(c)) {
				if (e.hasAttribute(name))
					setValue(at(c, occ.get(0)), e.getAttribute(name));
				continue;
			}
			List<Element> found = elements(e, name);
			for (int i = 0; i < occ.size() && i < found.size(); i++)
				read(c, occ.get(i), found.get(i));
		}
	}
}
