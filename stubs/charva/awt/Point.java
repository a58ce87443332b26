package charva.awt;

/**
 * Stand-in for CHARVA's Point (see Toolkit): a cell position, x the column, y the row.
 */
public class Point {
	public int x;
	public int y;

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}
}
