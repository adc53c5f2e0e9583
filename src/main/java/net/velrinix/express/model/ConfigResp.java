package net.velrinix.express.model;

public class ConfigResp {
    public Config config;

    public static class Config {
        /** 1 for a VIP user. */
        public int vip;
    }
}
