/*
 * Performs one synchronous HTTP GET per execute call and hands the Response or IOException to an
 * optional listener. Because it blocks, callers run it on a background thread, and the listener
 * callbacks run on that same thread.
 */
package ad.nugg.android.Network;

import android.os.Build;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.text.Normalizer;

public class ApiClient {
	public interface ApiClientListener {
		void onResponse(Response response);
		void onError(Exception error);
	}

	private ApiClientListener mListener;

	public ApiClient(ApiClientListener listener) {
		mListener = listener;
	}

	public void execute(String url) {
		// A new OkHttpClient is created for every call.
		OkHttpClient client = new OkHttpClient();
		Request request = new Request.Builder()
				.url(url)
				.header("User-Agent", Integer.toString(Build.VERSION.SDK_INT))
				.header("Cache-Control", "no-cache")
				.header("nuggad-android-sdk-version", "3.0.0")
				.header("Device", getDeviceModel())
				.build();

		try {
			Response response = client.newCall(request).execute();
			if (mListener != null) {
				// The listener takes ownership of the response and is responsible for its body.
				mListener.onResponse(response);
			} else {
				// With no listener, the body is closed here so the connection is released.
				response.body().close();
			}
		} catch (IOException e) {
			// Only IOException reaches onError.
			if (mListener != null) {
				mListener.onError(e);
			}
			e.printStackTrace();
		}
	}

	public String getDeviceModel() {
		String model = Build.MODEL;
		// NFD splits accented letters into a base letter plus a combining mark, and the regex then
		// strips all non-ASCII characters. So "é" becomes "e", and characters with no ASCII base
		// are removed.
		model = Normalizer.normalize(model, Normalizer.Form.NFD);
		return model.replaceAll("[^\\x00-\\x7F]", "");
	}
}
