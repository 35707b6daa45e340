/*
 * Derives a device identifier and reports login results to the game's JavaScript side. login uses
 * the caller's id or builds one from the MAC of eth1 or wlan0, falling back to a random UUID,
 * hashed with MD5. With anti-addiction on, login waits for that check's callback; otherwise it
 * succeeds at once. Both outcomes are sent as script calls run on the game thread, and init must
 * set the activity before getSignature is used.
 */
package com.cocos.game;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.security.MessageDigest;
import java.util.UUID;

public class GeneralLogin {

    @SuppressLint("StaticFieldLeak")
    private static AppActivity activity;

    /**
     * Each byte is shifted into 0..255 and padded to two hex digits, so a 16-byte MD5 digest gives
     * 32 characters; e.g. byte -1 becomes 255, "ff", and byte 10 becomes "0a".
     */
    public static String bytesToHex(byte[] bytes, boolean upper) {
        StringBuilder md5str = new StringBuilder();
        int digital;
        for (byte aByte : bytes) {
            digital = aByte;

            if (digital < 0) {
                digital += 256;
            }
            if (digital < 16) {
                md5str.append("0");
            }
            md5str.append(Integer.toHexString(digital));
        }
        String resultStr = md5str.toString();
        return upper?resultStr.toUpperCase():resultStr.toLowerCase();
    }

    private static String deviceId;
    /**
     * The local builder shadows the static deviceId field, which this method never reads or
     * writes. The MAC has its colons removed before hashing. When no MAC is found, or reading it
     * throws, a fresh UUID is hashed instead, so that case gives a different id on each call.
     */
    public static String getDeviceId() {
        StringBuilder deviceId = new StringBuilder();
        try {
            deviceId.append(getLocalMac().replace(":", ""));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (deviceId.length() <= 0) {
            deviceId = new StringBuilder(UUID.randomUUID().toString().replace("-", ""));
        }
        return getMD5(deviceId.toString(), false);
    }

    private static String getLocalMac() {
        StringBuilder sb = new StringBuilder();
        try {
            // eth1 is tried first, then wlan0; when neither exists, the empty string makes
            // getDeviceId fall back to a UUID.
            NetworkInterface nif = NetworkInterface.getByName("eth1");
            if (nif == null) {
                nif = NetworkInterface.getByName("wlan0");
            }
            if (nif == null) {
                return "";
            }
            byte[] macBytes = nif.getHardwareAddress();
            for (byte b : macBytes) {
                // Each byte becomes two uppercase hex digits and a colon; the trailing colon is
                // removed below, giving a form like "0A:1B:2C".
                sb.append(String.format("%02X:", b));
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(sb.length() - 1);
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * src.getBytes uses the platform default charset; on any failure the empty string is returned.
     */
    public static String getMD5(String src, boolean upper) {
        String md5 = "";
        try {
            // 实例化一个MD5工厂
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 给定加密文本生成16进制的MD5字符串
            byte[] bytes = messageDigest.digest(src.getBytes());
            md5 = bytesToHex(bytes, upper);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return md5;
    }

    /**
     * Returns the hash code of the first signing certificate of the named package, or -1 when that
     * package is not installed; it reads activity, so init must come first.
     */
    public static int getSignature() {
        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo("cn.biyike.xianjing", PackageManager.GET_SIGNATURES);
            return packageInfo.signatures[0].hashCode();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static void init(AppActivity appActivity) {
        activity = appActivity;
    }

    /**
     * An id that is null or at most one character long is replaced by getDeviceId; the chosen id
     * stays in the static field so loginSuccess can send it.
     */
    public static void login(String md5DeviceId, boolean antiAddiction) {
        deviceId = md5DeviceId == null || md5DeviceId.length() <= 1?getDeviceId(): md5DeviceId;
        if (antiAddiction) {
            TapAntiAddiction.antiAddictionWithCallback(false, deviceId, new TapAntiAddiction.CallBack() {
                @Override
                public void failedBack() {
                    loginFailed("未通过防沉迷认证！");
                }

                @Override
                public void successBack() {
                    loginSuccess();
                }
            });
        } else {
            loginSuccess();
        }
    }

    // 转义后放入 JS 单引号字符串
    private static String escapeJs(String value) {
        // Backslashes are doubled before quotes are escaped, so a'b becomes a\'b and an existing
        // backslash cannot cancel the added escape.
        return value == null ? null : value.replace("\\", "\\\\").replace("'", "\\'");
    }

    static void loginFailed(String msg) {
        // The script string is built now but evaluated later on the game thread, not on the
        // caller's thread.
        final String jsCallStr = String.format("androidLogin.loginFailed('%s')", escapeJs(msg));
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(jsCallStr));
    }

    static void loginSuccess() {
        // Sends the stored device id and the device model, both escaped for single-quoted JS
        // arguments.
        final String jsCallStr = String.format("androidLogin.loginSuccess('%s','%s')", escapeJs(deviceId), escapeJs(Build.MODEL));
        CocosHelper.runOnGameThread(() -> CocosJavascriptJavaBridge.evalString(jsCallStr));
    }
}
