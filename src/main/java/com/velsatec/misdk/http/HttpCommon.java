/*
 * Builds one pooled Apache HttpClient from layered static configuration and runs HEAD, GET and
 * POST requests described by an HttpParam. Each do method resolves the URL, applies the param's
 * three timeouts, copies its headers and executes on the calling thread. It returns the response,
 * or null when no URL resolves or execution throws. The caller owns the returned response and must
 * close it so its connection goes back to the pool; HttpThread does this after the response
 * handler has read it. doPost also builds a MultipartEntityExt so upload progress reaches the
 * param's callback.
 */
package com.velsatec.misdk.http;

import com.velsatec.misdk.utils.L;
import com.velsatec.misdk.utils.Util;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.nio.charset.CodingErrorAction;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.apache.http.Consts;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.client.methods.HttpHeadHC4;
import org.apache.http.client.methods.HttpPostHC4;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.MessageConstraints;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

/**
 * One shared, pooled HttpClient for every request thread; each request gets a context of its own.
 * The static fields rely on Java running static initializers in textual order, so each one must
 * stay below the fields it uses.
 */
public class HttpCommon {
    /**
     * TLS context behind the https socket factory; a setup exception is printed, not rethrown, so
     * class loading carries on to the fields below.
     */
    static SSLContext mSSLContext = null;

