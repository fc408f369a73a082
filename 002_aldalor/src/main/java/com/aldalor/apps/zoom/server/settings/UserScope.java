/*
 * User-scope codes; 0 goes with ALL_USERS, 1 with PRIVILEGED_USERS, and NO_USERS (-1) has no
 * display name here.
 */
package com.aldalor.apps.zoom.server.settings;

/**
	*
	* UserScope.java
	*
	*/
public class UserScope {
	public static final int NO_USERS = -1;
	public static final int ALL_USERS_CODE = 0;
	public static final int PRIVILEGED_CODE = 1;
	public static final String ALL_USERS = "All Users";
	public static final String PRIVILEGED_USERS = "Privileged Users";
}
