// Stand-in for the AQuery copy bundled under com.external.androidquery (not the real library):
// a thin subclass of the real com.androidquery.AQuery (android-query 0.25.9) that adds the JVM
// proxy setting (http.proxyHost / http.proxyPort) to every ajax call and image load, and sends
// a Bitmap form value as an image file part (its PNG bytes), as the bundled copy's callers expect.
package com.external.androidquery;

import android.content.Context;
import android.graphics.Bitmap;

import com.androidquery.AbstractAQuery;
import com.androidquery.callback.AjaxCallback;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public class AQuery extends AbstractAQuery<AQuery> {

	public AQuery(Context context) {
		super(context);
		applyProxy();
	}

	/** AbstractAQuery clears its proxy after each request (and on id()); put the setting back. */
	@Override
	protected void reset() {
		super.reset();
		applyProxy();
	}

	/** A Bitmap value goes as its PNG bytes, which the real library posts as a multipart file part. */
	@Override
	public <K> AQuery ajax(String url, Map<String, ?> params, Class<K> type, AjaxCallback<K> callback) {
		Map<String, Object> form = new LinkedHashMap<String, Object>(params);
		for (Map.Entry<String, Object> e : form.entrySet()) {
			if (e.getValue() instanceof Bitmap) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				((Bitmap) e.getValue()).compress(Bitmap.CompressFormat.PNG, 100, png);
				e.setValue(png.toByteArray());
			}
		}
		return super.ajax(url, form, type, callback);
	}

	private void applyProxy() {
		String host = proxyHost();
		if (host != null) proxy(host, proxyPort());
	}

	/** The JVM's http.proxyHost, or null when unset/blank. */
	public static String proxyHost() {
		String host = System.getProperty("http.proxyHost");
		return host == null || host.trim().isEmpty() ? null : host.trim();
	}

	/** The JVM's http.proxyPort, 80 when unset or not a number. */
	public static int proxyPort() {
		try {
			return Integer.parseInt(System.getProperty("http.proxyPort", "80").trim());
		} catch (NumberFormatException e) {
			return 80;
		}
	}
}
