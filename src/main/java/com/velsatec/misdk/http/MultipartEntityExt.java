/*
 * Multipart entity that counts bytes as the body is written and reports the running total to its
 * HttpParam's callback as upload progress.
 */
package com.velsatec.misdk.http;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class MultipartEntityExt extends MultipartEntity {
    private HttpParam param;
    private String url;
	
	/**
	 * Shared with the counting stream and reset to 0 each time writeTo runs.
	 */
	private long mTransmitedSize;

	public HttpParam getParam() {
		return param;
	}

	public void setParam(HttpParam param) {
		this.param = param;
	}
	
	public void setCallback(HttpCallback callback){
		mHttpCallback = callback;
	}

    public void setUrl(String url) {
        this.url = url;
    }

    public MultipartEntityExt() {
	}

	public MultipartEntityExt(HttpMultipartMode mode) {
		super(mode);
	}

	public MultipartEntityExt(HttpMultipartMode mode, String boundary,
			Charset charset) {
		super(mode, boundary, charset);
	}
	private HttpCallback mHttpCallback;
	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Wraps the connection stream so every byte the parent class writes passes through the
		// counter.
		super.writeTo(new CountingOutputStream(outstream));
	}

	class CountingOutputStream extends FilterOutputStream {

		public CountingOutputStream(OutputStream out) {
			super(out);
			// 设置已加载的文件大小为0 
			mTransmitedSize = 0;
			// Progress goes through param's callback rather than mHttpCallback, and runs on the
			// thread executing the request, not on the looper.
			if(param!=null&&param.getHttpCallback()!=null){
				param.getHttpCallback().httpUploadProcess(0);
			}
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			// Forwards the whole block instead of FilterOutputStream's byte-by-byte default and
			// reports once per block; three 4096-byte writes report 4096, 8192 and 12288.
			out.write(b, off, len);
			mTransmitedSize += len;
			if(param!=null&&param.getHttpCallback()!=null){
				param.getHttpCallback().httpUploadProcess(mTransmitedSize);
			}
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			mTransmitedSize ++;
			if(param!=null&&param.getHttpCallback()!=null){
				param.getHttpCallback().httpUploadProcess(mTransmitedSize);
			}
		}

	}
}
