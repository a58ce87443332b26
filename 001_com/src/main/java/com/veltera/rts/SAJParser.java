/*
 * Turns a JSON character stream into SAX-style events for a DefaultHandler: object members and
 * array items become start/end element pairs named by their key, and scalar values become
 * characters calls. A recursive descent runs from parse through getObject and getArray down to
 * getValue, sharing the reader, the line/column counters and a one-character pushback slot held in
 * fields that parse sets on each call. getChar skips whitespace outside strings. A Handler
 * subclass also receives the kind of each value.
 */
package com.veltera.rts;

import java.io.IOException;
import java.io.Reader;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * A stream parser
 *          
 *The SAJ parser is an alternative to SAX2 parser. It accepts in
 * input the stream on an JSON object that it translates into a sequence
 * of event similar to a SAX2 stream.
 * 
 *@see org.xml.sax.ContentHandler
 */
public class SAJParser {

	/**
	 * Parser event handler. It's almost like DefaultHandler
	 * but with enhanced "characters".
	 */
	public abstract static class Handler extends org.xml.sax.helpers.DefaultHandler {
		/**
		 * Receives a value with its JSON kind; null arrives as the four characters of "null" with
		 * kind STRING.
		 */
		public abstract void characters(char[] ch, int start, int len, ElementType elementType) throws SAXException;
	}

	public enum ElementType {STRING, NUMERIC, BOOLEAN};

	/**
	 * Thrown by getChar when the reader is exhausted; callers turn it into a SAXException with
	 * context.
	 */
	static class EndOfFileException extends IOException {
	}

	// Utility class
	static class MyCharBuffer {
		private char buffer[];
		private int len;
		public MyCharBuffer() {
			buffer = new char[8];
		}
		public void append(char ch) {
			if(len == buffer.length) {
				// Doubles capacity when full, e.g. 8 to 16 to 32 chars, so appends stay cheap on
				// long values.
				char aux[] = new char[len<<1];
				System.arraycopy(buffer, 0, aux, 0, len);
				buffer = aux;
			}
			buffer[len++] = ch;
		}
		public int length() {
			return len;
		}
		/**
		 * Returns the backing array itself, which may be longer than the content; callers must
		 * pass length() as the count.
		 */
		public char[] array() {
			return buffer;
		}
		public String toString() {
			return new String(buffer, 0, len);
		}
	}

	private Attributes dummyAttr = new AttributesImpl();

	private Reader input;
	private DefaultHandler handler;
	private String rootName;
	private int line=1, col=0;
	/**
	 * Pushback slot; -1 means empty, any other value is the next character getChar returns.
	 */
	private int _lookup = -1;
	/**
	 * When true, an unknown escape such as \q keeps the q instead of failing.
	 */
	private final boolean escapeAnyCharacter;
	/**
	 * When true, array items carry "array" as the uri argument and empty arrays are reported as
	 * one empty element.
	 */
	private final boolean copyGen;

	public SAJParser() {
		this(false, false);
	}

	public SAJParser(boolean escapeAnyCharacter) {
		this(escapeAnyCharacter, false);
	}

	public SAJParser(boolean escapeAnyCharacter, boolean copyGen) {
		this.escapeAnyCharacter = escapeAnyCharacter;
		this.copyGen = copyGen;
	}

	static final char NULL_ARRAY[] = "null".toCharArray();

	private void exceptionChar(int ch) throws SAXException {
		throw new SAXException("Unxpected character '"+(char)ch+"' line="+line+", col="+col);
	}
	
	private void ungetChar(char ch) {
		// A second pushback before a read would overwrite the first and lose a character, so it
		// fails instead.
		if(_lookup < 0) {
			_lookup = ch;
		} else {
			throw new RuntimeException("Internal error: lookup > 1!");
		}
	}
	
	private char getChar() throws IOException {
		return getChar(false);
	}
	
	private char getChar(boolean isString) throws IOException {
		if(_lookup >= 0) {
			int ret = _lookup;
			_lookup = -1;
			return (char)ret;
		}
		int ch;
		while((ch = input.read()) >= 0) {
			// A newline only advances line and resets col; it is never returned, even while
			// reading a string.
			if(ch == '\n') {
				line++;
				col = 1;
			} else {
				col++;
				// Outside strings every character at or below space is skipped; inside, all but
				// newline are returned.
				if(ch > ' ' || isString) return (char)ch;
			}
		}
		input.close();
		throw new EndOfFileException();
	}

