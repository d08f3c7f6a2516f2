/*
 * Reports a share's outcome: true on success, false on cancel or error.
 */
package com.seltalix.sdk;

public interface ShareCallBack {
	
	void callBack(boolean isSuccess);

}
