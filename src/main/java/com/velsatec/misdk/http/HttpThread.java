/*
 * Worker thread for one request: it runs the HttpCommon call chosen by the method code, hands the
 * response to the response handler and closes it. It then posts an HttpResult to the helper's
 * Handler and removes itself from HttpThreadPool.
 */
package com.velsatec.misdk.http;

import android.os.Handler;
import android.os.Message;

import com.velsatec.misdk.utils.L;

import java.io.IOException;

import org.apache.http.client.methods.CloseableHttpResponse;

public class HttpThread extends Thread {
    private Handler mHandler;
	private HttpParam mHttpParam;
	
	public HttpThread(HttpParam param, Handler handler) {
		mHttpParam = param;
		mHandler = handler;
	}
	
	@Override
	public void run() {
		CloseableHttpResponse response = null;
		HttpResult result = new HttpResult();
		L.e("type--"+mHttpParam.getURL());
		// 0: GET, 1: HEAD, 2: POST
		switch (mHttpParam.getMethod()) {
		case 0:
			response = HttpCommon.doGet(mHttpParam);
			break;
		case 1:
			response = HttpCommon.doHead(mHttpParam);
			break;
		case 2:
			response = HttpCommon.doPost(mHttpParam);
			break;
		default:
			break;
		}

		HttpResponseHandler responseHandler = mHttpParam.getResponseHandler();

        // Without a custom handler, the default one only logs the body.
        if (responseHandler == null){
            responseHandler = new HttpResponseHandler();
        }
        L.e("type--"+mHttpParam.getURL()+"   response--"+response);
        responseHandler.setCallback(mHttpParam.getHttpCallback());
        
        if (response == null){
        	result.mErrorNo = -1; // no response
            responseHandler.handler(result, null);
        }else {
            responseHandler.handler(result, response);
            try {
				// Closing returns the connection to the pool; it must come after the handler,
				// because the body can be read only while the response is open.
				response.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        L.e( "mHandler--"+mHandler+"    result--"+result.mErrorNo+"   url--"+getKey());
        // The callback is read now, not at construction, so one that HttpThreadPool swapped in for
        // a duplicate request receives this result.
        result.mHttpCallback = mHttpParam.getHttpCallback();
        if (mHandler != null){
        	Message msg = mHandler.obtainMessage(HttpHelper.MSG_HTTP_RESULT, result);
        	mHandler.sendMessage(msg);
        }
        L.e( "remove--"+getKey());
        // Removing the URL key frees a pool slot and lets the same URL be requested again.
        HttpThreadPool.getHttpThreadPool().removeThread(getKey());
	}
	
	public String getKey(){
		return mHttpParam.getURL();
	}
	
	public HttpParam getHttpParam(){
		return mHttpParam;
	}
}
