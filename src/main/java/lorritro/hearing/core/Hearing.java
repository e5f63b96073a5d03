/*
 * Static entry point for a host app's hearing-test features. init must run first: it loads
 * HearingPrefs, stores the token and derives sdkVerify, and RequestManager reads these static
 * fields along with sdkUseId on every request. setUser validates the phone, gender and birthday
 * locally, then registers the user remotely; on success it writes the returned profile both to
 * HearingPrefs and to the static fields, so later requests carry the new user id. The remaining
 * methods either start a network request through RequestManager, launch the test or record
 * screens, or answer small device queries.
 */
package lorritro.hearing.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.os.Build;

import lorritro.hearing.core.api.RequestManager;
import lorritro.hearing.core.network.client.ApiClient;
import lorritro.hearing.core.network.client.MultiCallback;
import lorritro.hearing.core.network.client.SimpleCallback;
import lorritro.hearing.core.callback.ExtCallback;
import lorritro.hearing.core.entity.HearingUser;
import lorritro.hearing.core.entity.MultiResponse;
import lorritro.hearing.core.entity.SimpleResponse;
import lorritro.hearing.core.testing.chart.PureToneResult;
import lorritro.hearing.core.ui.HearingHeadsetActivity;
import lorritro.hearing.core.ui.HearingRecordActivity;
import lorritro.hearing.core.util.AesUtil;
import lorritro.hearing.core.util.HearingPrefs;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

import retrofit2.Call;

/**
 * SDK 主类
 */
public class Hearing {

    /**
     * 状态：正常
     */
    public static final int STATUS_OK = 0;
    /**
     * 购买耳机跳转
     */
    public static final String BUY_HEADSET = "LORRITRO.ACTION.SDK_BUY_HEADSET";
    /**
     * 购买蓝牙跳转
     */
    public static final String BUY_BT = "LORRITRO.ACTION.SDK_BUY_BT";

    /**
     * 链接
     */
    public static final String HOST_URL = "https://www.hearing-platform.example/tlyht/";
    /**
     * 性别：男
     */
    public static final int GENDER_MAN = 0;
    /**
     * 性别：女
     */
    public static final int GENDER_WOMAN = 1;

    /**
     * 测试频率（Integer）
     */
    public static final int[] TEST_FREQUENCY = {
            500, 1000, 2000, 4000
    };
    /**
     * 测试频率（Float）
     */
    public static final float[] TEST_FREQUENCY_FLOAT = {
            500.0f, 1000.0f, 2000.0f, 4000.0f
    };

    /**
     * 标识
     */
    public static String sdkKey = "";
    /**
     * 验证码
     */
    public static String sdkVerify = "";

