/*
 * Adds to the YFUser profile the device and social user ids, archive id, integer token and a
 * new-user flag; the fields are set and read through plain accessors with no checks.
 */
package com.zenratra.auth.m;

/** The 2.x user (device or social registration) kept by UserCache; a YFUser with the ids of both logins. */
public class YFAutoUser extends YFUser {
    /**
     * Serialization checks this against saved data; changing it makes earlier serialized users
     * unreadable.
     */
    private static final long serialVersionUID = 1L;

    /** 0 = guest (device id login), 1 = social login. */
    private int user_stats;
    private String d_user_id;
    private String s_user_id;
    /**
     * -1 until set, which keeps a missing archive apart from archive 0.
     */
    private int archive_id = -1;
    private int user_token;
    private boolean isNew;
    private String bid;
    private String device_id;

    public int getUser_stats() { return user_stats; }
    public void setUser_stats(int user_stats) { this.user_stats = user_stats; }
    public String getD_user_id() { return d_user_id; }
    public void setD_user_id(String d_user_id) { this.d_user_id = d_user_id; }
    public String getS_user_id() { return s_user_id; }
    public void setS_user_id(String s_user_id) { this.s_user_id = s_user_id; }
    public int getArchive_id() { return archive_id; }
    public void setArchive_id(int archive_id) { this.archive_id = archive_id; }
    public int getUser_token() { return user_token; }
    public void setUser_token(int user_token) { this.user_token = user_token; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public void setBid(String bid) { this.bid = bid; }
    public String getDevice_id() { return device_id; }
    public void setDevice_id(String device_id) { this.device_id = device_id; }

    @Override
    public String toString() {
        // Appends these fields after YFUser's own text as key=value pairs; unset strings print as
        // null.
        return super.toString() + " user_stats=" + user_stats + " d_user_id=" + d_user_id + " s_user_id=" + s_user_id
                + " archive_id=" + archive_id + " user_token=" + user_token + " isNew=" + isNew + " bid=" + bid
                + " device_id=" + device_id;
    }
}
