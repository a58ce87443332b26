package com.veltera.gui.client.swing;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag and drop of a control's text to and from another control: the drag carries the
 * listener's drag value, and the listener is told when a drag starts and where a drop lands.
 * The mode tells what the control allows: 1 drag and drop, 2 drag only, 3 drop only.
 */
public class FromToTransferHandler extends TransferHandler {
	private static final long serialVersionUID = 1L;

	private final OutDragListener listener;
	private final int mode;

	public FromToTransferHandler(OutDragListener listener, int mode) {
		this.listener = listener;
		this.mode = mode;
	}

	public int getSourceActions(JComponent c) {
		return mode == 3 ? NONE : COPY;
	}

	protected Transferable createTransferable(JComponent c) {
		if (!listener.isDragOK())
			return null;
		listener.sendDragEvent();
		return new StringSelection(listener.getDragValue());
	}

	public boolean canImport(TransferSupport support) {
		return mode != 2 && listener.isDropOK() && support.isDataFlavorSupported(DataFlavor.stringFlavor);
	}

	public boolean importData(TransferSupport support) {
		if (!canImport(support))
			return false;
		listener.sendDropEvent(support.isDrop() ? support.getDropLocation().getDropPoint() : null);
		return true;
	}
}
