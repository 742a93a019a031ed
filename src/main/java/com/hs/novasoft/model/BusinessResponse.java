/*
 * Callback contract through which a model reports a finished request's url, raw reply and AQuery
 * status.
 */
package com.hs.novasoft.model;

import com.external.androidquery.callback.AjaxStatus;

import org.json.JSONException;

/**
 * callback function for communication.
 * @brief return the data to the caller.
 */
public interface BusinessResponse {
    void OnMessageResponse(String url, String json, AjaxStatus status) throws JSONException;
}