	private MyCharBuffer getNumber(char ch0) throws IOException, SAXException {
		MyCharBuffer sb = new MyCharBuffer();
		char ch = ch0;
		// Accepts an optional minus, digits, an optional fraction and an optional signed exponent,
		// so "-12.5e+3" is collected whole.
		if(ch == '-' || (ch >= '0' && ch <= '9')) {
			sb.append(ch);
			while((ch = getChar()) >= '0' && ch <= '9') sb.append(ch);
			if(ch == '.') {
				sb.append(ch);
				while((ch = getChar()) >= '0' && ch <= '9') sb.append(ch);
			}
			if(ch == 'e' || ch == 'E') {
				sb.append(ch);
				ch = getChar();
				if(ch == '+' || ch == '-' ) {
					sb.append(ch);
					ch = getChar();
				}
				while(ch >= '0' && ch <= '9') {
					sb.append(ch);
					ch = getChar();
				}
			}
			// Pushes back the first non-number character so the enclosing array or object loop
			// reads it as its separator or closer.
			ungetChar(ch);
		} else {
			exceptionChar(ch0);
		}
		return sb;
	}

	private MyCharBuffer getString(char ch) throws IOException, SAXException {
		MyCharBuffer sb = new MyCharBuffer();
		if(ch == '"') {
			try {
				// Reads with isString so spaces inside the quotes are kept; the character after a
				// backslash is read with whitespace skipping.
				while((ch = getChar(true)) != '"') {
					if(ch == '\\') {
						switch(ch = getChar()) {
						case '"':
						case '\\':
						case '/':
							sb.append(ch);
							break;
						case 'b':
							sb.append('\b');
							break;
						case 'f':
							sb.append('\f');
							break;
						case 'n':
							sb.append('\n');
							break;
						case 'r':
							sb.append('\r');
							break;
						case 't':
							sb.append('\t');
							break;
						case 'u':
							char u16 = 0;
							for(int i=0; i<4; i++) {
								u16 *= 16;
								switch(ch = getChar()) {
								case '0': case '1': case '2': case '3':
								case '4': case '5': case '6': case '7':
								case '8': case '9':
									u16 += ch-'0';
									break;
								case 'a': case 'b': case 'c': case 'd':
								case 'e': case 'f':
									u16 += ch-'a'+10;
									break;
								case 'A': case 'B': case 'C': case 'D':
								case 'E': case 'F':
									u16 += ch-'A'+10;
									break;
								default:
									exceptionChar(ch);
								}
							}
							sb.append(u16);
							break;
						default:
							if(escapeAnyCharacter) {
								sb.append(ch);
							} else {
								exceptionChar(ch);
							}
						}
					} else {
						sb.append(ch);
					}
				}
			} catch(EndOfFileException e) {
				// End of input inside quotes is reported here without a position.
				throw new SAXException("Unclosed string");
			}
		} else {
			exceptionChar(ch);
		}
		return sb;
	}

	private void characters(char[] ch, int start, int length, ElementType newElem) throws SAXException {
		// A plain DefaultHandler gets the value without its kind.
		if(handler instanceof Handler) {
			((Handler)handler).characters(ch, start, length, newElem);
		} else {
			handler.characters(ch, start, length);
		}
	}

