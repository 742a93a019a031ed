// Stand-in for the AQuery copy bundled under com.external.androidquery (not the real library):
// a thin subclass of the real com.androidquery.AQuery (android-query 0.25.9) that adds the JVM
// proxy setting (http.proxyHost / http.proxyPort) to every ajax call and image load.
package com.external.androidquery;

import android.content.Context;

import com.androidquery.AbstractAQuery;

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
