// Stand-in for the hidden-string runtime: it decodes nothing, so every hidden string is the same empty string.
package com;

public class StringDecoder {
    public static String decode(byte[] data, String key) {
        return "";
    }
}
