/*
 * Holds one process-wide cookie in a static field, read either directly or through a method with
 * the same name.
 */
package com.lanlaren.gxmz;

import org.apache.http.cookie.Cookie;

public class Utils {
    public static Cookie appCookie;

    public static Cookie appCookie() {
        return appCookie;
    }
}
