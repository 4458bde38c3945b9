/*
 * Reads and stores the on/off switches for the promotion features in the sp_config preferences,
 * and per-category switches in sp_soft_category. parseAndSaveConfig takes the server's JSON
 * response and writes every non-empty switch. It commits them, then hands the same text to
 * SoftCategory, which stores the category list and broadcasts ON_OFF_UPDATE. Each is*Enable getter
 * returns true for any stored value other than "1". With nothing stored, the default "1" makes
 * every getter false until a response sets another value.
 */
package com.example.servicejar;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Config {
    
    /**
     * The getters read this preferences file, and parseAndSaveConfig writes it through the
     * application context.
     */
    public static final String SP_CONFIG = "sp_config";
    public static final String SWITCH_NOTIFY_APP = "switch_notify_app";
    public static final String SWITCH_FLOAT_ICON_AD = "switch_float_icon_ad";
    public static final String SWITCH_GAME_TOP = "switch_game_top";
    public static final String SWITCH_NOTIFY_INSTALL = "switch_notify_install";
    public static final String SWITCH_SHORTCUT = "switch_shortcut";
    public static final String SWITCH_SOFT_TOP = "switch_soft_top";
    public static final String SWITCH_SCREEN_AD = "switch_screen_ad";
    /**
     * Stored as an int in seconds, while every other key in sp_config holds a string.
     */
    public static final String KEY_SCREEN_AD_DELAY = "key_screen_ad_delay";
    
   
    /**
     * 图标推广的配置
     */
    public static boolean isFloatIconAdEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        // Any value other than "1", such as "0", turns the feature on; a missing key reads as "1",
        // so the feature is off.
        String value = sp.getString(SWITCH_FLOAT_ICON_AD, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 推广APP通知的配置
     */
    public static boolean isPushAdEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        String value = sp.getString(SWITCH_NOTIFY_APP, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 游戏的安装通知的配置
     */
    public static boolean isInstallNotiEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        String value = sp.getString(SWITCH_NOTIFY_INSTALL, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 创建桌面快捷方式的配置
     */
    public static boolean isShortcutEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        String value = sp.getString(SWITCH_SHORTCUT, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 游戏内顶的配置
     */
    public static boolean isGameTopEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        String value = sp.getString(SWITCH_GAME_TOP, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 应用顶的配置
     */
    public static boolean isSoftTopEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        // Same inverted rule; ApplyActivity.myFinish reads this switch to decide whether to
        // broadcast SHOW_FLOATING.
        String value = sp.getString(SWITCH_SOFT_TOP, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 游戏的内屏插屏
     */
    public static boolean isScreenAdEnable(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        String value = sp.getString(SWITCH_SCREEN_AD, "1");
        if (!"1".equals(value)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 游戏的内屏插屏延迟时间
     */
    public static int getScreenAdDelayTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_CONFIG, Context.MODE_PRIVATE);
        int value = sp.getInt(KEY_SCREEN_AD_DELAY, 0);
        // Converts stored seconds to milliseconds, so 5 becomes 5000 and an unset key gives 0.
        return value *1000;
    }
    
    /**
     * 解析保存返回的主逻辑配置
     */
    public static void parseAndSaveConfig(Context context, String responseString)
            throws JSONException {
        // When responseString is not a JSON object, the JSONObject constructor below throws before
        // anything is committed.
        SharedPreferences sp = context.getApplicationContext().getSharedPreferences(SP_CONFIG,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();

        JSONObject jsonObject = new JSONObject(responseString);

        // 推广APP通知的开关
        String notify_app = jsonObject.optString("notify_app");
        // optString returns "" for a missing key, so absent or empty switches keep their stored
        // values; a response cannot put a switch back to its default.
        if (!TextUtils.isEmpty(notify_app)) {
            editor.putString(SWITCH_NOTIFY_APP, notify_app);
        }

        // 游戏内顶的开关
        String switch_game_top = jsonObject.optString("game_top");
        if (!TextUtils.isEmpty(switch_game_top)) {
            editor.putString(SWITCH_GAME_TOP, switch_game_top);
        }
        
        // 游戏有安装通知的开关
        String switch_notify_game = jsonObject.optString("notify_install");
        if (!TextUtils.isEmpty(switch_notify_game)) {
            editor.putString(SWITCH_NOTIFY_INSTALL, switch_notify_game);
        }

        // 游戏有桌面快捷方式的开关
        String switch_shortcut = jsonObject.optString("launcher_icon");
        if (!TextUtils.isEmpty(switch_shortcut)) {
            editor.putString(SWITCH_SHORTCUT, switch_shortcut);
        }
        
        // 应用顶的开关
        String switch_soft_top = jsonObject.optString("soft_top");
        if (!TextUtils.isEmpty(switch_soft_top)) {
            editor.putString(SWITCH_SOFT_TOP, switch_soft_top);
        }
        
        // 游戏的内屏插屏的开关
        String game_screen = jsonObject.optString("game_screen");
        if (!TextUtils.isEmpty(game_screen)) {
            editor.putString(SWITCH_SCREEN_AD, game_screen);
        }
        // 悬浮图标 的开关
        String float_icon = jsonObject.optString("float_icon");
        if (!TextUtils.isEmpty(float_icon)) {
            editor.putString(SWITCH_FLOAT_ICON_AD, float_icon);
        }

        // 游戏的内屏插屏延迟的设置
        if (jsonObject.has("game_screen_delay")) {
            // has() is checked because 0 is a valid delay. A value that is present but not numeric
            // makes optInt store 0.
            editor.putInt(KEY_SCREEN_AD_DELAY, jsonObject.optInt("game_screen_delay"));
        }
        
        // Committed before the category parse, so these switches stay saved even when
        // SoftCategory.parseAndSaveConfig throws.
        editor.commit();

        // 保存分类
        SoftCategory.parseAndSaveConfig(context, responseString);
    }

    /**分类的显示开关*/
    public static class SoftCategory {
        
        /**
         * Keys in this file are the category ids from the response; KEY_TYPE3 to KEY_TYPE11 name
         * the ids 3 to 11.
         */
        public static final String SP_SOFT_CATEGORY = "sp_soft_category";
        public static final String KEY_TYPE3 = "3";
        public static final String KEY_TYPE4 = "4";
        public static final String KEY_TYPE5 = "5";
        public static final String KEY_TYPE6 = "6";
        public static final String KEY_TYPE7 = "7";
        public static final String KEY_TYPE8 = "8";
        public static final String KEY_TYPE9 = "9";
        public static final String KEY_TYPE10 = "10";
        public static final String KEY_TYPE11 = "11";

        /**
         * Returns true for a null or empty type, and for an id with nothing stored, because the
         * default here is "0". Only a stored "1" turns a category off, which is unlike the Config
         * getters, where a missing key means off. The id is trimmed before the lookup.
         */
        public static boolean isEnableOfType(Context context, String type) {
            if (!TextUtils.isEmpty(type)) {
                SharedPreferences sp = context.getSharedPreferences(SP_SOFT_CATEGORY,
                        Context.MODE_PRIVATE);
                String value = sp.getString(type.trim(), "0");
                if (!"1".equals(value)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return true;
            }
        }

        public static void parseAndSaveConfig(Context context, String responseString)
                throws JSONException {
            JSONObject jsonObject = new JSONObject(responseString);
            // A missing "soft" object or "category" array throws JSONException, and
            // sp_soft_category is left unchanged.
            JSONArray jsonArray = jsonObject.getJSONObject("soft").getJSONArray("category");
            if (jsonArray != null && jsonArray.length() > 0) {
                SharedPreferences sp = context.getApplicationContext().getSharedPreferences(
                        SP_SOFT_CATEGORY, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    String id = jsonObject2.getString("id");
                    // getString throws when an item lacks id or status, which ends the loop before
                    // commit, so nothing from this response is saved.
                    String status = jsonObject2.getString("status");
                    // Items with an empty id are skipped, and ids absent from the response keep
                    // their earlier status.
                    if (!TextUtils.isEmpty(id)) {
                        editor.putString(id, status);
                    }
                }
                editor.commit();

                // Sent only after a non-empty list has been committed, so listeners see the new
                // statuses.
                Intent intent = new Intent(ApiFactory.ON_OFF_UPDATE);
                context.sendBroadcast(intent);
            }
        }
        
    }
    
}
