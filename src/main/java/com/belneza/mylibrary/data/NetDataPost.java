/*
 * Request data that sends a JSON object as the body, converting whatever object setJSONBody last
 * stored into bytes each time getBody is asked.
 */
package com.belneza.mylibrary.data;

import com.belneza.mylibrary.utils.Util;

import org.json.JSONObject;

/**
 * data class to make REST API calls by
 */
public class NetDataPost extends BaseNetData {
    /**
     * Logging TAG
     */
    private static final String TAG = "MAPATHNET:Feedback";

    private JSONObject jsonObject;

    public void setJSONBody(JSONObject jsonObject){
        this.jsonObject = jsonObject;
    }

    @Override
    public String getUrl() {
        return this.url;
    }

    @Override
    public byte[] getBody() {
        return Util.getByteFromJSON(this.jsonObject);
    }

    @Override
    public boolean isSuccess() {
        // Only 200 and 204 count as success; any other code returns false, including 201 or the
        // default 0 when no code was stored.
        return (responseCode == CODE_204 || responseCode == CODE_200);
    }

    @Override
    public String getResponseStringMessage() {
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }
}
