/*
 * Stores the SDK user's name, ID, age and gender, the headset test mode and a Bluetooth address in
 * the private "hearing" SharedPreferences. All access goes through one static SharedPreferences
 * and one static editor. init must run before any other method, because both fields start as null
 * and every getter and setter dereferences them. Each setter writes one key and commits
 * synchronously.
 */
package lorritro.hearing.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class HearingPrefs {

    private static final String KEY_USE_NAME = "SDK_USE_NAME";
    private static final String KEY_USE_ID = "SDK_USE_ID";
    private static final String KEY_USE_AGE = "SDK_USE_AGE";
    private static final String KEY_USE_GENDER = "SDK_USE_GENDER";
    private static final String KEY_TEST_HEADSET_MODE = "TEST_HEADSET_MODE";
    private static final String KEY_BLUETOOTH_MAC = "BLUETOOTH_MAC";

    public static final String PREF_NAME = "hearing";
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Repeated calls keep the first SharedPreferences but replace the editor, and the context is
     * used only on the first call.
     */
    public static void init(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        }
        editor = prefs.edit();
        editor.apply();
    }

    /** 设置用户名 */
    public static void setUserName(String userName) {
        editor.putString(KEY_USE_NAME, userName);
        // commit writes to storage before it returns. Its boolean result is ignored, so a failed
        // write goes unnoticed by callers.
        editor.commit();
    }

    /** 获取用户名 */
    public static String getUserName() {
        // A missing name reads as "", and surrounding whitespace is trimmed off.
        return prefs.getString(KEY_USE_NAME, "").trim();
    }

    /** 设置用户ID */
    public static void setUserId(String userId) {
        editor.putString(KEY_USE_ID, userId);
        editor.commit();
    }

    /** 获取用户ID */
    public static String getUserId() {
        // Unlike getUserName, this returns null when no ID has been stored.
        return prefs.getString(KEY_USE_ID, null);
    }

    /** 设置用户年龄 */
    public static void setUserAge(int age) {
        editor.putInt(KEY_USE_AGE, age);
        editor.commit();
    }

    /** 获取用户年龄，默认26 */
    public static int getUserAge() {
        // Returns 26 until an age has been saved, so callers cannot tell a stored 26 from an unset
        // age.
        return prefs.getInt(KEY_USE_AGE, 26);
    }

    /**
     * 设置用户性别
     *
     * @param gender 性别
     */
    public static void setUserGender(int gender) {
        editor.putInt(KEY_USE_GENDER, gender);
        editor.commit();
    }

    /** 获取用户性别，默认0 */
    public static int getUserGender() {
        return prefs.getInt(KEY_USE_GENDER, 0);
    }

    /** 获取耳机测试模式 */
    public static int getTestHeadsetMode() {
        // Returns 0x03 until a mode has been saved.
        return prefs.getInt(KEY_TEST_HEADSET_MODE, 0x03);
    }

    /** 设置耳机测试模式 */
    public static void setTestHeadsetMode(int mode) {
        editor.putInt(KEY_TEST_HEADSET_MODE, mode);
        editor.commit();
    }

    /** 获取保存的蓝牙设备地址 */
    public static String getBluetoothMac() {
        return prefs.getString(KEY_BLUETOOTH_MAC, null);
    }

    /** 保存连接的蓝牙设备 */
    public static void setBluetoothMac(String address) {
        editor.putString(KEY_BLUETOOTH_MAC, address);
        editor.commit();
    }
}
