package charva.awt;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;

/**
 * Stand-in for the CHARVA text-terminal toolkit (charva is not served by Maven Central): it
 * keeps a screen of character cells and draws it on the terminal with ANSI/VT100 escape
 * sequences, and reads the keys typed on the terminal (put in raw mode with stty while keys are
 * read). Only what the terminal client calls.
 */
public class Toolkit {
	public static final int A_NORMAL = 0;
	public static final int A_REVERSE = 1;
	public static final int A_UNDERLINE = 2;
	public static final int A_BOLD = 4;
	public static final int A_BLINK = 8;

	public static final int KEY_ENTER = '\r';
	public static final int KEY_TAB = '\t';
	public static final int KEY_BACKSPACE = 0x7f;
	public static final int KEY_ESCAPE = 0x1b;
	/** Keys of escape sequences, as curses numbers them. */
	public static final int KEY_DOWN = 0402;
	public static final int KEY_UP = 0403;
	public static final int KEY_LEFT = 0404;
	public static final int KEY_RIGHT = 0405;
	public static final int KEY_HOME = 0406;
	public static final int KEY_F1 = 0411;
	public static final int KEY_F12 = 0424;
	public static final int KEY_NPAGE = 0522;
	public static final int KEY_PPAGE = 0523;
	public static final int KEY_DC = 0512;
	public static final int KEY_IC = 0513;
	public static final int KEY_END = 0550;
	/** Shift+Tab (ESC [ Z). */
	public static final int KEY_BTAB = 0541;

	private static Toolkit instance;

	private final int rows;
	private final int columns;
	private final char[][] chars;
	private final int[][] attrs;
	/** The color pair of each cell (its index plus one), 0 for the terminal's own colors. */
	private final int[][] pairs;
	private final java.util.List<ColorPair> colorPairs = new java.util.ArrayList<ColorPair>();
	private final PrintStream out;
	private final InputStream in;
	private int cursorRow;
	private int cursorCol;
	private boolean raw;

