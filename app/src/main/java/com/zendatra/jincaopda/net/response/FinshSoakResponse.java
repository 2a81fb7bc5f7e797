/*
 * Response whose data field is a single string, read from the JSON key data alongside the shared
 * code and message.
 */
package com.zendatra.jincaopda.net.response;

public class FinshSoakResponse extends BaseResponse {

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
