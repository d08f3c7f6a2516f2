/*
 * Receives the result bundle of a successful login.
 */
package com.seltalix.sdk;

import android.os.Bundle;

public interface LoginCallback {
	void onSuccess(Bundle bundle);
}
