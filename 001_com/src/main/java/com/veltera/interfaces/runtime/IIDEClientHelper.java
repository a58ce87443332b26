/*
 * Callbacks for login prompts, fresh settings and reporting a broken connection.
 */
package com.veltera.interfaces.runtime;

public interface IIDEClientHelper {

	Object[] login(boolean ask);

	IIDESettings getNewConfiguration();
	
	void brokenConnection();
}
