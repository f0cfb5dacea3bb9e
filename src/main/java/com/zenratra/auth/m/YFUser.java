/*
 * Holds one user's profile fields and sign-in type as a Serializable bean; toString prints every
 * field.
 */
package com.zenratra.auth.m;

import java.io.Serializable;

/** A signed-in user as the 1.x system kept it; saved by UserCache. */
public class YFUser implements Serializable {
    /**
     * Stays 1 so serialized users stay readable; YFAutoUser carries its own value, checked
     * separately.
     */
    private static final long serialVersionUID = 1L;

    private String userid;
    private String bundleid;
    private String countryCode;
    private String userIcon;
    private String userName;
    private String saccount;
    /**
     * Java serializes enum values by constant name, so renaming an SType constant breaks reading
     * stored users.
     */
    private SType stype;
    /**
     * Epoch milliseconds from the device clock at the last setLastAliveTime call; 0 before the
     * first.
     */
    private long lastAliveTime;

    public String getUserid() { return userid; }
    public void setUserid(String userid) { this.userid = userid; }
    public String getBundleid() { return bundleid; }
    public void setBundleid(String bundleid) { this.bundleid = bundleid; }
    public String getCountryCode() { return countryCode; }
    public void setCountryCode(String countryCode) { this.countryCode = countryCode; }
    public String getUserIcon() { return userIcon; }
    public void setUserIcon(String userIcon) { this.userIcon = userIcon; }
    public String getUserName() { return userName; }
    public void setUserName(String userName) { this.userName = userName; }
    public String getSaccount() { return saccount; }
    public void setSaccount(String saccount) { this.saccount = saccount; }
    public SType getStype() { return stype; }
    public void setStype(SType stype) { this.stype = stype; }

    /** Stamps the user as alive now. */
    public void setLastAliveTime() { lastAliveTime = System.currentTimeMillis(); }

    @Override
    public String toString() {
        // Null fields print as the text null, and stype prints its constant name, e.g. GOOGLE
        // rather than getName()'s google.
        return "userid=" + userid + " bundleid=" + bundleid + " countryCode=" + countryCode + " userIcon=" + userIcon
                + " userName=" + userName + " saccount=" + saccount + " stype=" + stype + " lastAliveTime=" + lastAliveTime;
    }
}
