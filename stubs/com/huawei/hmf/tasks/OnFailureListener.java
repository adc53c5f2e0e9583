package com.huawei.hmf.tasks;

/** Stand-in for the sign-in SDK's task listener, which no reachable registry serves. */
public interface OnFailureListener {
    void onFailure(Exception e);
}
