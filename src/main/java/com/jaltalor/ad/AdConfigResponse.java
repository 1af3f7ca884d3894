/*
 * Holds the parsed config reply; data starts non-null, so every code reads as zero before a config
 * is set, and the tests reset it by replacing the whole object.
 */
package com.jaltalor.ad;

public class AdConfigResponse {
    public int code;
    public boolean valid;
    public Data data = new Data();

    public static class Data {
        public int c01;
        public int c02;
        public int c03;
        public int c04;
        public int c05;
        public int c09;
        public int c11;
        public int c12;
        public int c14;
    }
}
