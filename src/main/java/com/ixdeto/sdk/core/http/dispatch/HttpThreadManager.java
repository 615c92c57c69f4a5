/*
 * Runs each HttpRequest on a daemon thread from a cached pool and hands the result back on the
 * main thread. execute queues dispatch. dispatch calls perform in a loop and retries only on
 * connect or read timeouts, up to the policy's retry count. perform opens an HttpURLConnection,
 * sends the headers and an optional POST body, then reads the reply and unzips it if it is gzip.
 * It turns every failure into an HttpException with one of the class's error codes. dispatch then
 * posts to the main looper, where the request is marked delivered and given either the response or
 * the error. getInstance returns one shared instance.
 */
package com.ixdeto.sdk.core.http.dispatch;

import android.os.Handler;
import android.os.Looper;

import com.ixdeto.sdk.core.http.HttpRequest;
import com.ixdeto.sdk.core.http.dispatch.handler.HttpResponseEntity;
import com.ixdeto.sdk.core.http.exception.AuthFailureException;
import com.ixdeto.sdk.core.http.exception.HttpException;
import com.ixdeto.sdk.core.http.policy.HttpRequestPolicy;
import com.ixdeto.sdk.core.util.DebugLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPInputStream;

/**
 * 请求分发：每个请求在后台线程用HttpURLConnection执行，结果在主线程交给请求的回调
 */
public class HttpThreadManager {
	private static final String TAG = HttpThreadManager.class.getSimpleName();

	/**
	 * These codes are placed in each thrown HttpException; dispatch retries only on the two
	 * timeout codes, 1004 and 1005.
	 */
	private static final int ERROR_NO_PERMISSION = 1001;
	private static final int ERROR_NO_NETWORK = 1003;
	private static final int ERROR_CONNECT_TIMEOUT = 1004;
	private static final int ERROR_READ_TIMEOUT = 1005;
	private static final int ERROR_BAD_URL = 1006;
	private static final int ERROR_SERVER = 1007;
	private static final int ERROR_OTHER = 1008;

	/**
	 * Created lazily by getInstance under the class lock.
	 */
	private static HttpThreadManager sInstance;

	/**
	 * A cached pool makes a new thread whenever none is idle, so a slow request never holds up
	 * another; daemon threads do not keep the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "HttpThread");
			thread.setDaemon(true);
			return thread;
		}
	});

	/**
	 * Synchronized so that two threads making the first call at the same time still get a single
	 * instance.
	 */
	public static synchronized HttpThreadManager getInstance() {
		if (sInstance == null) {
			sInstance = new HttpThreadManager();
		}
		return sInstance;
	}

