/*
 * Builds request bodies for the HTTP client from a growable byte buffer, name and value pairs with
 * a multipart disposition, file parts, and a parameter list. Params keeps Pair and MPFile entries
 * in insertion order and renders them either as URL-encoded text or, through
 * getMultipartParameters, as a multipart body in a ByteBuilder, taking file data from memory or
 * from disk.
 */
package com.veltera.rts;

import java.io.FileInputStream;
import java.util.ArrayList;

public class HTTPData {

	/**
	 * The backing array grows in steps of 8192 bytes and is larger than its content, so readers
	 * must pair getBytes() with length().
	 */
	public static class ByteBuilder {
		final int INCREMENT = 8192;
		private byte[] data = new byte[INCREMENT];
		private int length;

		/**
		 * Returns the length after alen more bytes and grows the array by the fewest steps that
		 * fit, e.g. 8000 bytes held plus 500 more grows 8192 to 16384.
		 */
		private int checkAllocation(int alen) {
			int reqSize = length + alen;
			if (reqSize > data.length) {
				int size = data.length + INCREMENT;
				for (; reqSize > size; size += INCREMENT);
				final byte[] newb = new byte[size];
				System.arraycopy(data, 0, newb, 0, length);
				data = newb;
			}
			return reqSize;
		}

		public void append(byte[] d, int offset, int len) {
			int reqSize = checkAllocation(len);
			System.arraycopy(d, offset, data, length, len);
			length = reqSize;
		}

		public void append(byte[] d) {
			append(d, 0, d.length);
		}

		public void append(String s) {
			// Converts with the platform default charset.
			append(s.getBytes());
		}

		/**
		 * Reserves the size that available() reports and reads the file into the buffer with a
		 * single read call.
		 */
		public void append(java.io.File f) throws java.io.IOException {
			FileInputStream in = new FileInputStream(f);
			int flen = in.available();
			int reqSize = checkAllocation(flen);
			in.read(data, length, flen);
			length = reqSize;
			in.close();
		}

		public int length() {
			return length;
		}

		public byte[] getBytes() {
			return data;
		}
	}

	/**
	 * Key, value and id are trimmed on construction, so surrounding spaces never reach headers or
	 * bodies.
	 */
	public static class Pair {
		final String key;
		final String value;
		final String id;
		final int disp;

		// content disposition kinds used in multipart bodies
		final static int NONE = 0;
		final static int NORMAL = 1;
		final static int ATTATCH = 2;

		Pair(String n, String v) {
			this(n, v, null, NORMAL);
		}

		Pair(String n, String v, String id, int disp) {
			this.key = n.trim();
			this.value = v.trim();
			this.id = id != null ? id.trim() : null;
			this.disp = disp;
		}

		Pair(Object n, Object v) {
			this(n.toString(), v.toString());
		}
	}

	/**
	 * mimeType falls back to application/octet-stream when no type is given.
	 */
	public static class MPFile extends Pair {
		byte[] contents;
		final String mimeType;

		MPFile(Object n, Object v, Object t) {
			this(n, v, t, null, NORMAL);
		}

		MPFile(Object n, Object v, Object t, Object id, int disp) {
			super(n.toString(), v.toString(), id != null ? id.toString() : null, disp);
			this.mimeType = t != null ? t.toString().trim() : "application/octet-stream";
		}
	}

	public static class Params {
		ArrayList list;

		public Params() {
			list = new ArrayList();
		}

		public Params add(final ICobolVar k, final ICobolVar v) {
			list.add(new Pair(k, v));
			return this;
		}

		public Params addFile(final ICobolVar k, final ICobolVar v) {
			return addFile(k, v, null);
		}

		public Params addFile(final ICobolVar k, final ICobolVar v, final ICobolVar t) {
			list.add(new MPFile(k, v, t));
			return this;
		}

		public void clear() {
			list.clear();
		}

		/**
		 * Appends key=value pairs joined by &, each side URL-encoded as UTF-8, e.g. a=1 and b=x y
		 * give a=1&b=x+y; an empty list appends nothing.
		 */
		StringBuffer getUrlencodedParameters(StringBuffer Return) {
			final int num = list.size();
			if (num == 0)
				return Return;
			for (int i = 0;; ) {
				final Pair pair = (Pair) list.get(i);
				try {
					Return.append(java.net.URLEncoder.encode(pair.key, "UTF-8"));
					Return.append("=");
					Return.append(java.net.URLEncoder.encode(pair.value, "UTF-8"));
				} catch (java.io.UnsupportedEncodingException _ex) {
				}
				if (++i >= num)
					break;
				Return.append("&");
			}
			return Return;
		}

		/**
		 * Each part opens with bndry and eol, then a disposition chosen by disp: NORMAL writes
		 * form-data with the name, plus a filename for an MPFile; ATTATCH writes attachment with
		 * the name only; NONE writes none. A Content-ID follows when id is set, and MPFile parts
		 * add a Content-Type. A blank line separates headers from data, and bndry followed by end
		 * closes the body.
		 */
		ByteBuilder getMultipartParameters(String boundary) { 
			final byte[] bndry = ("--" + boundary).getBytes();
			final byte[] eol = new byte[] { 13, 10 };
			final byte[] disp = "Content-Disposition: form-data; name=\"".getBytes();
			final byte[] dispattach = "Content-Disposition: attachment; name=\"".getBytes();
			final byte[] file = " filename=\"".getBytes();
			final byte[] quot = "\"".getBytes();
			final byte[] semicolon = ";".getBytes();
			final byte[] type = "Content-Type: ".getBytes();
			final byte[] end = new byte[] { 45, 45, 13, 10 };
			final byte[] id = "Content-ID: ".getBytes();

			final ByteBuilder Return = new ByteBuilder();
			final int num = list.size();
			for (int i = 0; i < num; i++) {
				final Pair pair = (Pair) list.get(i);

				Return.append(bndry);
				Return.append(eol);
				switch (pair.disp) {
				default:
					Return.append(disp);
					break;
				case Pair.NONE:
					break;
				case Pair.ATTATCH:
					Return.append(dispattach);
					break;
				}
				if (pair.disp > Pair.NONE) {
					Return.append(pair.key);
					Return.append(quot);
					if (pair instanceof MPFile && pair.disp == Pair.NORMAL) {
						Return.append(semicolon);
						Return.append(file);
						Return.append(pair.value);
						Return.append(quot);
					}
					Return.append(eol);
				}
				if (pair.id != null) {
					Return.append(id);
					Return.append(pair.id);
					Return.append(eol);
				}
				if (pair instanceof MPFile) {
					if (((MPFile) pair).mimeType != null) {
						Return.append(type);
						Return.append(((MPFile) pair).mimeType);
						Return.append(eol);
					}
					Return.append(eol);
					// An MPFile with an empty value gets its headers and blank line but no data.
					if (pair.value.length() > 0) {
						// in-memory contents take precedence over the named file
						final byte[] b = ((MPFile) pair).contents;
						if (b != null) {
							Return.append(b);
						} else {
							try {
								// Without in-memory contents, the value is treated as a file name
								// and that file is read into the body.
								Return.append(File.get(pair.value));
							} catch (java.io.IOException _ex) {
								throw new VelteraRuntimeException(_ex);
							}
						}
					}
				} else {
					// Plain pairs get the blank line and then their value as text.
					Return.append(eol);
					Return.append(pair.value);
				}
				Return.append(eol);
			}
			Return.append(bndry);
			Return.append(end);

			return Return;
		}

		public String toString() {
			return getUrlencodedParameters(new StringBuffer()).toString();
		}
	}
}
