package com.huawei.agconnect.auth;

/** Stand-in for the sign-in SDK's credential, which no reachable registry serves. */
public class AGConnectAuthCredential {
    final String phone;
    final String password;

    AGConnectAuthCredential(String phone, String password) {
        this.phone = phone;
        this.password = password;
    }
}
