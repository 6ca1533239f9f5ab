/*
 * Sends one HTTP request through Volley, built entirely from a BaseNetData object: its method,
 * URL, headers, body and content type feed a StringRequest added to the application's shared
 * queue. Results return two ways: the status code and response text are written into that same
 * BaseNetData, and MyNetCallbacks are called in a fixed order. On success the order is
 * onResponseCode, onResponse, onResponseMessage; on failure it is onErrorResponse, onResponseCode
 * when a status is known, then onResponseMessage.
 */
package com.belneza.mylibrary.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.belneza.mylibrary.BaseApplication;
import com.belneza.mylibrary.callback.MyNetCallbacks;
import com.belneza.mylibrary.data.BaseNetData;
import com.belneza.mylibrary.data.ResponseMessage;
import com.belneza.mylibrary.utils.Log;

import java.util.Map;

/**
 * uses Volley Library to make any calls
 * that uses data from BaseNetData class
 */
public class MyNetUtil {

    /**
     * LOGGING TAG
     */
    private static final String TAG = "MAPATH" + MyNetUtil.class.getSimpleName();

    /**
     * defines time for connecting / preparing data
     */
    public static final int SOCKET_TIMEOUT_MS = 120 * 1000;

    /**
     * request API using information from BaseNetData
     * on completion of task returns using myNetCallbacks callback functions
     *
     * @param baseNetData
     * @param myNetCallbacks
     */
    public void request(final BaseNetData baseNetData, final MyNetCallbacks myNetCallbacks) {
        Log.d(TAG, " Getting url : " + baseNetData.getUrl());
        Log.d(TAG, " Method : " + baseNetData.getMethod());
        // Make Volley JSON String Request
        StringRequest strReq =
                new StringRequest(baseNetData.getMethod(), baseNetData.getUrl(),
                        new Response.Listener<String>() {

                            @Override
                            public void onResponse(String response) {
                                // By the time this listener runs, parseNetworkResponse has already
                                // stored the status code, so after the next step baseNetData holds
                                // both code and body.
                                Log.d(TAG, "onResponse : " + response);

                                // the status code was saved in parseNetworkResponse
                                // save response string
                                baseNetData.setResponseString(response);


                                // A null callbacks object is allowed; the data object is still
                                // updated.
                                if (myNetCallbacks != null) {
                                    // Listeners get the raw text first, then the same text parsed
                                    // by ResponseMessage.getResponseData.
                                    myNetCallbacks.onResponse(response);
                                    myNetCallbacks.onResponseMessage(ResponseMessage.getResponseData(response));
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                Log.d(TAG, "inside onErrorResponse : " + error);
                                // -1 marks a failure with no HTTP reply, such as a timeout or no
                                // connection; while it stays -1, onResponseCode and
                                // setResponseCode are skipped below.
                                int errorStatusCode = -1;

                                // default responseCode assigned as -1
                                assert error != null;
                                if (error != null && error.networkResponse != null) {
                                    errorStatusCode = error.networkResponse.statusCode;
                                }
                                VolleyLog.d(TAG, "Error: "
                                        + error.getMessage());

                                // call back function of onErrorResponse
                                ResponseMessage responseMessage = null;

                                // A body the server sent with an error is parsed like a success
                                // body, so callers can show server messages for codes such as 400
                                // or 422.
                                if (error.networkResponse != null
                                        && error.networkResponse.data != null) {

                                    // Decoded with the platform default charset, unlike success
                                    // bodies, which Volley decodes by the header charset.
                                    String json = new String(error.networkResponse.data);

                                    // if error status code is not assigned by now
                                    // assign it
                                    if (errorStatusCode == -1) {
                                        errorStatusCode = error.networkResponse.statusCode;
                                    }
                                    Log.d(TAG, " error response " + json);
                                    responseMessage = ResponseMessage.getResponseData(json);
                                }
                                // onResponseMessage is called on every failure, with null when the
                                // error carried no body.
                                if (myNetCallbacks != null) {
                                    myNetCallbacks.onErrorResponse(error);

                                    // The code reaches onResponseCode before it is stored in
                                    // baseNetData, so that callback cannot read it from the data
                                    // object yet.
                                    if(errorStatusCode!=-1){
                                        // responseCode callback
                                        myNetCallbacks.onResponseCode(errorStatusCode);
                                        // save status code to BaseData
                                        baseNetData.setResponseCode(errorStatusCode);
                                    }
                                    // responseMessage call back
                                    myNetCallbacks.onResponseMessage(responseMessage);
                                }
                                Log.d(TAG, " inside onErrorResponse " + errorStatusCode);
                            }
                        }
                ) {
                    @Override

                    public byte[] getBody() throws AuthFailureError {
                        // Volley calls this while writing the request; the bytes come from
                        // baseNetData and are logged as text first.
                        Log.d(TAG, "Body : " + new String(baseNetData.getBody()));
                        return baseNetData.getBody();
                    }

                    @Override
                    public String getBodyContentType() {
                        // Sent to Volley as the body's Content-Type; BaseNetData defaults to
                        // application/json.
                        return baseNetData.getContentType();
                    }

                    @Override
                    protected Response<String> parseNetworkResponse(NetworkResponse response) {
                        // Volley runs this only for responses it did not treat as errors, and
                        // before the Listener, so the code is stored and reported ahead of
                        // onResponse.
                        Log.d(TAG, "  inside parseNetworkResponse, responseCode : " + response.statusCode);

                        // save response code
                        baseNetData.setResponseCode(response.statusCode);
                        if (myNetCallbacks != null) {
                            // call back for response code
                            myNetCallbacks.onResponseCode(response.statusCode);
                        }
                        // StringRequest's own parsing decodes the bytes with the charset named in
                        // the response headers and builds the cache entry.
                        return super.parseNetworkResponse(response);
                    }

                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // Each request gets a fresh header map from baseNetData, with the user id
                        // and token read at the moment Volley asks.
                        return baseNetData.getHeaders();
                    }
                };

        // Adding request to request queue
        BaseApplication.getInstance().addToRequestQueue(strReq, "");

    }
}
