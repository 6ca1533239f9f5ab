/*
 * Shared constants for the network data classes: HTTP status codes compared against the stored
 * response code, method codes handed to the request builder, and the header names and values that
 * BaseNetData.getHeaders puts on every request.
 */
package com.belneza.mylibrary.data;

public interface KeyValues {
    // status codes
    public static final int CODE_200 = 200;
    public static final int CODE_201 = 201;
    public static final int CODE_203 = 203;
    public static final int CODE_204 = 204;
    public static final int CODE_400 = 400;
    public static final int CODE_401 = 401;
    public static final int CODE_402 = 402;
    public static final int CODE_404 = 404;
    public static final int CODE_422 = 422;
    public static final int CODE_449 = 449;


    // Request Methods
    public static final int METHOD_POST = 1;
    public static final int METHOD_GET = 0;
    public static final int METHOD_PUT = 2;
    public static final int METHOD_DELETE = 3;
    public static final String KEY_CONTENT_TYPE = "Content-Type";
    public static final String KEY_ACCEPT = "Accept";
    public static final String CONTENT_TYPE_APPLICATION_JSON = "application/json";
    public static final String CONTENT_TYPE_IMAGE_JPEG = "image/jpeg";
    public static final String CONTENT_TYPE_IMAGE_PNG = "image/png";
    public static final String ACCEPT_VERSION = "application/v1";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_AUTH_TOKEN = "token";
}
