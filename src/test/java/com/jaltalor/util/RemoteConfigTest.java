/*
 * Plain JUnit tests, with no Robolectric, of the config path. They encrypt with CryptoUtil,
 * decrypt with the same 16-character key and UTF-8, then parse the result with
 * DisplayUtil.parseObject into AdConfigResponse. Two further tests check that bad input to each
 * direction raises an exception.
 */
package com.jaltalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;

import com.StringDecoder;
import com.jaltalor.ad.AdConfigResponse;

import org.junit.Test;

import java.io.UnsupportedEncodingException;

// The config's cipher and parser (no request leaves the app, so the answer's branches are not run).
public class RemoteConfigTest {
    private static final String KEY = "0123456789abcdef";

    @Test
    public void sealedConfigOpensAndParses() throws Exception {
        String json = "{\"code\":200,\"data\":{\"c01\":1,\"c09\":2,\"c12\":1}}";
        String sealed = CryptoUtil.encrypt(json, KEY, "UTF-8");
        // Encryption must actually change the text; the round trip below must then restore code
        // 200 and the three flags.
        assertNotEquals(json, sealed);
        AdConfigResponse cr = DisplayUtil.parseObject(CryptoUtil.decrypt(sealed, KEY, "UTF-8"), AdConfigResponse.class);
        assertEquals(200, cr.code);
        assertEquals(1, cr.data.c01);
        assertEquals(2, cr.data.c09);
        assertEquals(1, cr.data.c12);
    }

    @Test
    public void wrongCipherTextFails() {
        // Input that encrypt did not produce must raise IllegalArgumentException rather than
        // return text.
        assertThrows(IllegalArgumentException.class, () -> CryptoUtil.decrypt("AAAAAAA=", KEY, "UTF-8"));
    }

    @Test
    public void hiddenCharsetFailsToSeal() {
        // The charset name comes from StringDecoder.decode; encrypt must reject it with
        // UnsupportedEncodingException.
        assertThrows(UnsupportedEncodingException.class,
                () -> CryptoUtil.encrypt("{}", KEY, StringDecoder.decode(new byte[]{}, "")));
    }
}
