package com.veltera.gui.client.swing;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

/**
 * File chooser filter that first applies the remote view check, when a view is given, and then the
 * extension filter (patterns such as "*.txt;*.cbl"; folders pass, to be opened).
 */
class MyFilter extends FileFilter {
    private final com.veltera.rts.FileFilter[] filter;
    private final String description;
    private final FileSystemView view;
    
    MyFilter(String extensions,String description,FileSystemView view) {
        String[] p = extensions.split(";");
        filter = new com.veltera.rts.FileFilter[p.length];
        for (int i = 0; i < p.length; i++)
            filter[i] = new com.veltera.rts.FileFilter("", p[i].trim());
        this.description = description;
    	this.view = view;
    }
    public boolean accept(File f) {
    	if (view != null && ! RemoteFileDialogImpl.intAccept(f,view)) {
    		return false;
    	}
        if (f.isDirectory())
            return true;
        for (com.veltera.rts.FileFilter ff : filter)
            if (ff.accept(f))
                return true;
        return false;
    }
    @Override
	public String getDescription() {
        return description;
    }
}
