/*
 * Holds a user's name and id, set within the package and read through getters.
 */
package com.veltera.as;

public class UserData {
	String name;
	int id;

	public String getName() {
		return name;
	}

	public int getId() {
		return id;
	}
}