    /**
     * 用户ID
     */
    public static String sdkUseId = "";
    /**
     * 用户年龄
     */
    public static int sdkUseAge = 26;
    /**
     * 用户性别
     */
    public static int sdkUseGender = GENDER_MAN;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context, String token) {
        // 初始化配置相关
        ApiClient.getInstance(context);
        // Preferences must be initialised before the saved user id, age and gender are read below.
        HearingPrefs.init(context);

        sdkKey = token;
        // sdkVerify is sent with every request, so it must be built before any RequestManager
        // call; it stays null if buildVerifyToken fails.
        sdkVerify = buildVerifyToken(context, token);

        // 读取已保存的用户信息
        sdkUseId = HearingPrefs.getUserId();
        // These overwrite the field defaults (age 26, male) with whatever HearingPrefs holds from
        // an earlier setUser.
        sdkUseAge = HearingPrefs.getUserAge();
        sdkUseGender = HearingPrefs.getUserGender();
    }

    /**
     * 设置用户信息
     *
     * @param context  上下文
     * @param userInfo 用户信息
     * @param callback 回调
     */
    public static void setUser(Context context, HearingUser userInfo, ExtCallback<HearingUser> callback) {
        // A null or empty phone also fails here, because matchesPattern rejects both before
        // running the regex.
        if (!isValidPhone(userInfo.getBoundPhone())) {
            callback.onFail(105);
            return;
        }
        // Only GENDER_MAN (0) and GENDER_WOMAN (1) pass; for example, 2 is reported through
        // onFail(106) and nothing is sent.
        if (userInfo.getGender() != GENDER_MAN && userInfo.getGender() != GENDER_WOMAN) {
            callback.onFail(106);
            return;
        }
        // The birthday must be a real calendar date in yyyyMMdd form, otherwise the caller gets
        // onFail(107) and no request is made.
        if (!isValidBirthday(userInfo.getBirthday())) {
            callback.onFail(107);
            return;
        }
        // 注册用户
        RequestManager.getInstance().registerUser(userInfo, new MultiCallback<HearingUser>() {
            // The server's copy of the user is saved, not the one passed in, so the stored id,
            // gender and age are the values the server returned.
            @Override
            public void onSuccess(HearingUser response) {
                super.onSuccess(response);
                HearingPrefs.setUserId(response.getSdkUseId());
                HearingPrefs.setUserName(response.getUsername());
                HearingPrefs.setUserGender(response.getGender());
                HearingPrefs.setUserAge(response.getAge());
                // The static fields are updated along with the preferences, so requests made after
                // this point use the new id without calling init again.
                sdkUseId = response.getSdkUseId();
                sdkUseGender = response.getGender();
                sdkUseAge = response.getAge();
                // 回调
                callback.onSuccess(response);
            }

            @Override
            public void onError(int code, String message, Call<MultiResponse<HearingUser>> call) {
                super.onError(code, message, call);
                // The code from the network layer goes to the caller unchanged.
                callback.onFail(code);
            }
        });
    }

    /**
     * 购买监测模式
     *
     * @param number 数量
     */
    public static void addHeadsetCount(int number, ExtCallback<Integer> callback) {
        // Delegates with mode 0, which is sent as the "modes" form field.
        requestHeadsetCount(number, 0, callback);
    }

    /**
     * 购买监测模式
     */
    private static void requestHeadsetCount(final int number, int mode, final ExtCallback<Integer> callback) {
        RequestManager.getInstance().purchaseMode(number, mode, new SimpleCallback() {
            @Override
            public void onSuccess(SimpleResponse response) {
                super.onSuccess(response);
                callback.onSuccess(STATUS_OK);
            }

            @Override
            public void onError(int code, String message, Call<SimpleResponse> call) {
                super.onError(code, message, call);
                callback.onSuccess(code);
            }
        });
    }

    /**
     * 打开测听
     *
     * @param context 上下文
     */
    public static void startTest(Context context) {
        Intent intent = new Intent(context, HearingHeadsetActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a non-Activity context such as an
        // Application.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 打开测听记录
     *
     * @param context 上下文
     */
    public static void startRecord(Context context) {
        Intent intent = new Intent(context, HearingRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 获取测听结果
     *
     * @param callback 测听记录回调
     */
    public static void getRecord(ExtCallback<List<PureToneResult>> callback) {
        RequestManager.getInstance().pullTestResults(callback);
    }

    /**
     * 生成验证码
     */
    private static String buildVerifyToken(Context context, String sdk) {
        // Returns null if either exception is caught, so callers may get a null verify value.
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signs = packageInfo.signatures;
            MessageDigest msgDigest;
            msgDigest = MessageDigest.getInstance("MD5");
            // Only the first signing certificate is hashed; the result is 16 MD5 bytes.
            byte[] digest = msgDigest.digest(signs[0].toByteArray());
            StringBuilder builder = new StringBuilder();
            builder.append(sdk).append("#");
            // Each byte becomes two lowercase hex digits, e.g. byte -1 gives 0xFF & -1 = 255,
            // which is "ff", and byte 10 gives "a", padded to "0a". This yields a 32-character
            // digest after the token and "#".
            for (byte aDigest : digest) {
                String s = Integer.toHexString(0xFF & aDigest);
                if (s.length() == 1) {
                    builder.append("0");
                }
                builder.append(s.toLowerCase(Locale.US));
            }
            // The plaintext "token#digest" is AES-encrypted through AesUtil before it is used as
            // the verify value.
            return AesUtil.encrypt(builder.toString());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @return 设备品牌+型号
     */
    public static String getDeviceNameModel() {
        // For example, a manufacturer "Acme" and model "X1" give "Acme_X1".
        return Build.MANUFACTURER + "_" + Build.MODEL;
    }

    /**
     * @return 生成UUID
     */
    public static String getStringUuid() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }

    /**
     * 是否手机
     *
     * @param input CharSequence
     * @return boolean
     */
    private static boolean isValidPhone(CharSequence input) {
        // Accepts exactly 11 digits: a listed three-digit prefix followed by 8 more. For example,
        // "13812345678" matches, but "12012345678" and "1381234567" do not.
        String regex = "^((13[0-9])|(14[5-9])|(15[0-35-9])|(16[2567])|(17[0-8])|(18[0-9])|(19[0-35-9]))\\d{8}$";
        return matchesPattern(regex, input);
    }

    /**
     * 是否生日日期（yyyyMMdd）
     *
     * @param input CharSequence
     * @return boolean
     */
    private static boolean isValidBirthday(CharSequence input) {
        // Days 01–28 are accepted in any month, 29–30 in every month except February, and 31 only
        // in months 01, 03, 05, 07, 08, 10 and 12. Year 0000 is rejected. 0229 passes only in leap
        // years, so 20000229 matches while 19000229 does not.
        String regex = "^(?:(?!0000)[0-9]{4}(?:(?:0[1-9]|1[0-2])(?:0[1-9]|1[0-9]|2[0-8])" +
                "|(?:0[13-9]|1[0-2])(?:29|30)|(?:0[13578]|1[02])31)|(?:[0-9]{2}(?:0[48]|[2468][048]" +
                "|[13579][26])|(?:0[48]|[2468][048]|[13579][26])00)0229)$";
        return matchesPattern(regex, input);
    }

    /**
     * @param pattern String
     * @param input   CharSequence
     * @return boolean
     */
    private static boolean matchesPattern(String pattern, CharSequence input) {
        // The null and empty checks short-circuit, so Pattern.matches never sees null, and an
        // empty input is false.
        return input != null && input.length() > 0 && Pattern.matches(pattern, input);
    }

    /**
     * 是否插入了线
     *
     * @param context 上下文
     * @return 是否链接
     */
    public static boolean isHeadsetOn(Context context) {
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // If the audio service is unavailable this returns false; only a wired headset counts, not
        // Bluetooth.
        return mAudioManager != null && mAudioManager.isWiredHeadsetOn();
    }

}
