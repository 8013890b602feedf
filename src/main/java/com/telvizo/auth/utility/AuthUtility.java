/*
 * Stand-in for the sign-in service: the operating-system user is the signed-in user.
 */
package com.telvizo.auth.utility;

public class AuthUtility {

	public static boolean isMacOS = System.getProperty("os.name").toLowerCase().contains("mac");

	/** True when an operating-system user is signed in. */
	public static boolean isValidUser() {
		String user = System.getProperty("user.name");
		return user != null && !user.trim().isEmpty();
	}
}
