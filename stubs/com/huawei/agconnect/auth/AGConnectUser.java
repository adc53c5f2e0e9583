package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

/** Stand-in for the sign-in SDK's user, which no reachable registry serves: an account in memory. */
public class AGConnectUser {
    private final String uid;
    private final String phone;
    private final String password;

    AGConnectUser(String uid, String phone, String password) {
        this.uid = uid;
        this.phone = phone;
        this.password = password;
    }

    public String getUid() {
        return uid;
    }

    /** The phone with its country code, "+86-13800000000". */
    public String getPhone() {
        return phone;
    }

    /** Succeeds only with this account's phone and password. */
    public Task<SignInResult> reauthenticate(AGConnectAuthCredential credential) {
        if (phone.equals(credential.phone) && password.equals(credential.password)) {
            return new Task<>(new SignInResult(), null);
        }
        return new Task<>(null, new Exception("wrong phone or password"));
    }
}
