package com.facebook;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's AccessToken. There is no signed-in user until a test or the
 * example sets a current token; the token carries the profile (id, name, email) that the Graph me
 * request answers.
 */
public final class AccessToken {
	private static AccessToken current;

	private final String token;
	private final String userId;
	final String name;
	final String email;
	private final Set<String> permissions = new HashSet<String>(Arrays.asList("email", "public_profile", "user_friends"));

	public AccessToken(String token, String userId, String name, String email) {
		this.token = token;
		this.userId = userId;
		this.name = name;
		this.email = email;
	}

	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public String getUserId() {
		return userId;
	}

	public Set<String> getPermissions() {
		return permissions;
	}

	public Set<String> getDeclinedPermissions() {
		return Collections.emptySet();
	}

	public boolean isExpired() {
		// Never expires in this stub, unlike the Facebook SDK, where a token past its expiry date
		// reports expired.
		return false;
	}
}
