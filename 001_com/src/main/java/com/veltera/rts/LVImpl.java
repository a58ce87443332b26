/*
 * Creates one JPZLicenseValidation per instance and passes each call straight to it, with the zos
 * flag fixed at construction.
 */
package com.veltera.rts;

import com.zallador.syvovex.api.JPZLicenseValidation;

/**
 * Implementation of the interface {@link LV} that delegates to {@link JPZLicenseValidation}
 *			
 */
public class LVImpl implements LV {
	
	private final JPZLicenseValidation jpz;
	private final boolean zos;
	
	public LVImpl(boolean zos){
		jpz = new JPZLicenseValidation();
		this.zos = zos;
	}
	
	public boolean validate(){
		// True calls validateZOSLicense, false calls validatePluginLicense; the flag cannot change
		// after construction.
		return zos? jpz.validateZOSLicense() : jpz.validatePluginLicense();
	}
	
	public void printLicense(){
		jpz.printLicense();
	}
	
	public void printFilePath(){
		jpz.printFilePath();
	}

	public String getErrorMessage(){
		return jpz.getErrorMessage();
	}
}
