// Stands in for the modified Volley's holder of the one app-wide RequestQueue (not served).
package com.android.volley.extra;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class RequestQueueHolder {
    private static RequestQueueHolder instance;
    private final RequestQueue queue;

    private RequestQueueHolder(Context context) {
        queue = Volley.newRequestQueue(context, new HurlStack(new HurlStack.UrlRewriter() {
            @Override
            public String rewriteUrl(String url) {
                // The system property weatherlike.server (a base URL such as http://127.0.0.1:8123)
                // sends scheme://host/path?query to <base>/host/path?query; unset, the URL stands.
                String base = System.getProperty("weatherlike.server");
                if (base == null || base.isEmpty()) {
                    return url;
                }
                return base + "/" + url.substring(url.indexOf("://") + 3);
            }
        }));
    }

    public static synchronized RequestQueueHolder getInstance(Context context) {
        if (instance == null) {
            instance = new RequestQueueHolder(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return queue;
    }
}
