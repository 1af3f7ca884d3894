package com.jaltalor.ad;

import com.StringDecoder;

public class AdConstants {
    // The config and report server: a setting, on this machine unless set otherwise.
    public static final String SERVER = System.getProperty("jaltalor.ad.server", "http://127.0.0.1:8080");
    /**
     * Both URLs are fixed when the class loads, so the server property must be set before first
     * use.
     */
    public static final String CONFIG_URL = SERVER + StringDecoder.decode(new byte[]{}, "");
    public static final String REPORT_URL = SERVER + StringDecoder.decode(new byte[]{}, "");
    public static final String APP_ID_PREFIX = StringDecoder.decode(new byte[]{}, "");
}
