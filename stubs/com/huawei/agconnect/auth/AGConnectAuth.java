package com.huawei.agconnect.auth;

import com.huawei.hmf.tasks.Task;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the sign-in SDK, which no reachable registry serves. Accounts live in memory and
 * are added only by addAccount, which a test calls.
 */
public class AGConnectAuth {
    private static final AGConnectAuth INSTANCE = new AGConnectAuth();
    private final Map<String, AGConnectUser> accounts = new HashMap<>();
    private AGConnectUser currentUser;

    public static AGConnectAuth getInstance() {
        return INSTANCE;
    }

    /** Adds an account for the phone "+countryCode-number" and returns its uid. */
    public String addAccount(String phone, String password) {
        String uid = "uid" + phone.replaceAll("\\D", "");
        accounts.put(phone, new AGConnectUser(uid, phone, password));
        return uid;
    }

    public AGConnectUser getCurrentUser() {
        return currentUser;
    }

    public Task<SignInResult> signIn(AGConnectAuthCredential credential) {
        AGConnectUser user = accounts.get(credential.phone);
        Task<SignInResult> task = user == null ? new Task<>(null, new Exception("no such account")) : user.reauthenticate(credential);
        task.addOnSuccessListener(result -> currentUser = user);
        return task;
    }

    /** Removes the signed-in account and signs it out; fails when no one is signed in. */
    public Task<Void> deleteUser() {
        if (currentUser == null) {
            return new Task<>(null, new Exception("not signed in"));
        }
        accounts.remove(currentUser.getPhone());
        currentUser = null;
        return new Task<>(null, null);
    }
}
