package charva.awt;

/**
 * Stand-in for CHARVA's Dimension (see Toolkit): a size in cells.
 */
public class Dimension {
	public int width;
	public int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
