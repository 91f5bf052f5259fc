/*
 * Mutable holder filled by RestClient with the status code, the response headers in arrival order,
 * and the parsed JSON body, which stays null when the response had no entity.
 */
package com.seldedex.rest;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Class to hold the response from a REST call
 *
 */
public class RestResponse {

    private JSONObject body;
    private ArrayList<Header> headers;
    private int statusCode;

    public JSONObject getBody() {
        return body;
    }

    public void setStatusCode(int status) {
        this.statusCode = status;
    }

    public void addHeader(Header h) {
        // headers stays null until the first header is added.
        if (headers == null) {
            headers = new ArrayList<Header>();
        }
        headers.add(h);
    }

    public void setBody(JSONObject b) {
        this.body = b;
    }
}
