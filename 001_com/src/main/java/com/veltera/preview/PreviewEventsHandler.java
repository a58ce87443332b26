package com.veltera.preview;

/**
 * Handler invoked by {@link PreviewEventsImpl} when the event it is registered for is fired.
 */
public interface PreviewEventsHandler {

	/**
	 * Takes no arguments; the handler learns which event fired only from the key it was registered
	 * under.
	 */
	void handleEvent();

}
