package com.belneza.mylibrary.data;

import com.belneza.mylibrary.helper.GSONHelper;
import com.google.gson.JsonObject;

/**
 * Reply of the tracker API: {"success": true, "message": "...", "data": {...}}.
 */
public class ResponseMessage {

    private boolean success;

    private String message;

    private JsonObject data;

    /**
     * Null when the text is empty or does not parse as a reply.
     */
    public static ResponseMessage getResponseData(String response) {
        return (ResponseMessage) GSONHelper.getGson(response, ResponseMessage.class);
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The data object as JSON text, or null when the reply has none.
     */
    public String getData() {
        return data == null ? null : data.toString();
    }
}
