package com.veltera.gui.client.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * File chooser filter that first applies the remote view check, when a view is given, and then the
 * extension filter.
 */
class MyFilter extends FileFilter {
    private final com.veltera.rts.FileFilter filter;
    private final FileSystemView view;
    
    MyFilter(String extensions,String description,FileSystemView view) {
        filter = new com.veltera.rts.FileFilter(extensions,description);
    	this.view = view;
    }
    public boolean accept(File f) {
    	if (view != null && ! RemoteFileDialogImpl.intAccept(f,view)) {
    		return false;
    	}
        return filter.accept(f);
    }
    @Override
	public String getDescription() {
        return filter.getDescription();
    }
}
