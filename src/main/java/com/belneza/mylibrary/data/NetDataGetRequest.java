/*
 * Request data for a GET call with an empty body, whose URL is stored by setUrl and read back by
 * getUrl.
 */
package com.belneza.mylibrary.data;

/**
 * BaseData class to make get requests easily
 */
public class NetDataGetRequest extends BaseNetData {

    @Override
    public int getMethod() {
        // Fixed to GET, so the inherited method field and setMethod have no effect here.
        return METHOD_GET;
    }

    @Override
    public byte[] getBody() {
        return new byte[0];
    }

    public void setUrl(String url) {
        super.setURL(url);
    }

    @Override
    public boolean isSuccess() {
        return false;
    }

    @Override
    public String getResponseStringMessage() {
        return null;
    }

    @Override
    public String getResponseCodeMessage() {
        return null;
    }

    @Override
    public String getUrl() {
        return this.url;

    }
}
