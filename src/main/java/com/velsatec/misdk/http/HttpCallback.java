/*
 * Receives a finished request's result, and the cumulative number of bytes uploaded so far.
 */
package com.velsatec.misdk.http;

public interface HttpCallback {
	public void httpResult(HttpResult result);
	public void httpUploadProcess(long length);
}
