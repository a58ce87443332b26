/*
 * Callbacks for paged-grid navigation and end of action, each given a PagedGridEvent that names
 * its kind by id.
 */
package com.veltera.gui.client.awt;

  public interface PagedGridListener {
	public abstract void prevItem (PagedGridEvent invoker);
	public abstract void nextItem (PagedGridEvent invoker);
	public abstract void prevPage (PagedGridEvent invoker);
	public abstract void nextPage (PagedGridEvent invoker);
	public abstract void firstItem (PagedGridEvent invoker);
	public abstract void lastItem (PagedGridEvent invoker);
	public abstract void actionEnd (PagedGridEvent invoker);
  }
