/*
 * Keeps the app's ad configuration and local counters, and sends device and ad-event reports.
 * reportDevice builds a JSON body of app id, version, device id, optional OAID, SDK level, model
 * and one stored counter, encrypts it with CryptoUtil, posts it to CONFIG_URL, then decrypts the
 * reply into an AdConfigResponse and passes a state to App through setCfgState. reportEvent sends
 * nothing until config.valid is true, which only the reportDevice callbacks set in this file, so
 * reportDevice has to finish first. Counters live in a private SharedPreferences file named after
 * the package. onPanelEvent toggles the floating view and the panelEnabled flag without any
 * network call.
 */
package com.jaltalor.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;

import com.StringDecoder;
import com.alibaba.fastjson.JSONObject;
import com.github.gzuliyujiang.oaid.DeviceID;
import com.github.gzuliyujiang.oaid.DeviceIdentifier;
import com.petterp.floatingx.FloatingX;
import com.jaltalor.game.App;
import com.jaltalor.util.AdReport;
import com.jaltalor.util.CryptoUtil;
import com.jaltalor.util.DisplayUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Response;

public class AdManager {
    public static final String KEY_ID = StringDecoder.decode(new byte[]{},"");
    public static final String KEY_COUNT = StringDecoder.decode(new byte[]{},"");
    /**
     * A successful reply replaces this object outright, and a failed request changes it in place.
     * reportEvent reads it to decide whether to send anything.
     */
    public static AdConfigResponse config=new AdConfigResponse();
    /**
     * onPanelEvent sets this true on action 1 and false on action 4, and every other action leaves
     * it unchanged.
     */
    public static boolean panelEnabled=false;
    public static String sessionId;
    /**
     * Starts true, so the first matching action-1 event for TAG_FLOAT_A or TAG_FLOAT_B hides the
     * floating view. While it is false, the next call to onPanelEvent shows the view again.
     */
    private static boolean floatVisible=true;
    public static String KEY_APP=StringDecoder.decode(new byte[]{},"");
    public static String KEY_VERSION=StringDecoder.decode(new byte[]{},"");
    public static String KEY_MODEL=StringDecoder.decode(new byte[]{},"");
    public static String KEY_SDK=StringDecoder.decode(new byte[]{},"");
    public static String KEY_CHANNEL=StringDecoder.decode(new byte[]{},"");
    public static String KEY_PACKAGE=StringDecoder.decode(new byte[]{},"");
    public static String KEY_TIME=StringDecoder.decode(new byte[]{},"");
    /**
     * Checks for null first, so it returns false rather than throwing if config was ever set to
     * null.
     */
    public static boolean isConfigValid() {
        return config!=null && config.valid;
    }

    /**
     * Reads, adds one and writes back. An id with no stored value counts as 0, so its first call
     * stores 1, and a stored 2 becomes 3.
     */
    public static void incrementCounter(String id) {
        // All four counter methods share this file, keyed by the caller's id. getInt throws
        // ClassCastException if that key already holds a non-int value.
        SharedPreferences settings = DisplayUtil.getContext().getSharedPreferences(DisplayUtil.getContext().getPackageName(), Context.MODE_PRIVATE);
        int count=settings.getInt(id, 0) +1;
        AdReport.logDebug (StringDecoder.decode(new byte[]{},"")+id+StringDecoder.decode(new byte[]{},"")+count);
        // apply updates the in-memory preferences at once and writes to disk later, so an
        // immediate getCounter already sees the new value.
        settings.edit().putInt(id,count).apply();
    }


    /**
     * Returns 0 for an id that was never stored.
     */
    public static int getCounter(String id) {
        SharedPreferences settings = DisplayUtil.getContext().getSharedPreferences(DisplayUtil.getContext().getPackageName(), Context.MODE_PRIVATE);
        int  c=settings.getInt(id, 0);
        AdReport.logDebug (StringDecoder.decode(new byte[]{},"")+id+StringDecoder.decode(new byte[]{},"")+c);
        return c;
    }
    /**
     * Overwrites the stored value without reading it first.
     */
    public static void setCounter(String id,int count) {
        SharedPreferences settings = DisplayUtil.getContext().getSharedPreferences(DisplayUtil.getContext().getPackageName(), Context.MODE_PRIVATE);

        AdReport.logDebug (StringDecoder.decode(new byte[]{},"")+id+StringDecoder.decode(new byte[]{},"")+count);
        settings.edit().putInt(id,count).apply();
    }

    /**
     * Stores 0 instead of removing the key, so getCounter returns 0 afterwards, just as it does
     * for a missing key.
     */
    public static void clearCounter(String id) {
        SharedPreferences settings = DisplayUtil.getContext().getSharedPreferences(DisplayUtil.getContext().getPackageName(), Context.MODE_PRIVATE);
        settings.edit().putInt(id,0).apply();
    }


