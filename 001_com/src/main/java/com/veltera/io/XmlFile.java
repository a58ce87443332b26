package com.veltera.io;

import com.veltera.rts.ICobolVar;
import com.veltera.rts.VelteraRuntimeException;
import com.veltera.rts.XMLStream;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * An ORGANIZATION XML file (XD): a line sequential file whose records are the XML elements
 * XMLStream makes of a data item. A WRITE writes the record's element: its start tag, an element
 * of each occurrence of its items and its end tag, a line each (all on one line when the SELECT
 * asks for no line feed), after the XML declaration and the DOCUMENT-TYPE at the start of the
 * file. A WRITE with a KEY writes the element of that item, a processing instruction or plain
 * text inside a record element it starts, which the next WRITE without a KEY or the CLOSE ends.
 * A READ reads the next record element into the record. A REWRITE puts the record (with a KEY:
 * the record read, that item changed) in place of the one read; the file is written again at
 * CLOSE. OPEN, CLOSE, the statements' checks and the statuses are a line sequential file's.
 */
public class XmlFile extends LineSequentialDFile {
	private final boolean lineFeed;
	private final ICobolVar docType;
	/** the line written or read last, what the handler is given */
	private byte[] line;
	/** OPEN OUTPUT and nothing written yet: the XML declaration comes first */
	private boolean fresh;
	/** the name of the record element a WRITE with a KEY started, null when none is open */
	private String root;
	/** OPEN I-O: the lines read, the lines of the record read last and its bytes as read */
	private List<String> doc;
	private int from, to;
	private byte[] read;
	private boolean changed;
	private int lockMode;
	/** ASSIGN TO a pointer or ADDRESS: the memory holding the document (null for a file) */
	private final java.util.function.Supplier<ICobolVar> mem;
	/** the memory's document in a file while it is open, and whether CLOSE puts it back */
	private java.io.File memFile;
	private boolean toMem;

	public XmlFile(String name, ICobolVar record, java.util.function.Supplier<ICobolVar> mem, boolean lineFeed,
			ICobolVar docType) {
		super(name, lineMax(record), record, 0, false, ACCESS_SEQUENTIAL);
		this.mem = mem;
		this.lineFeed = lineFeed;
		this.docType = docType;
	}

	/**
	 * The longest line: the record's element with each value character escaped (6 bytes at
	 * most) or 3 bytes of UTF-8, and room for a DOCUMENT-TYPE, processing instruction or text.
	 */
	private static int lineMax(ICobolVar record) {
		StringBuffer sb = new StringBuffer();
		new XMLStream(record).writeToStringBuffer(sb);
		return 3 * sb.length() + 6 * record.getLength() + 8192;
	}

	public byte[] getBufferRO() {
		return line != null ? line : super.getBufferRO();
	}

	/** A line read by the handler. */
	public void updateBuffer(byte[] newBuffer) {
		line = newBuffer;
	}

	public void peerOpen(String name, int openMode, int lockMode) {
		if (mem != null) {
			// the memory's document, its trailing blanks and zeros off and its last line ended (so
			// that OPEN EXTEND writes on a line of its own), in a file of its own
			try {
				memFile = java.io.File.createTempFile("xml", ".xml");
				String d = openMode == OPEN_OUTPUT ? "" : new String(mem.get().getBytes(), StandardCharsets.UTF_8);
				d = d.replaceFirst("[\\s\\x00]+$", "");
				java.nio.file.Files.write(memFile.toPath(),
						(d.isEmpty() ? d : d + "\n").getBytes(StandardCharsets.UTF_8));
			} catch (java.io.IOException e) {
				CobolIOException.get(130, "", this, FileStatus.OP_OPEN);
			}
			name = memFile.getPath();
			toMem = openMode != OPEN_INPUT;
		}
		super.peerOpen(name, openMode, lockMode);
		this.lockMode = lockMode;
		fresh = openMode == OPEN_OUTPUT;
		root = null;
		doc = openMode == OPEN_IO ? new ArrayList<String>() : null;
		read = null;
		changed = false;
	}

