/*
 * Accepts a directory entry only if it passes the view check, when a view is set, and then the
 * pattern filter built from the filters string.
 */
package com.veltera.gui.client.awt;

import com.veltera.rts.FileFilter;

import java.io.File;
import java.io.FilenameFilter;

import javax.swing.filechooser.FileSystemView;

/**
 * Filtro per i file
 */
class MyFilter implements FilenameFilter {

	private final FileFilter filter;
	private final FileSystemView view;
	
	MyFilter(String description, String filters, FileSystemView view) {
		filter = new FileFilter("",filters);
		this.view = view;
	}
	
	@Override
	public boolean accept(File dir, String name) {
		File f = new File(dir.getPath() + File.separator + name);
		// A null view skips this check entirely.
		if(view != null && !RemoteFileDialogImpl.intAccept(f,view)) {
			return false;
		}
		return filter.accept(f);
	}
}
