package com.huawei.agconnect.auth;

/** Stand-in for the sign-in SDK's result, which no reachable registry serves. */
public class SignInResult {
}
