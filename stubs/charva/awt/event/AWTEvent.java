package charva.awt.event;

/**
 * Stand-in for CHARVA's AWTEvent (see charva.awt.Toolkit): an event of a component.
 */
public class AWTEvent extends java.util.EventObject {
	private static final long serialVersionUID = 1L;

	public AWTEvent(Object source) {
		super(source);
	}
}
