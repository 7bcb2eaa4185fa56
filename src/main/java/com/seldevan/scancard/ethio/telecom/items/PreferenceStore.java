package com.seldevan.scancard.ethio.telecom.items;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Small wrapper over the default shared preferences, the same file the settings screen writes.
 */
public class PreferenceStore {
    // The settings screen and the main screen share one stored length value.
    public static final String NUMBER_LENGTH_KEY = "NUMBER_LENGTH";

    private static final String ITEMS_KEY = "BALANCE_ITEMS";

    private final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // "" when unset
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).commit();
    }

    // -1 when unset
    public int getInt(String key) {
        return preferences.getInt(key, -1);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Returns the stored balance entries, or null when nothing has been saved or the value can't
     * be read.
     */
    public List<BalanceEntry> loadItems() {
        String json = preferences.getString(ITEMS_KEY, null);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<BalanceEntry> items = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                BalanceEntry entry = new BalanceEntry();
                entry.setLabel(object.optString("label", ""));
                entry.setValue(object.optString("value", ""));
                items.add(entry);
            }
            return items;
        } catch (JSONException e) {
            return null;
        }
    }

    // Stores the whole list as a JSON array of {"label": .., "value": ..}
    public void saveItems(List<BalanceEntry> items) {
        JSONArray array = new JSONArray();
        if (items != null) {
            for (BalanceEntry entry : items) {
                JSONObject object = new JSONObject();
                try {
                    object.put("label", entry.getLabel() == null ? "" : entry.getLabel());
                    object.put("value", entry.getValue() == null ? "" : entry.getValue());
                } catch (JSONException e) {
                    continue;
                }
                array.put(object);
            }
        }
        preferences.edit().putString(ITEMS_KEY, array.toString()).commit();
    }
}
