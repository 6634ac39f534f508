/*
 * Rewrites each outgoing OkHttp request so that it carries the header name/value pairs held as a
 * JSON object in the remote config. Which config key is read depends on whether the production
 * server is in use. Each configured header replaces any same-named header, and the request always
 * proceeds.
 */
package app.http;

import java.io.IOException;

import app.core.AppState;
import app.core.CrashReporter;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * This class sets the customized headers from the remote config on HTTP requests.
 */
public class SdkHeaderInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();

		JSONObject headers;
		if (AppState.getInstance().useProdServer) {
			headers = AppState.parseJsonObject(AppState.getInstance().remoteConfig.getString("scHeaders"));

		} else {
			headers = AppState.parseJsonObject(AppState.getInstance().remoteConfig.getString("htHeaders"));
		}
		try {
			// names() is read again on every pass. Removing before adding leaves exactly one value
			// per configured name, even if the request already had several. If an exception stops
			// the loop, the headers copied so far still go out.
			for (int i = 0; i < headers.names().length(); i++) {
				String key = headers.names().getString(i);
				builder.removeHeader(key);
				builder.addHeader(key, headers.getString(key));
			}
		} catch (Exception e) {
			CrashReporter.logException(e);
			e.printStackTrace();
		}

		request = builder.build();
		return chain.proceed(request);
	}
}