	protected void peerClose(int closeType) {
		if (root != null)
			put("</" + root + ">");
		root = null;
		if (changed) {
			// the rest of the file, then the whole of it written again
			byte[] b = new byte[getBufferLength()];
			for (long n; (n = dFile.next(b, 0, 0)) != 0 || dFile.getCobErrno() == 0;)
				doc.add(new String(b, 0, (int) n, StandardCharsets.UTF_8));
			super.peerClose(closeType);
			super.peerOpen(getOsPath(), OPEN_OUTPUT, lockMode);
			for (String s : doc) {
				byte[] l = s.getBytes(StandardCharsets.UTF_8);
				if (dFile.write(l, 0, l.length, false) == 0)
					CobolIOException.get(dFile.getCobErrno(), "", this, FileStatus.OP_CLOSE);
			}
			changed = false;
		}
		doc = null;
		super.peerClose(closeType);
		if (memFile != null) {
			// the document back in the memory
			try {
				if (toMem)
					mem.get().set(java.nio.file.Files.readAllBytes(memFile.toPath()));
			} catch (java.io.IOException e) {
				CobolIOException.get(130, "", this, FileStatus.OP_CLOSE);
			}
			memFile.delete();
			memFile = null;
		}
	}

	/** A line written through the line sequential file: WRITE's checks and statuses. */
	private void put(String s) {
		line = s.getBytes(StandardCharsets.UTF_8);
		if (line.length == 0)
			return;
		super.write(false, line.length);
		if (doc != null)
			doc.add(s);
	}

