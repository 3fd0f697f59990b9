package com.lanlaren.gxmz.network;

/**
 * Where the shop API and its pictures are; the system property gxmz.api points a run elsewhere.
 */
public class ApiConfig {

    public static String BASE_URL = System.getProperty("gxmz.api", "https://api.shop.example/");

    /**
     * Copied once at class load, so a later BASE_URL change doesn't move it. Retrofit needs the
     * base url to end in "/".
     */
    public static String IMAGE_PATH = BASE_URL;
}
