/*
 * Receives a finished request's status code, body text and caller's flag.
 */
package com.elvavik.zksmart.http;

public interface HttpResponseListener {

	void response(int responseCode,String responseText, int flag);
}
