package com.veltera.rts;

import com.veltera.gui.server.FontCmp;
import com.veltera.interfaces.runtime.IFontCmp;
import com.veltera.interfaces.runtime.IRuntimeExtension2;

import java.beans.PropertyChangeListener;
import java.util.List;

public class RuntimeImpl implements IRuntimeExtension2 {

    /**
     * Getting a configuration property
     * @param name  the property name
     * @param def  the default value 
     * @return the property value
     */
    public String getProperty(final String name, final String def) {
        return Config.getValue(name, def);
    }

    /**
     * Getting a configuration property
     * @param name  the property name
     * @param def  the default value 
     * @return the property value
     */
    public int getProperty(final String name, final int def) {
        return Config.getIntValue(name, def);
    }

    /**
     * Getting a configuration property
     * @param name  the property name
     * @param def  the default value 
     * @return the property value
     */
    public boolean getProperty(final String name, final boolean def) {
        return Config.getBooleanValue(name, def);
    }

    /**
     * Setting a configuration property
     * @param name  the property name
     * @param value  the property value
     */
    public void setProperty(final String name, final String value) {
        Config.setValue(name, value);
    }

    /**
     * Unsetting a configuration property
     * @param name  the property name
     */
    public void unsetProperty(final String name) {
        Config.unsetProperty(name);
    }
    
    /**
     * Mark this No Veltera Runtime Thread
     */
    public void markNoVelteraRuntimeThread() {
        // Tags the calling thread's name so it can be recognised as a thread not run by the
        // runtime.
        Config.tagThreadName("PCC");
    }    

    /**
     * Adds a listener for configuration property changes
     * @param listener The listener to be added
     */
    public void addPropertyChangeListener(final PropertyChangeListener listener) {
        Config.addPropertyChangeListener(listener);
    }

    /**
     * Removes a listener for configuration property changes
     * @param listener The listener to be removed
     */
    public void removePropertyChangeListener(
                                             final PropertyChangeListener listener) {
        Config.removePropertyChangeListener(listener);
    }

    /**
     * Reads several properties in one pass; each name[i] is paired with defValue[i], so defValue
     * must be at least as long as name. The runtime type of each default selects the typed lookup,
     * and a null default yields a string lookup with a null default.
     */
    public Object[] getPropertiesSeparate(String[] name, Object[] defValue) {
        // The current thread is tagged for the duration of the lookups, and its previous name is
        // restored in the finally block even if a lookup throws.
        String oldName = Config.tagCurrentThread();
        Object[] out = new Object[name.length];
        try {
            // One Config instance is shared by every lookup in this call instead of going through
            // the static accessors.
            Config config = new Config();
            for (int i = 0; i < name.length; i++) {
                if (defValue[i] != null) {
                    if (defValue[i] instanceof Boolean)
                        out[i] = Config.getBooleanValue(config, name[i], ((Boolean) defValue[i]).booleanValue());
                    else if (defValue[i] instanceof Integer)
                        out[i] = Config.getIntValue(config, name[i], ((Integer)defValue[i]).intValue());
                    else
                        out[i] = Config.getValue(config, name[i], defValue[i].toString());
                } else {
                    out[i] = Config.getValue(config, name[i], (String) null);
                }
            }
        } finally {
            Thread.currentThread().setName(oldName);
        }
        return out;
    }

    /**
     * Getting the default font
     * @return the default font 
     */
    public IFontCmp getDefaultFont() {
        return FontCmp.getDefaultFont();
    }
    
    /**
     * Gets the registered resource
     * @param id  The font identifier
     * @return The asked registered font
     */
    public IFontCmp getFont(String id) {
        return FontCmp.getFont(id);
    }

    /**
     * Gets the registered system standard font
     * @param id  The font identifier
     * @return The asked registered font
     */
    public IFontCmp getStdFont(String id) {
        return FontCmp.getStdFont(id);
    }

    /**
     * Get all std fonts
     */
    public IFontCmp[] getStdFonts() {
        return FontCmp.getStdFonts();
    }


    public void destroyEnv(Thread th) {
        // Despite its name, this method only calls VelteraSystem.duplicateEnv with the given
        // thread.
        VelteraSystem.duplicateEnv(th);
    }
    
    /**
     * Getting the product copyright
     * @return the product copyright
     */
    public String getProductCopyright() {
        return RuntimeProperties.getProductCopyright();
    }

    /**
     * Getting the product display name
     * @return the product display name
     */
    public String getProductDisplayName() {
        return RuntimeProperties.getProductDisplayName();
    }
    
    public String getProductFolderName() {
      return RuntimeProperties.getProductFolderName();
    }

    /**
     * Getting the version number
     * @return the version number
     */
    public int getVersionNumber() {
        return RuntimeProperties.getVersionNumber();
    }

    /**
     * Getting the release number
     * @return the release number
     */
    public int getReleaseNumber() {
        return RuntimeProperties.getReleaseNumber();
    }

    /**
     * Getting the maintenance number
     * @return the maintenance number
     */
    public int getMaintenanceNumber() {
        return RuntimeProperties.getMaintenanceNumber();
    }
    
    /**
     * Getting the build number
     * @return String build number
     */
    public String getBuildNumber() {
        return RuntimeProperties.getBuildNumber();
    }
    
    public String getShortBuildNumber() {
        return RuntimeProperties.getShortBuildNumber();
    }
    
    /**
     * Getting the main build number
     * @return the build main number
     */
    public int getBuildMainNumber() {
        return RuntimeProperties.getBuildMainNumber();
    }
    
    /**
     * Getting the service pack number
     * @return the service pack number
     */
    public int getSpNumber() {
        return RuntimeProperties.getSpNumber();
    }
    
    /**
     * Getting the full version
     * @return the full version
     */
    public String getFullVersionNumber() {
        return RuntimeProperties.getFullVersionNumber();
    }

    /**
     * Getting the full version, used inside files
     * @return the full version
     */
    public String getFullVersionNumberForFile() {
        return RuntimeProperties.getFullVersionNumberForFile();
    }

    public List doCheck() {
        return LicenseInfo.collectLicenseInfo();
    }

	public boolean isTrue(String name) {
		return Config.isTrueValue(name);
	}

    /**
     * Any exception from Factory.info is swallowed, so null means either no info or a failure.
     */
    public String info(Class clx) {
        try {
            return Factory.info(clx);
        } catch(Exception e) {
        }
        return null;
    }
}
