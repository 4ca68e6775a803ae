// Stands in for com.android.volley.extra.g of the modified Volley (not served): holder of the one app-wide RequestQueue.
package com.android.volley.extra;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

public class g {
    private static g instance;
    private final RequestQueue queue;

    private g(Context context) {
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

    public static synchronized g a(Context context) {
        if (instance == null) {
            instance = new g(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue c() {
        return queue;
    }
}
