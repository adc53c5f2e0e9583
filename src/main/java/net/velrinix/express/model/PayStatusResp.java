package net.velrinix.express.model;

public class PayStatusResp {
    /** 0 while the user has not paid. */
    public int status;
}
