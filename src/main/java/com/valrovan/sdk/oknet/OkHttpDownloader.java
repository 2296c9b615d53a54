/*
 * Downloads a url into a file and resumes from a byte offset by sending a Range header, then
 * writing at that offset. download sends the request asynchronously on one shared OkHttpClient.
 * Results reach ProgressListener on OkHttp's callback thread, not the main thread. pause cancels
 * the current call, and a later download with a new start point carries on. The caller keeps track
 * of how many bytes the file already holds.
 */
package com.valrovan.sdk.oknet;

import com.ln.okhttp3.Call;
import com.ln.okhttp3.Callback;
import com.ln.okhttp3.OkHttpClient;
import com.ln.okhttp3.Request;
import com.ln.okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * 断点续传下载：从指定位置起以 Range 请求下载并写入文件.
 */
public class OkHttpDownloader {

	public interface ProgressListener {
		/** @param bytesRead 本次下载开始以来读到的字节数 */
		void update(long bytesRead, boolean done);

		/** @param contentLength 本次请求的内容长度 */
		void onPreExecute(long contentLength);

		void onError(String error);
	}

	public static class ProgressDownloader {
		private static final OkHttpClient sClient = new OkHttpClient();
		private final String mUrl;
		private final File mDestination;
		private final ProgressListener mListener;
		private Call mCall;

		public ProgressDownloader(String url, File destination, ProgressListener listener) {
			mUrl = url;
			mDestination = destination;
			mListener = listener;
		}

		public void download(final long startPoint) {
			// A negative start point is treated as 0, so the header always asks from a byte offset
			// onward.
			final long from = Math.max(0, startPoint);
			// Each call replaces mCall, so pause cancels only the latest request.
			mCall = sClient.newCall(new Request.Builder().url(mUrl).header("RANGE", "bytes=" + from + "-").build());
			mCall.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					mListener.onError(String.valueOf(e.getMessage()));
				}

				@Override
				public void onResponse(Call call, Response response) {
					try (InputStream in = response.body().byteStream();
						 RandomAccessFile out = new RandomAccessFile(mDestination, "rw")) {
						if (!response.isSuccessful()) {
							mListener.onError("HTTP " + response.code());
							return;
						}
						// OkHttp reports -1 here when the server sends no length.
						mListener.onPreExecute(response.body().contentLength());
						// 服务器不支持断点时从头写
						out.seek(response.code() == 206 ? from : 0);
						byte[] buf = new byte[8192];
						long read = 0;
						for (int n; (n = in.read(buf)) != -1; ) {
							out.write(buf, 0, n);
							read += n;
							// read counts bytes of this response only: resuming at 1000 and
							// reading 500 reports 500, not 1500.
							mListener.update(read, false);
						}
						// Cuts off any older tail. A 3000-byte leftover file rewritten from 0 with
						// a 2000-byte body ends at 2000 bytes.
						out.setLength(out.getFilePointer());
						mListener.update(read, true);
					} catch (IOException e) {
						// A cancel from pause makes the read throw; that case is not reported as
						// an error.
						if (!call.isCanceled()) {
							mListener.onError(String.valueOf(e.getMessage()));
						}
					}
				}
			});
		}

		public void pause() {
			if (mCall != null) {
				mCall.cancel();
			}
		}
	}
}
