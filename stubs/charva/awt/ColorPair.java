package charva.awt;

/**
 * Stand-in for CHARVA's ColorPair (see Toolkit): a foreground and a background color.
 */
public class ColorPair {
	private final Color fg;
	private final Color bg;

	public ColorPair(Color fg, Color bg) {
		this.fg = fg;
		this.bg = bg;
	}

	public Color getForeground() {
		return fg;
	}

	public Color getBackground() {
		return bg;
	}

	public boolean equals(Object o) {
		return o instanceof ColorPair && ((ColorPair) o).fg.getIndex() == fg.getIndex()
				&& ((ColorPair) o).bg.getIndex() == bg.getIndex();
	}

	public int hashCode() {
		return fg.getIndex() * 8 + bg.getIndex();
	}
}
