package charva.awt;

/**
 * Stand-in for CHARVA's Component (see Toolkit): something drawn in the character cells of the
 * terminal at a position, drawing itself through the Toolkit.
 */
public abstract class Component {
	private Point location = new Point(0, 0);
	private boolean visible = true;

	public abstract void draw();

	public abstract Dimension minimumSize();

	public Dimension getSize() {
		return minimumSize();
	}

	public abstract int getWidth();

	public abstract int getHeight();

	public abstract void debug(int level);

	public void setSize(Dimension d) {
	}

	public Point getLocation() {
		return location;
	}

	public void setLocation(Point p) {
		location = p;
	}

	public void setLocation(int x, int y) {
		location = new Point(x, y);
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Draws the component again and shows the screen. */
	public void repaint() {
		if (visible) {
			draw();
			Toolkit.getDefaultToolkit().sync();
		}
	}
}
