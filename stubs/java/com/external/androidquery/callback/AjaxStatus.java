// Stand-in for the bundled AQuery's AjaxStatus (com.external.androidquery, not the real
// library): the app-visible status handed to callbacks, wrapping the real
// com.androidquery.callback.AjaxStatus of the request.
package com.external.androidquery.callback;

public class AjaxStatus {

	/** Code of a request that got no HTTP answer (-101, as the real library). */
	public static final int NETWORK_ERROR = com.androidquery.callback.AjaxStatus.NETWORK_ERROR;

	private final com.androidquery.callback.AjaxStatus status;

	public AjaxStatus(com.androidquery.callback.AjaxStatus status) {
		this.status = status != null ? status : new com.androidquery.callback.AjaxStatus();
	}

	/** HTTP status code, or NETWORK_ERROR. */
	public int getCode() {
		return status.getCode();
	}

	public String getMessage() {
		return status.getMessage();
	}
}
