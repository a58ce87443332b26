package charva.awt;

/**
 * Stand-in for CHARVA's Color (see Toolkit): one of the terminal's eight colors.
 */
public class Color {
	public static final Color black = new Color(0);
	public static final Color red = new Color(1);
	public static final Color green = new Color(2);
	public static final Color yellow = new Color(3);
	public static final Color blue = new Color(4);
	public static final Color magenta = new Color(5);
	public static final Color cyan = new Color(6);
	public static final Color white = new Color(7);

	private final int index;

	public Color(int index) {
		this.index = index;
	}

	public int getIndex() {
		return index;
	}
}
