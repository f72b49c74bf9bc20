// Stand-in for the modified Volley's Response: the members real Volley 1.2.1 uses, plus ParseListener.
package com.android.volley;

public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    /** Gets a response on the network thread before it is delivered; a VolleyError it throws makes the request fail. */
    public interface ParseListener<T> {
        void onParse(T response) throws VolleyError;
    }

    public final T result;
    public final Cache.Entry cacheEntry;
    public final VolleyError error;
    /** True when a later response (e.g. a refresh of a soft-expired cache entry) will follow. */
    public boolean intermediate = false;

    private Response(T result, Cache.Entry cacheEntry) {
        this.result = result;
        this.cacheEntry = cacheEntry;
        this.error = null;
    }

    private Response(VolleyError error) {
        this.result = null;
        this.cacheEntry = null;
        this.error = error;
    }

    public static <T> Response<T> success(T result, Cache.Entry cacheEntry) {
        return new Response<>(result, cacheEntry);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<>(error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