	private Toolkit() {
		// the terminal's size (stty size), else LINES and COLUMNS, else 24 by 80
		String[] size = sttySize();
		rows = size != null ? Integer.parseInt(size[0]) : intEnv("LINES", 24);
		columns = size != null ? Integer.parseInt(size[1]) : intEnv("COLUMNS", 80);
		chars = new char[rows][columns];
		attrs = new int[rows][columns];
		pairs = new int[rows][columns];
		PrintStream ps;
		try {
			ps = new PrintStream(new java.io.FileOutputStream(java.io.FileDescriptor.out), false, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			ps = System.out;
		}
		out = ps;
		in = System.in;
		clear();
	}

	private static int intEnv(String name, int def) {
		try {
			return Integer.parseInt(System.getenv(name));
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** Lines and columns of the terminal, null without one. */
	private static String[] sttySize() {
		try {
			Process p = new ProcessBuilder("sh", "-c", "stty size < /dev/tty").redirectError(
					ProcessBuilder.Redirect.DISCARD).start();
			String[] s = new String(p.getInputStream().readAllBytes(), "UTF-8").trim().split(" +");
			return p.waitFor() == 0 && s.length == 2 && s[0].matches("[1-9][0-9]*")
					&& s[1].matches("[1-9][0-9]*") ? s : null;
		} catch (IOException e) {
			return null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	public static synchronized Toolkit getDefaultToolkit() {
		if (instance == null)
			instance = new Toolkit();
		return instance;
	}

	public int getScreenRows() {
		return rows;
	}

	public int getScreenColumns() {
		return columns;
	}

	public synchronized void clear() {
		for (int r = 0; r < rows; r++) {
			java.util.Arrays.fill(chars[r], ' ');
			java.util.Arrays.fill(attrs[r], A_NORMAL);
			java.util.Arrays.fill(pairs[r], 0);
		}
	}

	public synchronized void setCursor(Point p) {
		cursorRow = p.y;
		cursorCol = p.x;
	}

	public Point getCursor() {
		return new Point(cursorCol, cursorRow);
	}

	/** Puts the string at the cursor, in the attribute given; the cursor moves past it. */
	public synchronized void addString(String s, int attrib) {
		for (int i = 0; i < s.length(); i++)
			addChar(s.charAt(i), attrib);
	}

	public synchronized void addChar(char c, int attrib) {
		addChar(c, attrib, -1);
	}

	/** Puts the string at the cursor in the attribute and the color pair (getColorPairIndex) given. */
	public synchronized void addString(String s, int attrib, int colorpair) {
		for (int i = 0; i < s.length(); i++)
			addChar(s.charAt(i), attrib, colorpair);
	}

	private void addChar(char c, int attrib, int colorpair) {
		if (cursorRow >= 0 && cursorRow < rows && cursorCol >= 0 && cursorCol < columns) {
			chars[cursorRow][cursorCol] = c;
			attrs[cursorRow][cursorCol] = attrib;
			pairs[cursorRow][cursorCol] = colorpair + 1;
		}
		cursorCol++;
	}

	/** The index of a pair of colors, registered on first use. */
	public static synchronized int getColorPairIndex(ColorPair pair) {
		java.util.List<ColorPair> l = getDefaultToolkit().colorPairs;
		for (int i = 0; i < l.size(); i++)
			if (l.get(i).equals(pair))
				return i;
		l.add(pair);
		return l.size() - 1;
	}

	/** Draws the screen on the terminal, the cursor left where it was set. */
	public synchronized void sync() {
		StringBuilder sb = new StringBuilder("\033[H");
		int cur = -1;
		for (int r = 0; r < rows; r++) {
			sb.append("\033[").append(r + 1).append(";1H");
			for (int c = 0; c < columns; c++) {
				int a = attrs[r][c] | (pairs[r][c] << 8);
				if (a != cur) {
					cur = a;
					sb.append("\033[0");
					if ((cur & A_BOLD) != 0)
						sb.append(";1");
					if ((cur & A_UNDERLINE) != 0)
						sb.append(";4");
					if ((cur & A_BLINK) != 0)
						sb.append(";5");
					if ((cur & A_REVERSE) != 0)
						sb.append(";7");
					if (pairs[r][c] > 0) {
						ColorPair p = colorPairs.get(pairs[r][c] - 1);
						sb.append(";3").append(p.getForeground().getIndex());
						sb.append(";4").append(p.getBackground().getIndex());
					}
					sb.append('m');
				}
				sb.append(chars[r][c]);
			}
		}
		sb.append("\033[0m\033[").append(cursorRow + 1).append(';').append(cursorCol + 1).append('H');
		out.print(sb);
		out.flush();
	}

	/**
	 * The next key typed (the terminal in raw mode meanwhile); -1 at the end of the input.
	 */
	public int readKey() throws IOException {
		if (!raw) {
			stty("raw -echo");
			raw = true;
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					close();
				}
			});
		}
		int c = in.read();
		if (c == KEY_ESCAPE)
			return escape();
		return c;
	}

	/**
	 * The key of an escape sequence (cursor keys, F1 to F12, Insert, Delete, Home, End,
	 * Shift+Tab); Escape alone when no sequence follows at once.
	 */
	private int escape() throws IOException {
		if (!waitInput())
			return KEY_ESCAPE;
		int c = in.read();
		if (c == 'O') {
			int k = in.read();
			return k >= 'P' && k <= 'S' ? KEY_F1 + k - 'P' : k == 'H' ? KEY_HOME : k == 'F' ? KEY_END : KEY_ESCAPE;
		}
		if (c != '[')
			return KEY_ESCAPE;
		StringBuilder sb = new StringBuilder();
		int k;
		while ((k = in.read()) >= 0 && (k == ';' || (k >= '0' && k <= '9')))
			sb.append((char) k);
		switch (k) {
		case 'A':
			return KEY_UP;
		case 'B':
			return KEY_DOWN;
		case 'C':
			return KEY_RIGHT;
		case 'D':
			return KEY_LEFT;
		case 'H':
			return KEY_HOME;
		case 'F':
			return KEY_END;
		case 'Z':
			return KEY_BTAB;
		case '~':
			break;
		default:
			return KEY_ESCAPE;
		}
		String n = sb.toString();
		int semi = n.indexOf(';');
		int code = Integer.parseInt(semi >= 0 ? n.substring(0, semi) : n.length() > 0 ? n : "0");
		// vt220 numbers of the function keys: 11-15 F1-F5, 17-21 F6-F10, 23-24 F11-F12
		int[] fkeys = { 11, 12, 13, 14, 15, 17, 18, 19, 20, 21, 23, 24 };
		for (int i = 0; i < fkeys.length; i++)
			if (fkeys[i] == code)
				return KEY_F1 + i;
		switch (code) {
		case 1:
		case 7:
			return KEY_HOME;
		case 2:
			return KEY_IC;
		case 3:
			return KEY_DC;
		case 4:
		case 8:
			return KEY_END;
		case 5:
			return KEY_PPAGE;
		case 6:
			return KEY_NPAGE;
		default:
			return KEY_ESCAPE;
		}
	}

	/** True when more input comes within a moment (the rest of an escape sequence). */
	private boolean waitInput() throws IOException {
		for (int i = 0; i < 5; i++) {
			if (in.available() > 0)
				return true;
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		return in.available() > 0;
	}

	/** The terminal's bell. */
	public synchronized void beep() {
		out.print('\007');
		out.flush();
	}

	/** Gives the terminal back in the mode it had. */
	public void close() {
		if (raw) {
			stty("sane");
			raw = false;
		}
		out.print("\033[0m\r\n");
		out.flush();
	}

	private static void stty(String args) {
		try {
			new ProcessBuilder("sh", "-c", "stty " + args + " < /dev/tty").inheritIO().start().waitFor();
		} catch (IOException e) {
			// no terminal: the keys come as typed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