    public  static void reportDevice(){
        JSONObject j = new JSONObject ();
        j.put (StringDecoder.decode(new byte[]{},""),DisplayUtil.getAppId());
        j.put(StringDecoder.decode(new byte[]{},""),DisplayUtil.getAppVersion());
        j.put(StringDecoder.decode(new byte[]{},""),getDeviceId());
        // The OAID is added only when the library reports support. getDeviceId may also return the
        // same OAID, so one value can appear under two keys.
        if(DeviceID.supportedOAID(App.getInstance())) {
            j.put(StringDecoder.decode(new byte[]{},""), DeviceIdentifier.getOAID(App.getInstance()));
        }
        j.put(StringDecoder.decode(new byte[]{},""),Build.VERSION.SDK_INT);
        j.put(StringDecoder.decode(new byte[]{},""),Build.MODEL);
        // The KEY_COUNT counter is read at send time, and this method does not change it.
        j.put(KEY_COUNT,AdManager.getCounter(KEY_COUNT));
        AdReport.logInfo(StringDecoder.decode(new byte[]{},"")+j.toJSONString());

        try {
            // If encryption throws, control jumps to the outer catch and no request is made.
            String e = CryptoUtil.encrypt(j.toJSONString(), CryptoUtil.KEY, StringDecoder.decode(new byte[]{},""));
            OkHttpUtils.postString()
                    .url(AdConstants.CONFIG_URL)
                    .content(e)
                    .mediaType(MediaType.parse( StringDecoder.decode(new byte[]{},"")))
                    .build()
                    .execute(new StringCallback () {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            AdReport.logDebug (response);
                            AdReport.logInfo(StringDecoder.decode(new byte[]{},""));
                            // in debug mode a failed request still counts as a valid config
                            if (AdReport.debugMode) {
                                config.code = 200;
                                config.valid = true;
                                App.getInstance().setCfgState(1);
                            } else {
                                // Outside debug mode valid is left untouched, so reportEvent stays
                                // blocked unless an earlier reply already set it. The config state
                                // is set to 1 only for app ids that begin with APP_ID_PREFIX, and
                                // otherwise no state is set at all.
                                config.code = -1;
                                if(DisplayUtil.getAppId().startsWith(AdConstants.APP_ID_PREFIX))
                                    App.getInstance().setCfgState(1);
                            }
                        }

                        @Override
                        public void onResponse(String response,int id) {
                            try {
                                // The reply is decrypted with the same key and parameters that
                                // encrypted the request, then parsed into a fresh
                                // AdConfigResponse.
                                String cfg = CryptoUtil.decrypt(response, CryptoUtil.KEY, StringDecoder.decode(new byte[]{},""));
                                AdReport.logDebug (cfg);
                                AdConfigResponse cr = DisplayUtil.parseObject(cfg, AdConfigResponse.class);
                                // On code 200 the parsed object becomes the shared config before
                                // valid is set, so later reportEvent calls see its data.
                                if (cr.code == 200) {
                                    AdReport.logInfo(StringDecoder.decode(new byte[]{},"") + cfg);
                                    config = cr;
                                    config.valid = true;
                                    // A c11 of 0 selects reward icon 0 and any other value selects
                                    // 1. If data is null this line throws and the generic catch
                                    // runs, with config already replaced and marked valid.
                                    if(config.data.c11==0) {
                                        App.getInstance().setRewardIcon(0);
                                    }else {
                                        App.getInstance().setRewardIcon(1);
                                    }
                                    App.getInstance().setCfgState(1);
                                } else if(cr.code==300) {
                                    if(AdReport.debugMode) {
                                        cr.code=200;
                                        config = cr;
                                        config.valid = true;
                                        App.getInstance().setCfgState(1);
                                    }else {
                                        App.getInstance().setCfgState(-1);
                                    }
                                } else {
                                    AdReport.logDebug (cfg);
                                }
                            } catch (UnsupportedEncodingException e) {
                                AdReport.logDebug (StringDecoder.decode(new byte[]{},""));
                                if(DisplayUtil.getAppId().startsWith(AdConstants.APP_ID_PREFIX))
                                    App.getInstance().setCfgState(1);
                            } catch (Exception e) {
                                AdReport.logDebug (StringDecoder.decode(new byte[]{},""));
                                if(DisplayUtil.getAppId().startsWith(AdConstants.APP_ID_PREFIX))
                                    App.getInstance().setCfgState(1);
                            }
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an event with an empty position id.
     */
    public static void reportAd(String adid, int action) {
            reportEvent ( adid, action,"");

    }
    public static void reportEvent(String id, int action, String posid) {
        // The first gate blocks every event until a config reply has been accepted.
        if(!isConfigValid()){
            AdReport.logDebug (StringDecoder.decode(new byte[]{},""));
            return;
        }

        // The second gate also requires data to be present and c01 to equal exactly 1, so any
        // other value suppresses reports.
        if(config==null || config.data==null || config.data.c01!=1) {
            AdReport.logDebug(StringDecoder.decode(new byte[]{},""));
            return;
        }

        JSONObject j = new JSONObject();
        j.put(StringDecoder.decode(new byte[]{},""),id);
        j.put(StringDecoder.decode(new byte[]{},""),action);
        j.put(StringDecoder.decode(new byte[]{},""),posid);
        j.put(StringDecoder.decode(new byte[]{},""),getDeviceId());
        j.put(StringDecoder.decode(new byte[]{},""),DisplayUtil.getAppId());
        j.put(StringDecoder.decode(new byte[]{},""),DisplayUtil.getAppVersion());

        AdReport.logDebug (StringDecoder.decode(new byte[]{},"") + j.toJSONString());

        try {
            // Uses the same encryption scheme as reportDevice, posted to REPORT_URL.
            String params = CryptoUtil.encrypt(j.toJSONString(), CryptoUtil.KEY, StringDecoder.decode(new byte[]{},""));
            OkHttpUtils.postString().url(AdConstants.REPORT_URL)
                    .content(params)
                    .mediaType(MediaType.parse( StringDecoder.decode(new byte[]{},"")))
                    .build()
                    .execute(new StringCallback () {
                        @Override
                        public void onError(Call call, Response response, Exception e, int id) {
                            AdReport.logDebug (response+ StringDecoder.decode(new byte[]{},""));
                        }

                        @Override
                        public void onResponse(String response,int id) {
                            // The reply is only decrypted and logged, and config is not changed.
                            try {
                                String cfg = CryptoUtil.decrypt(response, CryptoUtil.KEY, StringDecoder.decode(new byte[]{},""));
                                AdReport.logDebug (cfg+ StringDecoder.decode(new byte[]{},""));
                            } catch (UnsupportedEncodingException e) {
                                AdReport.logDebug (StringDecoder.decode(new byte[]{},""));
                            }
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
    /**
     * Goes to onPanelEvent, not reportEvent, so no request is made and only the floating view and
     * panelEnabled can change.
     */
    public static void reportEventWithDefaults(String id, int action) {
        onPanelEvent(id, action, "","");
    }
    /**
     * Same as reportEventWithDefaults, but passes extra as the source.
     */
    public static void reportEventExtra(String id, int action, String extra) {
        onPanelEvent(id, action, extra,"");
    }

    public static void onPanelEvent(String id,int action,String source ,String type){
        AdReport.logDebug (StringDecoder.decode(new byte[]{},"")+id+ StringDecoder.decode(new byte[]{},"")+action+ StringDecoder.decode(new byte[]{},"")+source+ StringDecoder.decode(new byte[]{},"")+type);
        // While the view is visible, only action 1 with one of the two float tags hides it. While
        // hidden, any call shows it again, whatever its id or action. For example, (TAG_FLOAT_A,
        // 1) hides the view, and a following (any id, 4) shows it and clears panelEnabled.
        if(floatVisible){
            if(id.equals(PanelTags.TAG_FLOAT_B) || id.equals(PanelTags.TAG_FLOAT_A)){
                if(action==1 && FloatingX.isInstalled(PanelTags.TAG_FLOAT)){
                    View v=FloatingX.control(PanelTags.TAG_FLOAT).getView();
                    if(v!=null) v.setVisibility(View.INVISIBLE);
                    // The flag changes even when getView returned null, but only if the float is
                    // installed. Otherwise the flag stays true.
                    floatVisible=false;
                }
            }
        }else {
            // If the float is not installed, floatVisible stays false and the next call tries
            // again.
            if(FloatingX.isInstalled(PanelTags.TAG_FLOAT)){
                View v=FloatingX.control(PanelTags.TAG_FLOAT).getView();
                if(v!=null) v.setVisibility(View.VISIBLE);
                floatVisible=true;
            }
        }

        if(action==1) panelEnabled=true;
                else if(action==4) panelEnabled =false;
    }

    /**
     * Prefers the OAID, then the value saved by an earlier call, then a new random UUID. The
     * result is written back on every call, so later calls without OAID support return the same
     * id.
     */
    public static String getDeviceId(){
        // kept apart from the counters' preferences, so that the id's key never meets a counter's
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(DisplayUtil.getContext());
        String deviceId="";
        if(DeviceID.supportedOAID(App.getInstance())) {
            deviceId = DeviceIdentifier.getOAID(App.getInstance());
        }
        if(TextUtils.isEmpty(deviceId)) {
            deviceId = settings.getString(StringDecoder.decode(new byte[]{},""), null);
            if(TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
            }
        }
        // This is always true here, because the UUID fallback never yields an empty string. The
        // saved value can therefore be a saved OAID as well as a UUID.
        if(!TextUtils.isEmpty(deviceId)) {
            settings.edit().putString(StringDecoder.decode(new byte[]{},""), deviceId).apply();
        }

        return deviceId;
    }



}
