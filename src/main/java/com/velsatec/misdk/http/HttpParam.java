/*
 * Builder-style description of one request: method, URL parts, query parameters, form fields,
 * headers, files, timeouts, callback and response handler. Each setter returns this so calls can
 * be chained. HttpCommon reads the URL, timeouts, headers, forms and files; HttpThread reads the
 * method, handler and callback. Unless mURL holds a value, getURL rebuilds the URL from the
 * current fields on every call.
 */
package com.velsatec.misdk.http;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.message.BasicNameValuePair;

public class HttpParam {
	private HttpResponseHandler mHttpResponseHandler;
	private HttpCallback mHttpCallback;
	private String mURL;
	/**
	 * HttpThread reads 0 as GET, 1 as HEAD and 2 as POST; any other value sends nothing and yields
	 * mErrorNo -1.
	 */
	private int mMethod = 0;
	/**
	 * A value of -1 leaves the port out of the URL, so the scheme's default port applies.
	 */
	private int mPort = 8080 ;
	private String mHost = null;
	private String mPath = "/";
	public String mScheme = "http";
	/**
	 * The full path is mPrePath+mProjectName+mPath, which with the defaults is
	 * /webapp/RlkAccount/.
	 */
	private String mPrePath = "/webapp";
	public String mProjectName = "/RlkAccount";
	private List<NameValuePair> mHeaders = null;
	private List<NameValuePair> mParams = null;
	private List<NameValuePair> mForms = null;
	private List<NameValuePair> mFiles = null;
	/**
	 * All three timeouts are in milliseconds; the request timeout bounds the wait for a pooled
	 * connection.
	 */
	public int mConnectTimeout = 30000;
	public int mReadTimeout = 30000;
	public int mRequestTimeout = 30000 ;
    public HttpParam setResponseHandler(
                                                  HttpResponseHandler param) {
    	mHttpResponseHandler = param;
        return this;
    }

    public HttpParam setCallback(HttpCallback param) {
        mHttpCallback = param;
        return this;
    }

	public HttpParam setMethod(int method) {
		mMethod = method;
		return this;
	}

	public HttpParam setScheme(String scheme){
		mScheme = scheme;
		return this;
	}

	public HttpParam setHost(String host){
		mHost = host;
		return this;
	}
	
	public HttpParam setPort(int port) {
        mPort = port;
        return this;
    }

	public HttpParam setPath(String path){
		mPath = path;
		return this;
	}

	/**
	 * Parameters are appended to the URL query in insertion order, duplicates kept; since the URL
	 * is the pool key, they also tell apart requests to the same path.
	 */
	public HttpParam addParam(String name,String value){
		if(mParams==null){
			mParams = new ArrayList<NameValuePair>();
		}
		mParams.add(new BasicNameValuePair(name, value));
		return this;
	}

	/**
	 * Multipart text fields, sent only by POST.
	 */
	public HttpParam addForm(String name,String value){
		if(mForms==null){
			mForms = new ArrayList<NameValuePair>();
		}
		mForms.add(new BasicNameValuePair(name,value));
		return this;
	}
	
	public HttpResponseHandler getResponseHandler() {
        return mHttpResponseHandler;
    }
	
	public HttpCallback getHttpCallback(){
		return mHttpCallback;
	}
	
	public int getMethod() {
		return mMethod;
	}

	/**
	 * Returns null when neither mURL nor a host is set; the same string is this request's key in
	 * HttpThreadPool.
	 */
	public String getURL(){
		if(mURL==null){
			URI uri = getURI();
			if(uri==null){
				return null;
			}else{
				return uri.toString();
			}
		}else{
			return mURL;
		}
	}

	/**
	 * Example: setPath("/list") with the defaults gives scheme http, port 8080 and path
	 * /webapp/RlkAccount/list; a syntax error is printed and null is returned.
	 */
	public URI getURI(){
		URI uri = null;
		if(mHost!=null){
			URIBuilder builder  = null ;
			if(mPort != -1){
				builder = new URIBuilder()
				.setScheme(mScheme)
				.setPort(mPort)
				.setHost(mHost)
				.setPath(mPrePath+mProjectName+mPath);
			}else{		
				builder = new URIBuilder()
				.setScheme(mScheme)
				.setHost(mHost)
				.setPath(mPrePath+mProjectName+mPath);
			}
			if(builder!=null){
				if(mParams!=null){
					for (NameValuePair param : mParams) {
						builder.addParameter(param.getName(), param.getValue());
					}
				}
				try {
					uri = builder.build();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		}
		return uri;
	}

    public List<NameValuePair> getHeaders(){
    	return mHeaders;
    }
    
    public List<NameValuePair> getForms(){
    	return mForms;
    }
    
    public List<NameValuePair> getFiles(){
    	return mFiles;
    }
}