	/**
	 * WRITE: the record's element, or with a key (mode 0 an item, 1 ALL item: all its
	 * occurrences) that item's element, 2 the processing instruction, 3 the plain text of key.
	 */
	public void writeXml(ICobolVar record, ICobolVar key, int mode) {
		Items x = new Items(record);
		List<String> l = new ArrayList<String>();
		if (key == null) {
			if (root != null)
				l.add("</" + root + ">");
			root = null;
			l.addAll(x.lines(lineFeed));
		} else {
			if (root == null)
				l.add(x.startTag());
			root = x.name();
			l.add(mode == 2 ? "<?" + Items.text(key, false) + "?>"
					: mode == 3 ? Items.text(key, true) : x.element(key, mode == 1));
		}
		if (fresh) {
			l.add(0, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			if (docType != null)
				l.add(1, "<!DOCTYPE " + x.name() + " SYSTEM \"" + docType.toString().trim() + "\">");
		}
		for (String s : l)
			put(s);
		fresh = false;
	}

	/**
	 * REWRITE: the handler rewrites the line read last with itself, which makes the checks and
	 * statuses a line sequential file's; the record's lines take the place of the ones read. With
	 * a key the item's element takes the place of its element read, the other lines stay.
	 */
	public void rewriteXml(ICobolVar record, ICobolVar key) {
		super.rewrite(false, -1);
		if (read == null)
			CobolIOException.get(143, "", this, FileStatus.OP_REWRITE);
		byte[] now = record.getBytes();
		List<String> l = null;
		if (key != null) {
			byte[] b = read.clone();
			int at = key.getOffset() - record.getOffset();
			System.arraycopy(now, at, b, at, key.getLength());
			Items x = new Items(record);
			StringBuffer f = new StringBuffer(), g = new StringBuffer();
			record.set(read);
			String old = x.element(key, false);
			x.writeToStringBuffer(f);
			record.set(b);
			String nu = x.element(key, false);
			x.writeToStringBuffer(g);
			// the element read that has as many like it before it as the item has in the record
			int d = 0, n = 0;
			while (d < Math.min(f.length(), g.length()) && f.charAt(d) == g.charAt(d))
				d++;
			for (int p = f.indexOf(old); p >= 0 && p + old.length() <= d; p = f.indexOf(old, p + 1))
				n++;
			l = new ArrayList<String>(doc.subList(from, to));
			for (int i = 0; i < l.size() && n >= 0; i++)
				for (int p = l.get(i).indexOf(old); p >= 0 && n >= 0; p = l.get(i).indexOf(old, p + 1))
					if (n-- == 0)
						l.set(i, l.get(i).substring(0, p) + nu + l.get(i).substring(p + old.length()));
			if (n >= 0 && !old.equals(nu))
				l = null;
		}
		if (l == null)
			l = new Items(record).lines(lineFeed);
		read = record.getBytes();
		record.set(now);
		doc.subList(from, to).clear();
		doc.addAll(from, l);
		to = from + l.size();
		changed = true;
	}

	/** READ: the lines of the next record element, read into the record. */
	public int readNext(int lockType, ICobolVar var) {
		StringBuilder sb = new StringBuilder();
		String name = null;
		for (;;) {
			int n = super.readNext(lockType, null);
			String s = new String(line, 0, n, StandardCharsets.UTF_8);
			if (doc != null)
				doc.add(s);
			s = s.trim();
			if (name == null) {
				if (s.length() == 0 || s.startsWith("<?") || s.startsWith("<!"))
					continue;
				if (!s.startsWith("<"))
					CobolIOException.get(133, "", this, FileStatus.OP_READ_NEXT);
				name = s.substring(1).split("[\\s/>]", 2)[0];
				from = doc != null ? doc.size() - 1 : 0;
			}
			sb.append(s).append('\n');
			if (s.endsWith("</" + name + ">"))
				break;
		}
		to = doc != null ? doc.size() : 0;
		try {
			new Items(getBufferAsVar()).readFromString(sb.toString());
		} catch (VelteraRuntimeException e) {
			CobolIOException.get(133, "", this, FileStatus.OP_READ_NEXT);
		}
		read = getBufferAsVar().getBytes();
		return read.length;
	}

	/** XMLStream's elements of a record and of its items. */
	private static class Items extends XMLStream {
		Items(ICobolVar record) {
			super(record);
		}

		String name() {
			return name(var);
		}

		/** A DISPLAY number's element holds its storage, as write writes it: read back the same. */
		protected void setValue(ICobolVar v, String text) {
			if (!(v instanceof com.veltera.types.PicDisplay) && !(v instanceof com.veltera.types_n.PicDisplay)) {
				super.setValue(v, text);
				return;
			}
			// a record of one item: its storage set through the file's area that holds it
			ICobolVar g = v == var && var.getIParent() != null ? var.getIParent() : var;
			byte[] b = g.getBytes(), t = text.getBytes(StandardCharsets.ISO_8859_1);
			int at = v.getOffset() - g.getOffset();
			java.util.Arrays.fill(b, at, at + v.getLength(), (byte) ' ');
			System.arraycopy(t, 0, b, at, Math.min(t.length, v.getLength()));
			g.set(b);
		}

		String startTag() {
			StringBuffer sb = new StringBuffer();
			writeToStringBuffer(sb);
			return sb.substring(0, sb.indexOf(">") + 1);
		}

		/** The record's element: its start tag, an element of each occurrence of its items, its end tag. */
		List<String> lines(boolean lineFeed) {
			StringBuffer sb = new StringBuffer();
			writeToStringBuffer(sb);
			List<String> l = new ArrayList<String>();
			if (!lineFeed || !isGroup(var)) {
				l.add(sb.toString());
				return l;
			}
			l.add(startTag());
			for (ICobolVar c : children(var))
				if (!isAttribute(c))
					for (int[] k : occurrences(c, null)) {
						sb.setLength(0);
						write(c, k, sb);
						if (sb.length() > 0)
							l.add(sb.toString());
					}
			l.add("</" + name() + ">");
			return l;
		}

		/** The element of the item of the record that key is (all its occurrences); key's own when none. */
		String element(ICobolVar key, boolean all) {
			StringBuffer sb = new StringBuffer();
			find(var, null, key, all, sb);
			if (sb.length() == 0)
				new XMLStream(key).writeToStringBuffer(sb);
			return sb.toString();
		}

		private void find(ICobolVar v, int[] n, ICobolVar key, boolean all, StringBuffer sb) {
			for (ICobolVar c : children(v))
				for (int[] k : occurrences(c, n))
					if (key.getName() != null && key.getName().equalsIgnoreCase(c.getName())
							&& (all || at(c, k).getOffset() == key.getOffset()))
						write(c, k, sb);
					else
						find(c, k, key, all, sb);
		}

		/** The value of key, trailing blanks off; escaped as text of an element. */
		static String text(ICobolVar key, boolean escape) {
			if (!escape)
				return value(key);
			StringBuffer sb = new StringBuffer();
			escape(value(key), sb);
			return sb.toString();
		}
	}
}
