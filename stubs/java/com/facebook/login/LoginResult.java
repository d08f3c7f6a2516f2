package com.facebook.login;

import com.facebook.AccessToken;

import java.util.Set;

/**
 * Stand-in for the Facebook SDK's LoginResult.
 */
public class LoginResult {
	/**
	 * Unlike the SDK's LoginResult, this stub has no getters, so the token and permission sets
	 * cannot be read back.
	 */
	private final AccessToken accessToken;
	private final Set<String> grantedPermissions;
	private final Set<String> deniedPermissions;

	public LoginResult(AccessToken accessToken, Set<String> grantedPermissions, Set<String> deniedPermissions) {
		this.accessToken = accessToken;
		this.grantedPermissions = grantedPermissions;
		this.deniedPermissions = deniedPermissions;
	}
}
