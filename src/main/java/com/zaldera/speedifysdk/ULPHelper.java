/*
 * Builds a JSON string from the client EngineRegistry returns, with two parts. An "environment"
 * object holds the OS version, brand, model, first ABI, SIM country and operator, keyboard
 * language and notification status. A "referrer" object holds the stored install_* strings. Each
 * group is gathered in its own try block, so a failure drops only that group's remaining fields
 * and the string is still returned. With no client the result is an empty object.
 */
package com.zaldera.speedifysdk;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import java.util.Locale;

import androidx.core.app.NotificationManagerCompat;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.EngineRegistry;
import unnamed.BillingLogs;
import unnamed.ZalderaClientBase;
import unnamed.ClassLogger;

public final class ULPHelper {
    public static final ClassLogger logger = new ClassLogger(ULPHelper.class);
    public static final ULPHelper INSTANCE = new ULPHelper();

    private ULPHelper() {
    }

    public static final String getBaseULP() {
        String fallback;
        JSONObject ulp = new JSONObject();
        try {
            ClassLogger clientLogger = ZalderaClientBase.LOG;
            ZalderaClientBase client = EngineRegistry.getClient(null);
            // Without a client there is no context to query, so the empty object is returned at
            // once.
            if (client == null) {
                return ulp.toString();
            }
            Context ctx = client.getContext();
            JSONObject obj = new JSONObject();
            obj.put("osVersion", Build.VERSION.RELEASE);
            obj.put("deviceBrand", Build.BRAND);
            obj.put("modelName", Build.MODEL);
            // Only the first entry, the device's preferred ABI, is reported.
            obj.put("architecture", Build.SUPPORTED_ABIS[0]);
            try {
                TelephonyManager tm = (TelephonyManager) ctx.getApplicationContext().getSystemService("phone");
                if (tm != null) {
                    obj.put("networkCountry", tm.getSimCountryIso());
                    obj.put("networkOperator", tm.getSimOperator());
                    obj.put("networkOperatorName", tm.getSimOperatorName());
                }
                InputMethodManager imm = (InputMethodManager) ctx.getApplicationContext().getSystemService("input_method");
                if (imm != null) {
                    InputMethodSubtype subtype = imm.getCurrentInputMethodSubtype();
                    if (subtype != null) {
                        // The language tag is stored as-is and also parsed into a Locale for a
                        // display name and country. A tag without a region gives an empty country.
                        obj.put("iso2Language", subtype.getLanguageTag());
                        Locale keyboardLocale = Locale.forLanguageTag(subtype.getLanguageTag());
                        if (keyboardLocale != null) {
                            obj.put("keyboardLanguage", keyboardLocale.getDisplayLanguage());
                            obj.put("iso2Country", keyboardLocale.getCountry());
                        }
                    }
                }
            } catch (Exception exp) {
                logger.errorWithException("Exception getting information", exp);
            } catch (NoSuchMethodError exp2) {
                logger.errorWithException("NoSuchMethodError", exp2);
            }
            try {
                JSONObject permissions = new JSONObject();
                permissions.put("notifications", NotificationManagerCompat.from(ctx.getApplicationContext()).areNotificationsEnabled());
                obj.put("permissions", permissions);
            } catch (Exception exp3) {
                logger.errorWithException("Exception getting permissions", exp3);
            }
            // Added even after a failed lookup above, holding whatever fields were set before the
            // failure.
            ulp.put("environment", obj);
            try {
                JSONObject referrer = new JSONObject();
                ClassLogger prefsLogger = BillingLogs.logger;
                // Each key is read with an empty-string default.
                referrer.put("source", EngineRegistry.getString("install_source", ""));
                referrer.put("medium", EngineRegistry.getString("install_medium", ""));
                referrer.put("term", EngineRegistry.getString("install_term", ""));
                referrer.put("content", EngineRegistry.getString("install_content", ""));
                referrer.put("campaign", EngineRegistry.getString("install_campaign", ""));
                ulp.put("referrer", referrer);
                return ulp.toString();
            } catch (Exception exp4) {
                logger.errorWithException("failed to set referrer", exp4);
                return ulp.toString();
            }
        } catch (JSONException exp5) {
            logger.errorWithException("failed to create json", exp5);
            fallback = ulp.toString();
        }
        return fallback;
    }
}
