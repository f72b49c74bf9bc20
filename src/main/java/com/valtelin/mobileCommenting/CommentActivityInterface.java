/*
 * Contract for screens that post comments and share Volley's image loader and request queue.
 */
package com.valtelin.mobileCommenting;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;

public interface CommentActivityInterface {

    public void postComment(String comment);
    public ImageLoader getImageLoader();
    public RequestQueue getRequestQueue();
}
