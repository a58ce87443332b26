/*
 * Maps lower-cased file names to attribute strings. A name with no stored entry falls back to
 * Config.a with key "veltera.print.attribute." plus that name and a null default.
 */
package com.veltera.rts.print;

import com.veltera.rts.Config;

import java.util.Hashtable;

class AttrTable {
	private Hashtable prgSettings = new Hashtable();
	
	AttrTable() {
		
	}
	
	AttrTable(AttrTable srcTable) {
		prgSettings.putAll(srcTable.prgSettings);
	}
	
	void put(String fileName, String attr) {
		prgSettings.put(fileName.toLowerCase(), attr);
	}
	
	String get(String fileName) {
		// Lower-casing here matches put, so lookups ignore case.
		fileName = fileName.toLowerCase();
		String attr = (String)prgSettings.get(fileName);
		if (attr == null) {
            String attrProp = "veltera.print.attribute." + fileName;
            attr = Config.a(attrProp, (String) null);
        }
        return attr;
	}
}
