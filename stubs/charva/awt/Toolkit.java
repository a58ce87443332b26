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

	public static final int KEY_ENTER = '\r';
	public static final int KEY_TAB = '\t';
	public static final int KEY_BACKSPACE = 0x7f;
	public static final int KEY_ESCAPE = 0x1b;

	private static Toolkit instance;

	private final int rows;
	private final int columns;
	private final char[][] chars;
	private final int[][] attrs;
	private final PrintStream out;
	private final InputStream in;
	private int cursorRow;
	private int cursorCol;
	private boolean raw;

	private Toolkit() {
		rows = intEnv("LINES", 24);
		columns = intEnv("COLUMNS", 80);
		chars = new char[rows][columns];
		attrs = new int[rows][columns];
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
		if (cursorRow >= 0 && cursorRow < rows && cursorCol >= 0 && cursorCol < columns) {
			chars[cursorRow][cursorCol] = c;
			attrs[cursorRow][cursorCol] = attrib;
		}
		cursorCol++;
	}

	/** Draws the screen on the terminal, the cursor left where it was set. */
	public synchronized void sync() {
		StringBuilder sb = new StringBuilder("\033[H");
		int cur = -1;
		for (int r = 0; r < rows; r++) {
			sb.append("\033[").append(r + 1).append(";1H");
			for (int c = 0; c < columns; c++) {
				if (attrs[r][c] != cur) {
					cur = attrs[r][c];
					sb.append("\033[0");
					if ((cur & A_BOLD) != 0)
						sb.append(";1");
					if ((cur & A_UNDERLINE) != 0)
						sb.append(";4");
					if ((cur & A_REVERSE) != 0)
						sb.append(";7");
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
		return in.read();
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
