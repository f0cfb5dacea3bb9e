package com.zenratra.social;

import com.zenratra.auth.m.SType;

/** An account returned by a social sign-in platform. */
public class SocialAccount {
    public SType sType;
    /** The platform's id of the account, sent (as md5) to the auth server. */
    public String id;
    public String name;
}
