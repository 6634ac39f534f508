/*
 * Copies the header pairs stored as a JSON object under a single remote-config key onto each
 * outgoing OkHttp request, replacing any same-named header. The key is the same whichever server
 * is in use.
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
 * This class sets the customized web headers from the remote config on HTTP requests.
 */
public class WebHeaderInterceptor implements Interceptor {

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request request = chain.request();
		Request.Builder builder = request.newBuilder();

		JSONObject headers = AppState.parseJsonObject(AppState.getInstance().remoteConfig.getString("scWebHeaders"));
		// A failure part way through is logged. The request still proceeds, carrying whatever
		// headers were copied before the failure.
		try {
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