	static {
		try {
			mSSLContext = SSLContext.getInstance("TLS");
			// default trust managers: server certificates are verified
			mSSLContext.init(null, null, null);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (KeyManagementException e) {
			e.printStackTrace();
		}
	}

    /**
     * The server hostname is matched against its certificate using HttpClient's browser-compatible
     * rules.
     */
    static SSLConnectionSocketFactory mSSLConnectionSocketFactory = new SSLConnectionSocketFactory(mSSLContext,
            SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

    /**
     * Maps scheme names to socket factories, so HttpParam.mScheme must be http or https for a
     * connection to open; any other scheme makes execute throw, which the do methods turn into a
     * null response.
     */
    static Registry<ConnectionSocketFactory> mRegistry = RegistryBuilder.<ConnectionSocketFactory> create()
        .register("http", PlainConnectionSocketFactory.getSocketFactory())
        .register("https", mSSLConnectionSocketFactory)
        .build();

    static PoolingHttpClientConnectionManager mDefaultConnectionManager = new PoolingHttpClientConnectionManager(mRegistry);


    /**
     * Disables Nagle batching so small requests go out at once, and enables TCP keep-alive and
     * address reuse on every pooled socket.
     */
    static SocketConfig mSocketConfig = SocketConfig.custom()
            .setTcpNoDelay(true)
            .setSoKeepAlive(true)
            .setSoReuseAddress(true)
            .build();

    /**
     * A response with more than 200 headers or a header line over 2000 characters fails to parse,
     * which surfaces as a null response.
     */
    static MessageConstraints mMessageConstraints = MessageConstraints.custom()
            .setMaxHeaderCount(200)
            .setMaxLineLength(2000)
            .build();

    /**
     * Header bytes are decoded as UTF-8, and malformed or unmappable input is dropped rather than
     * raising an error.
     */
    static ConnectionConfig mConnectionConfig = ConnectionConfig.custom()
            .setMessageConstraints(mMessageConstraints)
            .setMalformedInputAction(CodingErrorAction.IGNORE)
            .setUnmappableInputAction(CodingErrorAction.IGNORE)
            .setCharset(Consts.UTF_8)
            .build();

    static {
        // Runs after the config fields above exist, because static initializers execute top to
        // bottom.
        mDefaultConnectionManager.setDefaultSocketConfig(mSocketConfig);
        mDefaultConnectionManager.setDefaultConnectionConfig(mConnectionConfig);
        // HttpThreadPool admits at most 10 running requests, so requests made through it stay
        // under these limits of 20.
        mDefaultConnectionManager.setMaxTotal(20);
        mDefaultConnectionManager.setDefaultMaxPerRoute(20);
    }

    /**
     * Times are in milliseconds; only doHead copies these defaults, while doGet and doPost start
     * from a fresh builder.
     */
    static RequestConfig mDefaultRequestConfig = RequestConfig.custom()
            .setSocketTimeout(30000)
            .setConnectTimeout(30000)
            .setConnectionRequestTimeout(30000)
            .setStaleConnectionCheckEnabled(true)
            .build();

    /**
     * With retries disabled a failed request is not resent; compression is off, so bodies arrive
     * as sent, and proxy settings come from system properties.
     */
    static CloseableHttpClient mHttpClient = HttpClients.custom()
            .setConnectionManager(mDefaultConnectionManager)
            .setDefaultRequestConfig(mDefaultRequestConfig)
            .disableAutomaticRetries()
            .disableConnectionState()
            .disableContentCompression()
            .useSystemProperties()
            .build();

    /**
     * With no resolvable URL it logs and returns null without touching the network.
     */
    public static CloseableHttpResponse doHead(HttpParam param){
        // An explicit URL wins; otherwise the URL is built from the param's host, port and path,
        // and stays null when no host is set.
        String url = param.getURL();
        if(url==null){
            URI uri = param.getURI();
            if(uri!=null){
                url = uri.toString();
            }
        }
        if (url!=null){
            HttpHeadHC4 httpHead = new HttpHeadHC4(url);

            // Copying keeps default settings such as the stale-connection check; the
            // connection-request timeout bounds the wait for a free pooled connection.
            RequestConfig customReqConf = RequestConfig.copy(mDefaultRequestConfig)
                    .setConnectTimeout(param.mConnectTimeout)
                    .setSocketTimeout(param.mReadTimeout)
                    .setConnectionRequestTimeout(param.mRequestTimeout)
                    .build();

            httpHead.setConfig(customReqConf);

            if (param != null){
                // addHeader appends, so a name added twice is sent twice.
                List<NameValuePair> headers = param.getHeaders();
                if (headers != null){
                    for (NameValuePair header : headers) {
                        httpHead.addHeader(header.getName(), header.getValue());
                    }
                }
            }
            CloseableHttpResponse response = null;
            try{
                // Blocks until the response headers arrive or a timeout fires; on failure the
                // exception is printed and response stays null.
                response = mHttpClient.execute(httpHead,HttpClientContext.create());
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }
            return response;
        }else{
            L.e("url not exist");
            return null;
        }
    }

    /**
     * Follows the same flow as doHead, but its config starts empty apart from the three timeouts,
     * and it catches any Exception, so every failure becomes a null return.
     */
    public static CloseableHttpResponse doGet(HttpParam param){
        String url = param.getURL();
        if(url==null){
            URI uri = param.getURI();
            if(uri!=null){
                url = uri.toString();
            }
        }
        if (url!=null){
            HttpGetHC4 httpGet = new HttpGetHC4(url);

            RequestConfig customReqConf = RequestConfig.custom()
                                                       .setConnectTimeout(param.mConnectTimeout)
                                                       .setSocketTimeout(param.mReadTimeout)
                                                       .setConnectionRequestTimeout(param.mRequestTimeout)
                                                       .build();

            httpGet.setConfig(customReqConf);

            if (param != null){
                List<NameValuePair> headers = param.getHeaders();
                if (headers != null){
                    for (NameValuePair header : headers) {
                        httpGet.addHeader(header.getName(), header.getValue());
                    }
                }
            }
            CloseableHttpResponse response = null;
            // The timestamps around the blocking call show how long the exchange took.
            L.e("response start--  "+Util.getNowDate(System.currentTimeMillis()));
            try{
                response = mHttpClient.execute(httpGet,HttpClientContext.create());
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }catch(Exception e){
                e.printStackTrace();
            }
            L.e("response end--  "+Util.getNowDate(System.currentTimeMillis()));

            return response;
        }else{
            L.e("url not exist");
            return null;
        }
    }

    /**
     * Sends forms and files as a multipart body, while addParam values still travel only in the
     * URL query.
     */
    public static CloseableHttpResponse doPost(HttpParam param) {
        String url = param.getURL();
        if(url==null){
            URI uri = param.getURI();
            if(uri!=null){
                url = uri.toString();
            }
        }
        if (url!=null){
            HttpPostHC4 httpPost = new HttpPostHC4(url);

            RequestConfig customReqConf = RequestConfig.custom()
                    .setConnectTimeout(param.mConnectTimeout)
                    .setSocketTimeout(param.mReadTimeout)
                    .setConnectionRequestTimeout(param.mRequestTimeout)
                    .build();

            httpPost.setConfig(customReqConf);

            if (param != null){
                List<NameValuePair> headers = param.getHeaders();
                if (headers != null){
                    for (NameValuePair header : headers) {
                        httpPost.addHeader(header.getName(), header.getValue());
                    }
                }

                // The entity takes its progress callback from param each time it is written.
                MultipartEntityExt formEntity = new MultipartEntityExt();
                formEntity.setCallback(param.getHttpCallback());
                formEntity.setUrl(param.getURL());
                formEntity.setParam(param);
                List<NameValuePair> forms = param.getForms();
                if (forms != null){
                    for (NameValuePair form : forms) {
                        try {
                            // If one field cannot be encoded, only that field is skipped and the
                            // rest are still added.
                            formEntity.addPart(form.getName(), new StringBody(form.getValue()));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }

                List<NameValuePair> files = param.getFiles();
                if (files != null){
                    for (NameValuePair file : files) {
                        // Each value is a file path; the file is read only when the entity is
                        // written during execute.
                        formEntity.addPart(file.getName(), new FileBody(new File(file.getValue())));
                    }
                }
                // The body is attached only when this computed length is positive; otherwise the
                // POST goes out with no body.
                long formLen = formEntity.getContentLength();
                L.e("multipart length = "+formLen);

                if(formLen>0){
                    httpPost.setEntity(formEntity);
                }
            }
            L.e("response start--  "+Util.getNowDate(System.currentTimeMillis()));

            CloseableHttpResponse response = null;
            try{
                // The multipart body is written here, on this thread, so upload progress callbacks
                // fire on the worker thread.
                response = mHttpClient.execute(httpPost,HttpClientContext.create());
            }catch(ClientProtocolException e){
                e.printStackTrace();
            }catch(IOException e){
                e.printStackTrace();
            }

            L.e("response end--  "+Util.getNowDate(System.currentTimeMillis()));

            return response;
        }else{
            L.e("url not exist");
            return null;
        }
    }
}
