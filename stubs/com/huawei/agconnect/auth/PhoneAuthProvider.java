package com.huawei.agconnect.auth;

/** Stand-in for the sign-in SDK's phone provider, which no reachable registry serves. */
public class PhoneAuthProvider {
    /** A credential for the phone "+countryCode-phone". */
    public static AGConnectAuthCredential credentialWithPassword(String countryCode, String phone, String password) {
        return new AGConnectAuthCredential("+" + countryCode + "-" + phone, password);
    }
}
