package com.veltera.interfaces.runtime;

import java.util.List;

/**
 * Adds product identity and version details to the runtime interface.
 */
public interface IRuntimeExtension extends IRuntime {

	/**
	 * Returns the Veltera copyright as a String.
	 *
	 * @return The Veltera copyright as a String
	 **/
	String getProductCopyright();

	/**
	 * Returns the Veltera display name.
	 *
	 * @return a String with the Veltera display name
	 */
	String getProductDisplayName();

	/**
	 * Returns the folder name for storing service resources.
	 *
	 * @return The folder name
	 */
	String getProductFolderName();

	/**
	 * Returns the major verison number as an integer number. 
	 *
	 * @return The major verison number as an integer number
	 */
	int getVersionNumber();

	/**
	 * Returns the release number. 
	 *
	 * @return The release number
	 */
	int getReleaseNumber();

	/**
	 * Returns the maintenance level number. 
	 *
	 * @return The Maintenance level number
	 */
	int getMaintenanceNumber();

	/**
	 * Returns the build number as a String. 
	 *
	 * @return The build number with the platform value
	 */
	String getBuildNumber();

	/**
	 * Returns the build number as a string.
	 *
	 * @return The build number
	 */
	String getShortBuildNumber();

	/**
	 * Returns the build number as an integer.
	 *
	 * @return The build number
	 */
	int getBuildMainNumber();
	
	/**
	 * Returns the Service Pack number as an integer number. 
	 *
	 * @return the Service Pack number as an integer number. 
	 */
	int getSpNumber();

	/**
	 * Returns the full version number as a String.
	 *
	 * @return The full version number as a String
	 **/
	String getFullVersionNumber();

	/**
	 * Returns the full version number as a string suitable for file names.
	 *
	 * @return The full version number as a string
	 **/
	String getFullVersionNumberForFile();

	/**
	 * Executes all the defined consistency checks.
	 * 
	 * @return a list containing the check results
	 **/
	List doCheck();

}
