/*
 * Issues a Volley GET with no body and returns the raw response body as a String, decoded with the
 * charset named by the response headers. A decoding failure, including running out of memory on a
 * large body, reaches the error listener as a ParseError.
 */
package com.nortaren.weatherlike.network;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

public class CharsetTextRequest extends JsonRequest<String> {

    public CharsetTextRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
        // 10 second initial timeout, one retry and backoff multiplier 1.0, so the retry also waits
        // 10 seconds; caching is off, so every call goes to the network.
        this.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        this.setShouldCache(false);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response)  {
        Response<String> str;
        try {
            str = Response.success(new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers)), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            str = Response.error(new ParseError(e));
        } catch (OutOfMemoryError e) {
            str = Response.error(new ParseError(e));
        }
        return str;
    }
}
