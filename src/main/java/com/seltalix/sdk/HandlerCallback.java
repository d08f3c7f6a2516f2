/*
 * Single-method callback through which asynchronous requests deliver their result.
 */
package com.seltalix.sdk;

public interface HandlerCallback<T>{
	void run(T t);
}
