package com.belneza.mylibrary.callback;

import com.android.volley.VolleyError;
import com.belneza.mylibrary.data.ResponseMessage;

/**
 * used to get callbacks from fragments/activities when
 * network response came
 */
public interface MyNetCallbacks {
    /**
     * Called first when a request fails, before onResponseCode and onResponseMessage.
     */
    public void onErrorResponse(VolleyError error);
    /**
     * Gets the raw body on success, followed by onResponseMessage with the parsed body.
     */
    public void onResponse(String response);
    public void onResponseCode(int responseCode);
    /**
     * May receive null when a response could not be parsed or an error had no body.
     */
    public void onResponseMessage(ResponseMessage responseData);
}
