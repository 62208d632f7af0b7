package com.zaldatia.rushingsheet.Utils;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/**
 * Sends the app's requests to the work-order server. Its base address is the system property
 * rushingsheet.server, by default the server on this machine.
 */
public class RushingsheetRestClient {
    /**
     * A single client is shared by every request the app sends.
     */
    private static AsyncHttpClient client = new AsyncHttpClient();

    public static void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.get(getAbsoluteUrl(url), params, responseHandler);
    }

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        client.post(getAbsoluteUrl(url), params, responseHandler);
    }

    private static String getAbsoluteUrl(String relativeUrl) {
        // The relative path is appended as given. The default base ends in "/", so paths should
        // not start with one, and a configured base should end with one.
        return System.getProperty("rushingsheet.server", "http://localhost:8080/") + relativeUrl;
    }
}
