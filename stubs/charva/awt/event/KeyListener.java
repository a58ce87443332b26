package charva.awt.event;

/**
 * Stand-in for CHARVA's KeyListener (see charva.awt.Toolkit): told of the keys typed.
 */
public interface KeyListener extends java.util.EventListener {
}
