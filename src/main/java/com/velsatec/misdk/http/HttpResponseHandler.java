/*
 * Default handling of a completed response: reads the whole body into a string and logs it.
 * Subclasses can override handler to process the body for their own request.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;

public  class HttpResponseHandler {
	private HttpCallback mHttpCallback;
	public void setCallback(HttpCallback callback){
		mHttpCallback = callback;
	}
	
	/**
	 * HttpThread calls this before it closes the response; response is null when the request
	 * failed, and this base version ignores result.
	 */
	public void handler(HttpResult result,CloseableHttpResponse response){
		L.e("HttpResponseHandler",""+getChunkedContent(response));
	}
	/**
	 * Reads the entity stream to its end in 4096-byte chunks and decodes with the platform default
	 * charset; the stream can be consumed once, and null comes back for a missing response or
	 * entity or a read error.
	 */
	protected String getChunkedContent(HttpResponse response) {
        if (response == null || response.getEntity() == null) {
            return null;
        }
        try {
            InputStream in = response.getEntity().getContent();
            ByteArrayOutputStream swapStream = new ByteArrayOutputStream();
            byte[] buff = new byte[4096];
            int rc = 0;
            while ((rc = in.read(buff, 0, 4096)) > 0) {
                swapStream.write(buff, 0, rc);
            }
            return new String(swapStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

}
