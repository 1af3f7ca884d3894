// Stand-in for a device maker's advertising-id (OAID) service: the id is the system property "oaid", or empty.
package com.github.gzuliyujiang.oaid;

import android.content.Context;

public class DeviceIdentifier {
    public static String getOAID(Context context) {
        return System.getProperty("oaid", "");
    }
}
