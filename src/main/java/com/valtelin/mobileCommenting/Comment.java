/*
 * Plain holder for one comment's author name, text, time and remote ID.
 */
package com.valtelin.mobileCommenting;

class Comment  {
    public String comment = null;
    public String name = null;
    public String time = null;
    public int remoteID = 0;


    public Comment() {
        super();
    }
}
