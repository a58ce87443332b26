package com.veltera.gui;

import java.awt.event.KeyEvent;
import java.util.EventListener;

/**
 * Told what happens to the text of an input field: the text changed, a spin went up or down, the
 * input ended by itself (the field filled up with auto-termination) or through a terminating key,
 * the field's icon was clicked.
 */
public interface PicobolTextListener extends EventListener {

	public void textChanged(PicobolTextEvent e);

	public void valueIncrementing(PicobolTextEvent e);

	public void valueDecrementing(PicobolTextEvent e);

	public void inputTerminated(PicobolTextEvent e);

	public void inputTerminated(KeyEvent e);

	public void iconClicked(PicobolTextEvent evt);

	public void iconDoubleClicked(PicobolTextEvent evt);
}
