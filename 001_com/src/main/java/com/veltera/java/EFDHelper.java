/*
 * Parses an XML description of a record's fields and keys with a SAX parser, builds a tree of
 * Field nodes and a list of Key objects, then turns the tree into a CobolVarHelper layout. The
 * constructor runs the whole parse, so getVarHelper, getKeys and getKeyCount only read what it
 * left behind. While parsing, startElement and endElement share a stack of open field and occurs
 * nodes, so each new node attaches to the one that encloses it. They also share a current-key
 * reference, so each part element is added to the most recent key. getVarHelper walks the tree
 * depth-first, opening a group for each node with children and mapping each leaf type to a picture
 * call.
 */
package com.veltera.java;

import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.RtsUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class EFDHelper extends DefaultHandler {

	enum Type {
		NumUnsigned, NumSignSep, NumSigned, NumSepLead, NumLeading, CompSigned, CompUnsigned, PackedPositive, PackedSigned, PackedUnsigned, BinarySigned, BinaryUnsigned, NativeSigned, NativeUnsigned, Float, Alphanum, JavaObject, National
	}

	public static class Field {
		final String name;

		final int offset;

		final int size;

		final Type type;

		final int digits;

		final int scale;

		final int number;

		final boolean hidden = false;

		private ArrayList<Field> children;

		/**
		 * A missing or non-numeric attribute becomes -1, since Integer.parseInt throws
		 * NumberFormatException for null as well as for bad text. A positive number marks an
		 * occurs node: its name is FILLER, its offset, digits and scale are -1, and its type is
		 * Alphanum. Otherwise the type text must match an enum constant name exactly; unknown or
		 * absent text falls back to Alphanum.
		 */
		Field(Attributes a) {
			int size;
			try {
				size = Integer.parseInt(a.getValue("size"));
			} catch (NumberFormatException e) {
				size = -1;
			}
			this.size = size;
			int number;
			try {
				number = Integer.parseInt(a.getValue("number"));
			} catch (NumberFormatException e) {
				number = -1;
			}
			this.number = number;
			if (number > 0) {
				this.name = "FILLER";
				this.offset = -1;
				this.type = Type.Alphanum;
				this.digits = -1;
				this.scale = -1;
			} else {
				this.name = a.getValue("name");
				int offset;
				try {
					offset = Integer.parseInt(a.getValue("offset"));
				} catch (NumberFormatException e) {
					offset = -1;
				}
				this.offset = offset;
				String tString = a.getValue("type");
				Type type = Type.Alphanum;
				if (tString != null) {
					for (Type t : Type.values()) {
						if (tString.equals(t.toString())) {
							type = t;
							break;
						}
					}
				}
				this.type = type;
				int digits;
				try {
					digits = Integer.parseInt(a.getValue("digits"));
				} catch (NumberFormatException e) {
					digits = -1;
				}
				this.digits = digits;
				int scale;
				try {
					scale = Integer.parseInt(a.getValue("scale"));
				} catch (NumberFormatException e) {
					scale = -1;
				}
				this.scale = scale;
			}
		}

		void addChild(Field field) {
			if (children == null) {
				children = new ArrayList<Field>();
			}
			children.add(field);
		}

		/**
		 * children stays null until the first addChild, so false here means a leaf; children()
		 * must only be called when this returns true.
		 */
		boolean hasChildren() {
			return children != null;
		}

		Iterator<Field> children() {
			return children.iterator();
		}

		/**
		 * An occurs node prints as "occurs N;size", for example number 3 and size 10 give "occurs
		 * 3;10". A group ends with " group", and a leaf appends type;digits;scale.
		 */
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			if (number > 0) {
				sb.append("occurs ");
				sb.append(number);
				sb.append(";");
				sb.append(size);
			} else {
				sb.append(name);
				sb.append(" ");
				sb.append(offset);
				sb.append(";");
				sb.append(size);
				if (children != null) {
					sb.append(" group");
				} else {
					sb.append(";");
					sb.append(type);
					sb.append(";");
					sb.append(digits);
					sb.append(";");
					sb.append(scale);
				}
			}
			return sb.toString();
		}
	}

	/**
	 * Holds the names of the key's part fields in document order, plus whether the key allows
	 * duplicates.
	 */
	public static class Key {
		private final ArrayList<String> fields = new ArrayList<String>();

		final boolean dups;

		private Key(boolean dups) {
			this.dups = dups;
		}

		public String[] getFields() {
			return fields.toArray(new String[fields.size()]);
		}
		
		public boolean duplicates() {
			return dups;
		}
	}

	private Field root;

	private Stack<Field> stack = new Stack<Field>();

	private Key key;
	private ArrayList<Key> keys = new ArrayList<Key>();

	public EFDHelper(String file) throws IOException {
		this(new FileInputStream(file));
	}

	public EFDHelper(InputStream is) throws IOException {
		SAXParserFactory factory = RtsUtil.newSAXParserFactory();
		factory.setNamespaceAware(false);

		try {
			SAXParser parser = factory.newSAXParser();
			parser.parse(is, this);
		} catch (ParserConfigurationException e) {
			throw new VelteraRuntimeException(e);
		} catch (SAXException e) {
			if (e.getException() != null) {
				throw new VelteraRuntimeException(e.getException());
			} else {
				throw new VelteraRuntimeException(e);
			}
		}
	}

	@Override
	public void startElement(String ns, String localName, String qName,
			Attributes a) throws SAXException {
		// Both field and occurs elements become tree nodes. The first one becomes root, and later
		// ones attach to the top of the stack, which is the innermost element still open.
		if ("field".equals(qName) || "occurs".equals(qName)) {

			Field f = new Field(a);
			if (root == null) {
				root = f;
			} else {
				stack.peek().addChild(f);
			}
			stack.push(f);
		} else if ("key".equals(qName)) {
			// Only the exact value "true" allows duplicates; any other value, or no value, gives
			// false. The new key becomes current, so the part elements that follow go into it.
			if ("true".equals(a.getValue("duplicate"))) {
				keys.add(key = new Key(true));
			} else {
				keys.add(key = new Key(false));
			}
		} else if ("part".equals(qName)) {
			// Relies on an earlier key element having set the current key.
			key.fields.add(a.getValue("name"));
		}

	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {

		// Popping for the same element names that push keeps the stack in step with the nesting.
		if ("field".equals(qName) || "occurs".equals(qName)) {
			stack.pop();
		}
	}

	/**
	 * Returns null when no field or occurs element was parsed; otherwise the root is emitted
	 * inside a new helper named FILLER.
	 */
	public CobolVarHelper getVarHelper(int copt) {
		if (root != null) {
			CobolVarHelper cvh = new CobolVarHelper("FILLER", copt);
			getVarRecur(root, cvh);
			return cvh;
		} else {
			return null;
		}
	}

	public CobolVarHelper getVarHelper() {
		return getVarHelper(0);
	}

	private void getVarRecur(Field f, CobolVarHelper cvh) {
		if (f.hasChildren()) {
			cvh.group(f.name);
			// The occurs count is applied right after the group opens, before its children are
			// emitted, and endGroup closes the group after the recursion.
			if (f.number > 0) {
				cvh.occurs(f.number);
			}
			for (Iterator<Field> it = f.children(); it.hasNext();) {
				getVarRecur(it.next(), cvh);
			}
			cvh.endGroup();
		} else {
			switch (f.type) {
			case NumUnsigned:
				// Integer digits are digits minus scale, so digits 7 and scale 2 give 5 integer
				// and 2 decimal places.
				cvh.pic9(f.name, f.digits - f.scale, f.scale);
				break;
			case NumSignSep:
				cvh.picS9(f.name, f.digits - f.scale, f.scale).signSeparate(
						true);
				break;
			case NumSigned:
				cvh.picS9(f.name, f.digits - f.scale, f.scale);
				break;
			case NumSepLead:
				cvh.picS9(f.name, f.digits - f.scale, f.scale).signSeparate(
						true).signLeading(true);
				break;
			case NumLeading:
				cvh.picS9(f.name, f.digits - f.scale, f.scale).signLeading(true);
				break;
			case CompSigned:
				cvh.picS9Comp2(f.name, f.digits - f.scale, f.scale);
				break;
			case CompUnsigned:
				cvh.pic9Comp2(f.name, f.digits - f.scale, f.scale);
				break;
			case PackedPositive:
				cvh.pic9Comp3(f.name, f.digits - f.scale, f.scale);
				break;
			case PackedSigned:
				cvh.picS9Comp3(f.name, f.digits - f.scale, f.scale);
				break;
			case PackedUnsigned:
				cvh.pic9Comp6(f.name, f.digits - f.scale, f.scale);
				break;
			case BinarySigned:
				// A 2-byte signed binary of 5 digits maps to pic9Comp1; every other signed binary
				// goes to picS9Comp4.
				if (f.size == 2 && f.digits == 5) {
					cvh.pic9Comp1(f.name);
				} else {
					cvh.picS9Comp4(f.name, f.digits - f.scale, f.scale);
				}
				break;
			case BinaryUnsigned:
				cvh.pic9Comp4(f.name, f.digits - f.scale, f.scale);
				break;
			case NativeSigned:
				cvh.picS9Comp5(f.name, f.digits - f.scale, f.scale);
				break;
			case NativeUnsigned:
				cvh.pic9Comp5(f.name, f.digits - f.scale, f.scale);
				break;
			case Float:
				// Size 4 selects a float; any other size selects a double.
				if (f.size == 4) {
					cvh.picFloat(f.name);
				} else {
					cvh.picDouble(f.name);
				}
				break;
			case National:
				// The size is in bytes at two per character, so size 10 gives 10 / 2 = 5.
				cvh.picN(f.name, f.size / 2);
				break;
			// JavaObject has no case of its own, so it is also emitted as picX of its size.
			default: // Alphanum
				cvh.picX(f.name, f.size);
			}
		}
	}

	public int getKeyCount() {
		return keys.size();
	}

	public Key[] getKeys() {
		return keys.toArray(new Key[keys.size()]);
	}
}
