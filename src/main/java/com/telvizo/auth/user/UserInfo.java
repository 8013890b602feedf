/*
 * Stand-in for the sign-in service's user: the signed-in user is the operating-system user.
 */
package com.telvizo.auth.user;

public class UserInfo {

	private final String userName;

	public UserInfo(String userName) {
		this.userName = userName;
	}

	public String getId() {
		return userName;
	}

	public String getUserName() {
		return userName;
	}
}
