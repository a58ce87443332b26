/*
 * Routes listing output either straight to a ListingWriter or, when a line vector is given, into
 * that vector for deferred formatting. In buffered mode the write methods only append ListingLine
 * objects, and close renders them. Numbered source lines get a six-digit sequence number and a
 * copy marker, matching ErrorInfo messages are printed right beneath each line, and a message
 * table plus severity totals follow. In direct mode text passes through unchanged and close only
 * closes the writer. close must be the last call, since it closes the writer in both modes.
 */
package com.veltera.compiler;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;
import java.util.Vector;

class ListingLineHandler {

	final ListingWriter writer;
	/**
	 * Non-null selects buffered mode; null sends every write straight to the writer.
	 */
	final Vector<ListingLine> lines;

	ListingLineHandler(ListingWriter w, Vector<ListingLine> l) {
		writer = w;
		lines = l;
	}

	void write(String line) throws IOException {
		if (lines != null)
			lines.addElement(new ListingLine(line));
		else
			writer.write(line);
	}

	void writeLines(String line) throws IOException {
		if (lines != null) {
			BufferedReader r = new BufferedReader(new StringReader(line));
			// readLine drops line terminators, so CobolToken.eol is re-appended to each piece;
			// "a\nb" becomes two unnumbered entries, "a"+eol and "b"+eol.
			for (String s = r.readLine(); s != null; s = r
					.readLine())
				lines.addElement(new ListingLine(s + CobolToken.eol));
			r.close();
		} else
			writer.write(line);
	}

	void write(ListingLine line) throws IOException {
		if (lines != null)
			lines.addElement(line);
		else
			writer.write(line.text);
	}

	/**
	 * In buffered mode nothing has reached the writer yet, so there is nothing to flush.
	 */
	void flush() throws IOException {
		if (lines == null)
			writer.flush();
	}

	/**
	 * Errors are matched to lines by source file index and line number, not by listing sequence
	 * number; a null errors vector prints no messages and no summary.
	 */
	void close(Vector<ErrorInfo> errors) throws IOException {
		if (lines != null) {
			String zeros = "000000";
			String spaces = "      ";
			String copyFlag = "C";
			int prog = 0;
			Vector<String> errorsStr = new Vector<String>();
			int info = 0;
			int warn = 0;
			int err = 0;
			int severe = 0;
			for (Iterator<ListingLine> il = lines.iterator(); il.hasNext();) {
				ListingLine ll = il.next();
				String ln;
				String s;
				// Entries with file index 0 or more are source lines and consume a sequence
				// number, and a file index above 0 adds the copy flag "C". Unnumbered entries are
				// trimmed and indented six spaces.
				if (ll.fileIndex >= 0) {
					prog++;
					ln = Integer.toString(prog);
					// Left-pads to six digits: for prog 42 the length is 2, substring(2) is
					// "0000", giving "000042".
					ln = zeros.substring(ln.length() % 1000000) + ln;
					s = "  " + ln;
					if (ll.fileIndex > 0)
						s += copyFlag;
					else
						s += " ";
					s += ll.text;
				} else {
					ln = null;
					s = spaces + ll.text.trim() + CobolToken.eol;
				}
				writer.write(s);
				// The whole errors vector is scanned for every numbered line, so one line can
				// print several messages in vector order.
				if (ln != null && errors != null) {
					for (Iterator<ErrorInfo> ie = errors.iterator(); ie
							.hasNext();) {
						ErrorInfo ei = ie.next();
						if (ll.fileIndex == ei.fileIndex && ll.lineNumber == ei.lineNumber) {
							// The table header is added once, before the first matched message.
							if (errorsStr.isEmpty()) {
								errorsStr.addElement("      *>" + CobolToken.eol);
								errorsStr
										.addElement("      *> LineID  Message code  Message text"
												+ CobolToken.eol);
								errorsStr.addElement("      *>" + CobolToken.eol);
							}
							String es = Integer.toString(prog);
							// Right-aligns the sequence number in six columns, so 42 becomes four
							// spaces plus "42".
							es = "      *> "
									+ spaces.substring(es.length() % 1000000)
									+ es;
							String eType = Integer.toString(ei.type);
							// Right-aligns the type code in twelve columns, so type 1234 becomes
							// eight spaces plus "1234".
							eType = "            ".substring(eType.length())
									+ eType;
							s = "==" + ln + "==> #" + ei.type;
							// Severities 1 to 4 map to I, W, E and S and bump their counter; 0
							// adds no suffix, other values get "?", and neither of these is
							// counted.
							switch (ei.severity) {
							default:
								s += "-? ";
								eType += "-?";
								break;
							case 0:
								break;
							case 1:
								s += "-I ";
								eType += "-I";
								info++;
								break;
							case 2:
								s += "-W ";
								eType += "-W";
								warn++;
								break;
							case 3:
								s += "-E ";
								eType += "-E";
								err++;
								break;
							case 4:
								s += "-S ";
								eType += "-S";
								severe++;
								break;
							}
							es = es + eType;
							es += "  ";
							String eDesc = Errors.getErrorDescription(ei.type);
							s += eDesc;
							es += eDesc;
							if (ei.other != null) {
								s += " " + ei.other;
								es += " " + ei.other;
							}
							s += CobolToken.eol;
							es += CobolToken.eol;
							writer.write(s);
							errorsStr.addElement(es);
						}
					}
				}
			}
			// The totals are written whenever errors is non-null, even if no message matched and
			// the table stays empty.
			if (errors != null) {
				for (Iterator<String> i = errorsStr.iterator(); i.hasNext(); writer
						.write(i.next()))
					;
				writer.write("      *>" + CobolToken.eol);
				writer.write("      *> Messages    Total    Informational    Warning    Error    Severe"
						+ CobolToken.eol);
				writer.write("      *>" + CobolToken.eol);
				String s = "      *> Printed:";
				// The total is the sum of the four counted severities, so severity 0 and unknown
				// ones are excluded. Each count is right-aligned under its heading by padding to
				// 9, 17, 11, 9 and 10 columns.
				String num = Integer.toString(info + warn + err + severe);
				s += "         ".substring(num.length()) + num;
				num = Integer.toString(info);
				s += "                 ".substring(num.length()) + num;
				num = Integer.toString(warn);
				s += "           ".substring(num.length()) + num;
				num = Integer.toString(err);
				s += "         ".substring(num.length()) + num;
				num = Integer.toString(severe);
				s += "          ".substring(num.length()) + num + CobolToken.eol;
				writer.write(s);
			}
		}
		// This runs in both modes, so the handler cannot be used after close.
		writer.close();
	}
}
