// Stand-in for a device maker's advertising-id (OAID) service: this device has one only when the
// system property "oaid" gives its id.
package com.github.gzuliyujiang.oaid;

import android.content.Context;
import android.text.TextUtils;

public class DeviceID {
    public static boolean supportedOAID(Context context) {
        return !TextUtils.isEmpty(System.getProperty("oaid"));
    }
}