	/**
	 * Returns at once; the connection and any retries run on a pool thread, and the request's
	 * callbacks come later on the main thread.
	 */
	public void execute(final HttpRequest request) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				dispatch(request);
			}
		});
	}

	private void dispatch(final HttpRequest request) {
		HttpRequestPolicy policy = request.getRequestPolicy();
		// With no policy, retries is 0 and only one attempt is made. With retryCount 2, a request
		// that keeps timing out runs attempts 0, 1 and 2, then stops with the last timeout error.
		int retries = policy != null ? policy.getRetryCount() : 0;
		HttpResponseEntity response = null;
		HttpException error = null;
		for (int attempt = 0; ; attempt++) {
			try {
				response = perform(request);
				// Clears a timeout left by an earlier attempt, so a later success is not delivered
				// as a failure.
				error = null;
				break;
			} catch (HttpException e) {
				error = e;
				// Only timeouts are retried; server-status, network, URL and other errors end the
				// loop after that attempt, and so does a zero or negative retry count.
				boolean timeout = e.getErrorCode() == ERROR_CONNECT_TIMEOUT || e.getErrorCode() == ERROR_READ_TIMEOUT;
				if (!timeout || attempt >= retries) {
					break;
				}
			}
		}
		// Final copies, because the main-thread Runnable can only capture effectively final
		// locals.
		final HttpResponseEntity result = response;
		final HttpException failure = error;
		if (failure != null) {
			DebugLog.logErr(TAG, "request failed:" + failure.getErrorCode() + " " + failure.getMessage());
		}
		// The handler is bound to the main looper, so the callbacks run on the UI thread whichever
		// pool thread did the work.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// markDelivered runs before postResponse or postError, on the main thread.
				request.markDelivered();
				if (failure == null) {
					request.postResponse(result);
				} else {
					request.postError(failure);
				}
			}
		});
	}

	/**
	 * Makes one attempt. Every failure leaves as an HttpException with a code, and the finally
	 * block disconnects on success and failure alike.
	 */
	private HttpResponseEntity perform(HttpRequest request) throws HttpException {
		HttpURLConnection connection = null;
		// Set once connect() returns; it decides whether a SocketTimeoutException counts as a
		// connect timeout or a read timeout.
		boolean connected = false;
		try {
			String url = request.getUrl();
			// A null URL fails as a bad URL before any connection is opened; the HttpException
			// catch below rethrows it unchanged.
			if (url == null) {
				throw new HttpException("url is null", ERROR_BAD_URL);
			}
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(request.getConnectTimeoutMs());
			connection.setReadTimeout(request.getReadTimeoutMs());
			connection.setUseCaches(false);
			connection.setRequestProperty("Accept-Encoding", request.getAcceptEncoding());
			Map<String, String> headers = request.getHeaders();
			// Custom headers are set after Accept-Encoding, so one with the same name replaces it;
			// for POST, the Content-Type set below replaces any custom Content-Type.
			if (headers != null) {
				for (Map.Entry<String, String> header : headers.entrySet()) {
					connection.setRequestProperty(header.getKey(), header.getValue());
				}
			}
			String body = request.getBody();
			// For any other method the request stays GET and doOutput stays false, so a non-null
			// body is never written.
			if (request.getMethod() == HttpRequest.Method.POST) {
				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", request.getBodyContentType());
				// Output is enabled only when there is a body, so a POST with a null body writes
				// nothing.
				connection.setDoOutput(body != null);
			}
			connection.connect();
			// From here on, a socket timeout is reported as a read timeout.
			connected = true;
			if (body != null && connection.getDoOutput()) {
				// The stream written to comes from the request, which is given the connection's
				// stream. The body is encoded with the charset named in Content-Type.
				OutputStream out = request.getOutputStream(connection.getOutputStream());
				out.write(body.getBytes(bodyCharset(request.getBodyContentType())));
				out.close();
			}
			// Any status outside 200-299 throws ERROR_SERVER, for example 304 as well as 404; the
			// body of such a response is not read.
			int status = connection.getResponseCode();
			if (status < 200 || status > 299) {
				throw new HttpException("server error, status " + status, ERROR_SERVER);
			}
			byte[] data = readAll(connection.getInputStream());
			// Only a non-empty body whose Content-Encoding is gzip (any case) is decompressed; an
			// empty body stays empty.
			if (data.length > 0 && "gzip".equalsIgnoreCase(connection.getContentEncoding())) {
				data = readAll(new GZIPInputStream(new ByteArrayInputStream(data)));
			}
			// The case-insensitive map lets "content-type" find "Content-Type". The null key,
			// which HttpURLConnection uses for the status line, is skipped because this map cannot
			// hold a null key. Only the first value of a repeated header is kept.
			Map<String, String> responseHeaders = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
			for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
				if (header.getKey() != null && !header.getValue().isEmpty()) {
					responseHeaders.put(header.getKey(), header.getValue().get(0));
				}
			}
			// An empty body is delivered as null data, not as a zero-length array.
			return new HttpResponseEntity(data.length > 0 ? data : null, responseHeaders);
		} catch (AuthFailureException e) {
			throw new HttpException(e, ERROR_OTHER);
		} catch (HttpException e) {
			throw e;
		} catch (SecurityException e) {
			throw new HttpException(e, ERROR_NO_PERMISSION);
		} catch (UnknownHostException | ConnectException | NoRouteToHostException e) {
			throw new HttpException(e, ERROR_NO_NETWORK);
		} catch (SocketTimeoutException e) {
			// A timeout inside connect() gives 1004; a timeout while writing the body or reading
			// the reply gives 1005.
			throw new HttpException(e, connected ? ERROR_READ_TIMEOUT : ERROR_CONNECT_TIMEOUT);
		} catch (MalformedURLException | IllegalArgumentException e) {
			throw new HttpException(e, ERROR_BAD_URL);
		} catch (Exception e) {
			throw new HttpException(e, ERROR_OTHER);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Takes the charset parameter from a Content-Type value, for example "application/json;
	 * charset=GBK" splits into " charset=GBK", which trims and splits into [charset, GBK] and
	 * returns GBK. A null type, or one without a charset, gives UTF-8.
	 */
	private static String bodyCharset(String contentType) {
		if (contentType != null) {
			for (String param : contentType.split(";")) {
				String[] pair = param.trim().split("=");
				if (pair.length == 2 && pair[0].equalsIgnoreCase("charset")) {
					return pair[1];
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * Reads to end of stream in 4 KB chunks and closes the stream even if a read fails; closing a
	 * GZIPInputStream also closes the stream it wraps.
	 */
	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
