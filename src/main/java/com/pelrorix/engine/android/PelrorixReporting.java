/*
 * Sends game analytics to GameAnalytics and to the brasaTec SDK through one shared instance.
 * initialize reads keys from the raw resource named analytics and starts each backend whose keys
 * are all present. It also records a start-up event, and on first install it records new-player
 * and device events. brasaTec events queue locally and are uploaded in batches by report, at once
 * by reportPurchase, and on stop. _NumLocalEvents counts the events report has added since the
 * last upload.
 */
package com.pelrorix.engine.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.brasatec.android.sdk.deltaDNASDK;
import com.brasatec.android.sdk.events.EventFactory;
import com.gameanalytics.android.GameAnalytics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton over the GameAnalytics and brasaTec backends. Each call does nothing for a backend
 * whose flag is still false.
 */
public class PelrorixReporting {

    private static PelrorixReporting _sharedInstance = null;

    private deltaDNASDK dd;
    private boolean _InitializedDDNA = false;
    private boolean _InitializedGA = false;
    /**
     * Counts events added by report since the last upload; it returns to 0 only when an upload
     * call finishes without throwing.
     */
    private int _NumLocalEvents = 0;

    private Context _Context = null;

    private PelrorixReporting()
    {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    static public PelrorixReporting sharedInstance()
    {
        if (_sharedInstance == null)
        {
            _sharedInstance = new PelrorixReporting();
        }

        return _sharedInstance;
    }

    /**
     * If the brasaTec keys are missing, the flag stays false and each call reads the file again,
     * while GameAnalytics still starts at most once through its own flag; _Context is replaced on
     * every call.
     */
    public void initialize(Context c)
    {
        _Context = c;
        if (!_InitializedDDNA)
        {
            Resources resources = c.getResources();
            // getIdentifier returns 0 when no raw resource named analytics exists, and
            // openRawResource then throws Resources.NotFoundException, which is caught below.
            int resourceId = resources.getIdentifier("analytics", "raw", c.getPackageName());

            String installerPackageName = c.getPackageManager().getInstallerPackageName(c.getPackageName());

            InputStream rawResource = null;
            try {
                rawResource = resources.openRawResource(resourceId);
                Properties properties = new Properties();
                properties.load(rawResource);
                rawResource.close();
                String environmentKey = properties.getProperty("brasaTec_environmentKey");
                String collectHostname = properties.getProperty("brasaTec_collectHostname");
                String engageHostname = properties.getProperty("brasaTec_engageHostname");
                String secretKey = properties.getProperty("brasaTec_secretKey");

                String gaKey = properties.getProperty("ga_gameKey");
                String gaSecretKey = properties.getProperty("ga_secretKey");

                // GameAnalytics needs both of its keys; if either is missing, it is skipped
                // without affecting brasaTec.
                if (gaKey != null && gaSecretKey != null)
                {
                    if (!_InitializedGA)
                    {
                        GameAnalytics.initialise(_Context,gaSecretKey,gaKey);
                        GameAnalytics.startSession(_Context);
                        _InitializedGA = true;
                    }
                }

                if (environmentKey != null && collectHostname != null && engageHostname != null && secretKey != null)
                {
                    if (!_InitializedDDNA) {
                        _InitializedDDNA = true;
                        dd = new deltaDNASDK(_Context, environmentKey, collectHostname, engageHostname, secretKey, null);
                        EventFactory ef = dd.getEventFactory();
                        JSONObject params = new JSONObject();
                        try {
                            // Language en and country US give en_US.
                            params.put("userLocale", Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry());
                            params.put("apiLevel", "" + Build.VERSION.SDK_INT);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        ef.createEvent("gameStarted", params);

                        TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
                        String countryCode = tm.getSimCountryIso();
                        // The install flag lives in private preferences named <package>.stats and
                        // is committed before the events are created, so newPlayer and
                        // clientDevice are sent once per stored preferences, not on every start.
                        SharedPreferences settings = c.getSharedPreferences(c.getPackageName() + ".stats", Context.MODE_PRIVATE);
                        // First launch: report the new player and the device once
                        if (!settings.getBoolean("install", false))
                        {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("install", true);
                            editor.commit();
                            JSONObject params2 = new JSONObject();
                            try {

                                params2.put("storeName", installerPackageName);
                                // The SIM country code is upper-cased, e.g. us becomes US.
                                params2.put("userCountry",countryCode.toUpperCase());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ef.createEvent("newPlayer", params2);

                            JSONObject params3 = new JSONObject();
                            try {

                                params3.put("manufacturer",Build.BRAND);
                                params3.put("deviceName", Build.MODEL);
                                params3.put("skuType", c.getPackageName());
                                params3.put("operatingSystemVersion", "" + Build.VERSION.SDK_INT);
                                double screensize = EUtils.getScreenSize(_Context);
                                // Diagonals above 5.5 inches count as tablets, so 7.0 gives TABLET
                                // and 5.0 gives MOBILE_PHONE; screenSize is formatted to one
                                // decimal in the default locale.
                                params3.put("deviceType",screensize > 5.5 ? "TABLET" : "MOBILE_PHONE");
                                params3.put("screenSize", "" + String.format("%.1f",screensize));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            ef.createEvent("clientDevice", params3);
                        }
                    }
                }
            } catch (Resources.NotFoundException e) {
                // Both failures happen before either backend starts, so both flags stay false and
                // a later initialize retries.
                Log.w("HoEngine", "Analytics: Cannot find raw resource: " + e);
            } catch (IOException e) {
                Log.w("HoEngine", "Analytics: Failed open analytics property file");
            }
        }
    }
    public void start()
    {
        if (_InitializedGA)
        {

        }
    }
    /**
     * Closes the brasaTec SDK. Errors are printed and the initialised flag stays set.
     */
    public void shutdown()
    {
        if (_InitializedDDNA)
        {
            try {
                dd.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Uploads queued brasaTec events and resets the local event counter.
     */
    public void stop()
    {
        if (_InitializedGA)
        {

        }
        if (_InitializedDDNA)
        {
            try {
                dd.uploadStoredEvents();
                _NumLocalEvents = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Builds a transaction event for the current product and uploads it at once instead of waiting
     * for the batch threshold.
     */
    public void reportPurchase()
    {
        if (_InitializedDDNA)
        {
            EventFactory ef = dd.getEventFactory();

            JSONObject params = new JSONObject();
            JSONObject prodsRec = new JSONObject();
            JSONObject realCurr = new JSONObject();
            JSONObject transactionTypePurchase = new JSONObject();
            try {
                params.put("transactionType", "PURCHASE");
                params.put("transactionName", MainActivity._Instance.getProductID());

                // The price string is converted to whole cents by a truncating cast, e.g. 2.50
                // gives 250.
                int prodCents = (int)(Double.parseDouble(MainActivity._ProductPrice) * 100);
                params.put("productsSpent", prodsRec);
                realCurr.put("realCurrencyAmount", prodCents);
                realCurr.put("realCurrencyType", MainActivity._ProductCurrency);
                // prodsRec, placed under productsSpent, is the object that receives the
                // realCurrency entry, while productsReceived is given an empty object.
                prodsRec.put("realCurrency", realCurr);
                params.put("productsReceived", transactionTypePurchase);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            ef.createEvent("transaction", params);
            try {
                dd.uploadStoredEvents();
                _NumLocalEvents = 0;
            } catch (Exception e) {
                e.printStackTrace();
                Log.d("HoEngine","report error p");
            }
        }
    }
    /**
     * With a subName, GameAnalytics gets the design event name:subName with value 0, and brasaTec
     * gets an event called name whose taskName is subName; a null subName sends the bare name to
     * both.
     */
    public void report(String name, String subName)
    {
        if (_InitializedGA)
        {
            if (subName != null)
            {
                GameAnalytics.newDesignEvent(name + ":" + subName, 0f);
            }
            else
            {
                GameAnalytics.newDesignEvent(name,0f);
            }
        }
        if (_InitializedDDNA)
        {
            EventFactory ef = dd.getEventFactory();

            if (subName != null)
            {
                JSONObject params = new JSONObject();
                try {
                    params.put("taskName", subName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                ef.createEvent(name, params);
            }
            else
            {
                ef.createEvent(name);
            }
            _NumLocalEvents++;
            // The upload fires on the 11th queued event; if it throws, the counter keeps rising
            // and each later report tries again.
            if (_NumLocalEvents > 10) {
                try {
                    dd.uploadStoredEvents();
                    _NumLocalEvents = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("HoEngine","report error");

                }
            }
        }
    }
}
