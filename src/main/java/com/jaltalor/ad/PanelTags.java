/*
 * Holds string constants that are each produced by StringDecoder.decode once, when the class is
 * initialised. AdManager compares event ids against TAG_FLOAT_A and TAG_FLOAT_B and uses TAG_FLOAT
 * as the FloatingX tag, so changing those three values changes which events hide the floating view
 * and which view is controlled.
 */
package com.jaltalor.ad;

import com.StringDecoder;

public class PanelTags {
    public final static String TAG_MAIN= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_LEFT= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_BOTTOM= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_RIGHT= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_TOP= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_CENTER= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_TOP_LEFT= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_SIDE= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_BOTTOM_RIGHT= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_TOP_RIGHT= StringDecoder.decode(new byte[]{},"");
    /**
     * onPanelEvent compares this and TAG_FLOAT_B with an incoming id, and a match with action 1
     * hides the floating view.
     */
    public final static String TAG_FLOAT_A= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_FLOAT_B= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_ACTIVITY= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_HANDLER= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_SEQUENCE= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_TASK= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_ACTIVE= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_TOP_LAYERS= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_CENTER_LAYERS= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_SIDE_LAYERS= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_VISIBLE= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_MAIN_LAYERS= StringDecoder.decode(new byte[]{},"");
    public final static String TAG_BOTTOM_LAYERS= StringDecoder.decode(new byte[]{},"");
    /**
     * Passed to FloatingX.isInstalled and FloatingX.control, so it has to equal the tag the
     * floating view was installed under.
     */
    public final static String TAG_FLOAT= StringDecoder.decode(new byte[]{},"");
    public final static String NONE= StringDecoder.decode(new byte[]{},"");
    public final static String FLOAT= StringDecoder.decode(new byte[]{},"");
    public final static String BANNER= StringDecoder.decode(new byte[]{},"");
    public final static String BANNER_TOP= StringDecoder.decode(new byte[]{},"");
    public final static String BANNER_BOTTOM= StringDecoder.decode(new byte[]{},"");
    public final static String REWARD= StringDecoder.decode(new byte[]{},"");
    public final static String TEMPLATE_TOP= StringDecoder.decode(new byte[]{},"");
    public final static String TEMPLATE_CENTER= StringDecoder.decode(new byte[]{},"");
    public final static String TEMPLATE_SIDE= StringDecoder.decode(new byte[]{},"");
    public final static String PANEL_PRIMARY= StringDecoder.decode(new byte[]{},"");
    public final static String PANEL_SECONDARY= StringDecoder.decode(new byte[]{},"");
    public final static String INDEX_SUFFIX= StringDecoder.decode(new byte[]{},"");
    public final static String COUNT_SUFFIX= StringDecoder.decode(new byte[]{},"");
    public final static String TEMPLATE_INNER_GROUP= StringDecoder.decode(new byte[]{},"");
    public final static String TEMPLATE_TOP_GROUP= StringDecoder.decode(new byte[]{},"");
    public final static String MESSAGE= StringDecoder.decode(new byte[]{},"");
    public final static String MUSIC_PANEL= StringDecoder.decode(new byte[]{},"");
    public final static String POPUP_TASK= StringDecoder.decode(new byte[]{},"");
    /**
     * Refers to the same string as TAG_FLOAT, so code that uses MENU_PANEL controls the same
     * FloatingX instance that AdManager hides and shows.
     */
    public final static String MENU_PANEL= TAG_FLOAT;
}
