/*
 * Wraps one shared OkHttpClient with a cookie manager that accepts all cookies, so a session
 * cookie set by one reply goes with every later request from this process. The static getAsyn and
 * postAsyn, and the instance multipart postAsyn, only build the request. deliver enqueues it and
 * posts either outcome back to the main looper, so ResultCallback methods always run on the main
 * thread.
 */
package cn.bradalio.tonglian.helper;

import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.*;

import java.io.File;
import java.io.IOException;
import java.net.CookieManager;
import java.net.CookiePolicy;

// 一个保存cookie(session)的OkHttpClient，回调在主线程
public class OkHttpClientManager {
	private static final OkHttpClientManager instance = new OkHttpClientManager();
	private final OkHttpClient client = new OkHttpClient();

	private OkHttpClientManager() {
		// A null store makes CookieManager keep cookies in memory only, so they are lost when the
		// process ends.
		client.setCookieHandler(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
	}

	public static OkHttpClientManager getUploadDelegate() {
		return instance;
	}

	public static void getAsyn(String url, ResultCallback<String> callback) {
		instance.deliver(new Request.Builder().url(url), callback);
	}

	public static void postAsyn(String url, Param[] params, ResultCallback<String> callback) {
		FormEncodingBuilder builder = new FormEncodingBuilder();
		for (Param param : params) {
			// Fields are form-encoded in array order; an empty array sends an empty form body.
			builder.add(param.key, param.value);
		}
		instance.deliver(new Request.Builder().url(url).post(builder.build()), callback);
	}

	public void postAsyn(String url, String fileKey, File file, Param[] params,
			ResultCallback<String> callback, Object tag) {
		MultipartBuilder builder = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Param param : params) {
			builder.addFormDataPart(param.key, param.value);
		}
		// The file part carries the file's own name and no media type. The tag is attached to the
		// request so it can be identified later.
		builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(null, file));
		deliver(new Request.Builder().url(url).post(builder.build()).tag(tag), callback);
	}

	private void deliver(Request.Builder builder, final ResultCallback<String> callback) {
		final Handler handler = new Handler(Looper.getMainLooper());
		client.newCall(builder.build()).enqueue(new Callback() {
			public void onFailure(final Request request, final IOException e) {
				handler.post(new Runnable() {
					public void run() {
						callback.onError(request, e);
					}
				});
			}

			public void onResponse(Response response) throws IOException {
				// The body is read before the status check. A non-2xx reply goes through onFailure
				// with its status message, so callers see onError and never get the body.
				final String body = response.body().string();
				if (!response.isSuccessful()) {
					onFailure(response.request(), new IOException(response.message()));
					return;
				}
				handler.post(new Runnable() {
					public void run() {
						callback.onResponse(body);
					}
				});
			}
		});
	}

	public static class Param {
		String key, value;

		public Param(String key, String value) {
			this.key = key;
			this.value = value;
		}
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}
}
