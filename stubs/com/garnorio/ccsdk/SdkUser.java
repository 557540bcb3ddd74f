package com.garnorio.ccsdk;

/**
 * Stand-in for the ccplay SDK's signed-in account.
 */
public class SdkUser {
    public String uid;
    public String token;
    public String userName;

    public SdkUser(String uid, String token, String userName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
    }
}
