package com.veltera.preview;

import java.util.EventObject;

/**
 * The event fired by a {@link Preview}.
 *
 * @see PreviewListener#noSuchPage(PreviewEvent)
 */

public class PreviewEvent extends EventObject {

	/**
	 * Present because EventObject is Serializable.
	 */
	private static final long serialVersionUID = 1L;

	public PreviewEvent(Preview source) {
		super(source);
	}
}
