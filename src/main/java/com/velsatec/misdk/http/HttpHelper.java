/*
 * Singleton entry point that wraps each HttpParam in an HttpThread for HttpThreadPool and delivers
 * every finished HttpResult on a single looper thread. The Handler is bound when the singleton is
 * first built. Results therefore arrive on the looper of whichever thread first called
 * getHttpHelper, or on the main looper if that thread had none. HttpThread posts MSG_HTTP_RESULT
 * carrying the result, and handleMessage calls the callback stored in it.
 */
package com.velsatec.misdk.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

public class HttpHelper {
    /**
     * The message code HttpThread uses when posting a result to mHandler.
     */
    final static int MSG_HTTP_RESULT = 3743829;

	private static HttpHelper mHttpHelper = null;

	public static HttpHelper getHttpHelper() {
		if (mHttpHelper == null)
			mHttpHelper = new HttpHelper();
		return mHttpHelper;
	}

    private Handler mHandler;

	private HttpThreadPool mHttpThreadPool;

	private HttpHelper() {
        Looper looper = Looper.myLooper();
        if(looper==null){
            looper = Looper.getMainLooper();
        }
        L.e("HttpHelper","gen looper, thread id = "+Thread.currentThread().getId());

        if(looper!=null){
            mHandler = new Handler(looper){
                @Override
                public void handleMessage(Message msg) {
                    L.e("HttpHelper","thread id = "+Thread.currentThread().getId());
                    switch (msg.what) {
                        default:
                            break;
                        case MSG_HTTP_RESULT:
                        {
                            HttpResult result = (HttpResult) msg.obj;
                            // A result that has no callback is dropped without notice.
                            if(result!=null && result.mHttpCallback!=null){
                            	L.e("MSG_HTTP_RESULT--"+result.mErrorNo+"  mHttpCallback_before_time---"+Util.getNowDate(System.currentTimeMillis()));
                                result.mHttpCallback.httpResult(result);
                                L.e("mHttpCallback_end_time---"+Util.getNowDate(System.currentTimeMillis()));
                            }
                        }
                        break;
                    }
                }
            };
        }else{
            L.e("HttpHelper","init handler failed");
        }


		mHttpThreadPool = HttpThreadPool.getHttpThreadPool();
	}

	public boolean addRequest(HttpParam param) {

		// Returns true only when the pool started the thread; a null URL, a URL already in flight
		// or ten running requests all give false.
		int ret = mHttpThreadPool.addThread(new HttpThread(param, mHandler));
		if (ret == 0)
			return true;
		return false;
	}

}