	private void getValue(char ch0) throws IOException, SAXException {
		char ch = ch0;
		switch(ch) {
		case '{':
			getObject(ch0);
			break;
		case '"':
			{
				MyCharBuffer val = getString(ch0);
				characters(val.array(), 0, val.length(), ElementType.STRING);
			}
			break;
		case 't':
			// Keywords are matched letter by letter; the first mismatching letter is the one
			// reported.
			if((ch = getChar()) == 'r' && (ch = getChar()) == 'u' &&
			(ch = getChar()) == 'e') {
				char out[] = {'t', 'r', 'u', 'e'};
				characters(out, 0, 4, ElementType.BOOLEAN);
			} else {
				exceptionChar(ch);
			}
			break;
		case 'f':
			if((ch = getChar()) == 'a' && (ch = getChar()) == 'l' &&
			(ch = getChar()) == 's' &&	(ch = getChar()) == 'e') {
				char out[] = {'f', 'a', 'l', 's', 'e'};
				characters(out, 0, 5, ElementType.BOOLEAN);
			} else {
				exceptionChar(ch);
			}
			break;
		case 'n':
			if((ch = getChar()) == 'u' && (ch = getChar()) == 'l' &&
			(ch = getChar()) == 'l') {
				// Handlers cannot tell this from the string "null" by kind alone, since both
				// arrive as STRING.
				characters(NULL_ARRAY, 0, 4, ElementType.STRING);
			} else {
				exceptionChar(ch);
			}
			break;
		case '-':
		case '0': case '1': case '2': case '3': case '4':
		case '5': case '6': case '7': case '8': case '9':
			{
				MyCharBuffer val = getNumber(ch0);
				characters(val.array(), 0, val.length(), ElementType.NUMERIC);
			}
			break;
		default:
			exceptionChar(ch0);
		}
	}

	private void getArray(final String name) throws IOException, SAXException {
		char ch;
		
		// Each item is wrapped in an element named by the array's key, so ["a","b"] under key k
		// yields two k elements; a nested array repeats the same name one level deeper.
		do {
			ch = getChar();
			if(ch == ']') {
				// Without copyGen an empty array produces no events at all.
				if(copyGen) {
					// This is an empty array
					handler.startElement("array", name, name, dummyAttr);
					characters(new char[0], 0, 0, ElementType.STRING);
					handler.endElement("", name, name);
				}
				break;
			}
			handler.startElement(copyGen ? "array" : "", name, name, dummyAttr);
			if(ch == '[') {
				getArray(name);
			} else {
				getValue(ch);
			}
			handler.endElement("", name, name);
		} while((ch = getChar()) == ',');
		if(ch != ']') exceptionChar(ch);
	}

	private void getObject(char ch0) throws IOException, SAXException {
		String name;
		char ch;
		int extClose;
		// Counts members; an empty object {} emits one zero-length characters call so the
		// enclosing element still receives text.
		extClose = 0;
		do {
			ch = getChar();
			if(ch == '}') {
				// Pushes the brace back so the loop condition reads it, ends the loop, and the
				// check below accepts it.
				ungetChar(ch);
			} else {
				extClose++;
				name = getString(ch).toString();
				if((ch = getChar()) == ':') {
					ch = getChar();
					if(ch == '[') {
						getArray(name);
					} else {
						handler.startElement("", name, name, dummyAttr);
						getValue(ch);
						handler.endElement("", name, name);
					}
				} else {
					exceptionChar(ch);
				}
			}
		} while((ch = getChar()) == ',');
		if(ch != '}') exceptionChar(ch);
		if(extClose == 0) characters(new char[0], 0, 0, ElementType.STRING);
	}

	/**
	 * Start a parser job
	 * @param aInput input JSON stream
	 * @param aHandler XML SAX style event receiver
	 * @param aRootName if not null wraps the document with this element name
	 * @throws IOException
	 * @throws SAXException
	 */
	public void parse(Reader aInput, DefaultHandler aHandler, String aRootName) throws IOException, SAXException {
		input = aInput;
		rootName = aRootName;
		handler = aHandler;
		char ch0, ch;
		try {
			// Only '[' or '{' may start the document; anything else fails before any element is
			// opened.
			ch = ch0 = getChar();
			handler.startDocument();
			// Without a root name a top-level array's items are elements named by the empty
			// string.
			if(rootName != null) {
				handler.startElement("", rootName, rootName, dummyAttr);
			}
			try {
				switch(ch) {
				case '[':
					getArray("");
					break;
				case '{':
					getObject(ch0);
					break;
				default:
					exceptionChar(ch0);
				}
			} catch(EndOfFileException e) {
				// End of input after the first character is reported here with the current
				// position.
				throw new SAXException("Unexpected end of JSON file line="+line+", col="+col);
			}
			if(rootName != null) {
				handler.endElement("", rootName, rootName);
			}
			handler.endDocument();
		} catch(EndOfFileException e) {
			// Reached only when the input is empty or only whitespace, since later end-of-input is
			// already converted above.
			throw new SAXException("Void JSON file!");
		}
	}
}
