package com.belneza.mylibrary.data;

import com.belneza.mylibrary.utils.MyTextUtils;
import com.belneza.mylibrary.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * base class of each data class that uses
 * libraries VolleyNetUtil for network calls
 */
public abstract class BaseNetData implements KeyValues{

    // http method type
    public int method = METHOD_POST;

    // http url
    public String url;

    // response code
    public int responseCode;

    // response string
    public String responseString;

    /**
     * return header for all requests
     *
     * @return
     */
    public Map<String, String> getHeaders() {
        // A new map is built on every call, so callers may add entries without affecting other
        // requests.
        Map<String, String> headers = new HashMap<>();
        headers.put(KEY_CONTENT_TYPE, CONTENT_TYPE_APPLICATION_JSON);
        headers.put(KEY_ACCEPT, ACCEPT_VERSION);
        // Concatenating with an empty string turns the user id into its string form for the header
        // value.
        headers.put(KEY_USER_ID, "" + Util.prefGetUserId());
        headers.put(KEY_AUTH_TOKEN, Util.prefGetAuthToken());
        return headers;
    }

    /**
     * default content type
     * @return
     */
    public String getContentType(){
        return CONTENT_TYPE_APPLICATION_JSON;
    }

    /**
     * returns body in bytes
     * @return byte[] of entity json
     */
    public abstract byte[] getBody();

    /**
     * return method type
     *
     * @return int
     */
    public int getMethod() {
        return this.method;
    }

    /**
     * set method type
     */
    public int setMethod(int method) {
        // Returns the value just assigned, so the call can be used inline.
        return this.method = method;
    }

    /**
     * set url
     *
     * @return
     */
    public String setURL(String url) {
        // Returns the url just assigned, so the call can be used inline.
        return this.url = url;
    }

    /**
     * get url
     *
     * @return
     */
    public abstract String getUrl();

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    public void setResponseString(String responseString) {
        this.responseString = responseString;
    }

    public int getResponseCode(){
        return this.responseCode;
    }

    public String getResponseString(){
        return this.responseString;
    }

    /**
     * checks if API was successfull or not
     * @return
     */
    public abstract boolean isSuccess();

    /**
     * returns responseMessage string
     * @return
     */
    public abstract String getResponseStringMessage();

    /**
     * returns responseMessage string
     * @return
     */
    public abstract String getResponseCodeMessage();

    /**
     * Appends the map as a query string. An empty url or a null map gives "", and an empty map
     * returns the url unchanged. Entries with an empty key or value are skipped and nothing is
     * URL-encoded, so "x" with {a=1, b=""} gives "x?a=1".
     */
    public String createGETUrl(String urlString, Map<String, String> getMapValues){
        if(!MyTextUtils.isEmpty(urlString) && getMapValues!=null) {
            if (getMapValues.size() > 0) {
                urlString += "?";
            } else {
                return urlString;
            }
            // Stays true until the first entry is kept, so only later kept entries get a leading
            // "&".
            boolean isFirst = true;
            for (Map.Entry<String, String> entry : getMapValues.entrySet()) {
                if(isFirst) {
                    if(!MyTextUtils.isEmpty(entry.getValue())&& !MyTextUtils.isEmpty(entry.getKey())) {
                        urlString += (entry.getKey() + "=" + entry.getValue());
                        isFirst = false;
                    }
                }else{
                    if(!MyTextUtils.isEmpty(entry.getValue())&& !MyTextUtils.isEmpty(entry.getKey())) {
                        urlString += ("&" + entry.getKey() + "=" + entry.getValue());
                    }
                }
            }
        } else {
            urlString = "";
        }

        return urlString;
    }

}
