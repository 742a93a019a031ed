// Stand-in for the bundled AQuery's AjaxCallback (com.external.androidquery, not the real
// library): a subclass of the real com.androidquery.callback.AjaxCallback that hands the real
// result on to the app-visible callback(url, object, app AjaxStatus) the app overrides.
package com.external.androidquery.callback;

import com.external.androidquery.AQuery;

public class AjaxCallback<T> extends com.androidquery.callback.AjaxCallback<T> {

	public AjaxCallback() {
		String host = AQuery.proxyHost();
		if (host != null) proxy(host, AQuery.proxyPort());
	}

	/** Called by the real library on the main thread; forwards with a wrapping status. */
	@Override
	public final void callback(String url, T object, com.androidquery.callback.AjaxStatus status) {
		callback(url, object, new AjaxStatus(status));
	}

	/** Override to receive the result; the default does nothing. */
	public void callback(String url, T object, AjaxStatus status) {
	}
}
