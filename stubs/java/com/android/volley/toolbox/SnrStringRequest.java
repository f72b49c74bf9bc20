// Stand-in for the modified Volley's SnrStringRequest: a GET whose text goes to a ParseListener on the network thread before delivery.
package com.android.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;

public class SnrStringRequest extends StringRequest {
    private final Response.ParseListener<String> parseListener;

    public SnrStringRequest(String url, Response.Listener<String> listener,
                            Response.ErrorListener errorListener, Response.ParseListener<String> parseListener) {
        super(Method.GET, url, listener, errorListener);
        this.parseListener = parseListener;
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        Response<String> parsed = super.parseNetworkResponse(response);
        if (parsed.isSuccess() && parseListener != null) {
            try {
                parseListener.onParse(parsed.result);
            } catch (VolleyError e) {
                return Response.error(e);
            }
        }
        return parsed;
    }
}
