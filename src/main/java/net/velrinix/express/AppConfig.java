package net.velrinix.express;

/**
 * Addresses of the app's web pages and API. They point at this machine, where the stand-in API
 * server (stubs/) listens.
 */
public class AppConfig {
    public static final String API_URL = "http://127.0.0.1:8787/";
    public static final String HOME_PAGE_URL = API_URL + "home.html";
    public static final String LIST_PAGE_URL = API_URL + "list.html";
}
