package com.zenratra.auth.m;

/** How a user signed in; getName() is the value sent to the auth server. */
public enum SType {
    WECHAT("wechat"),
    QQ("qq"),
    FACEBOOK("facebook"),
    GOOGLE("google"),
    MOVEUSER("moveuser"),
    OTHER_DID("did");

    private final String name;

    SType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
