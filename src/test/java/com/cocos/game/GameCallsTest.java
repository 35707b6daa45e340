/*
 * Starts AppActivity before each test so the helpers it initialises are ready, then calls the
 * static entry points the game uses: login, the anti-addiction check, device and signature
 * helpers, the check code, saving the QR image and the clipboard. Scripts sent to the JS bridge
 * show up as log entries tagged CocosJavascriptJavaBridge once the main looper has run. js() idles
 * the looper, joins those entries and clears the log, so each call returns only the scripts
 * produced since the previous call.
 */
package com.cocos.game;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.pm.Signature;
import android.os.Build;
import android.os.Looper;

import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.stream.Collectors;

/** The statics the game calls, on the helpers AppActivity inits. */
@RunWith(RobolectricTestRunner.class)
public class GameCallsTest {
    /**
     * The two storage permissions that saveImg requests and that the tests grant.
     */
    private static final String[] STORAGE = {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE};
    private AppActivity game;

    @Before
    public void startGame() {
        game = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Clearing the log drops entries from startup, so the first js() call sees only the test's
        // own scripts.
        ShadowLog.clear();
    }

    /** The scripts the JS bridge got once the game thread has run. */
    private static String js() {
        // The bridge scripts are posted to the main looper and are logged only once it runs.
        shadowOf(Looper.getMainLooper()).idle();
        String scripts = ShadowLog.getLogsForTag("CocosJavascriptJavaBridge").stream()
                .map(log -> log.msg).collect(Collectors.joining("\n"));
        ShadowLog.clear();
        return scripts;
    }

    private static String success(String id) {
        // The expected success script passes the user id and the device model as two single-quoted
        // arguments.
        return "androidLogin.loginSuccess('" + id + "','" + Build.MODEL + "')";
    }

    @Test
    public void loginReportsIdAndModel() {
        GeneralLogin.login("ab", false);
        // Nothing is logged before the looper runs, which shows that login posts its script and
        // does not run it inline.
        assertTrue(ShadowLog.getLogsForTag("CocosJavascriptJavaBridge").isEmpty());
        assertEquals(success("ab"), js());
        for (String id : new String[]{null, "", "a"}) {
            GeneralLogin.login(id, false);
            // Null, empty and one-character ids are each replaced by a 32-character lowercase hex
            // id.
            assertTrue(js().matches(".*Success\\('[0-9a-f]{32}',.*"));
        }
        GeneralLogin.login("a'b", false);
        // The single quote is escaped with a backslash so that it cannot end the JS string
        // literal.
        assertEquals(success("a\\'b"), js());
    }

    @Test
    public void antiAddictionCodeDecidesLogin() {
        GeneralLogin.login("ab", true);
        // With the check turned on and the startup code left at REFUSED, login fails with this
        // message.
        assertEquals("androidLogin.loginFailed('未通过防沉迷认证！')", js());
        try {
            // Startup codes 500 and 1095 let login succeed, while code 1000 produces no script at
            // all.
            for (int code : new int[]{500, 1095}) {
                AntiAddictionUIKit.setStartupCode(code);
                GeneralLogin.login("ab", true);
                assertEquals(success("ab"), js());
            }
            AntiAddictionUIKit.setStartupCode(1000);
            GeneralLogin.login("ab", true);
            assertEquals("", js());
        } finally {
            // The startup code is static and shared across tests, so it is put back to REFUSED
            // even when an assertion fails.
            AntiAddictionUIKit.setStartupCode(AntiAddictionUIKit.REFUSED);
        }
    }

    @Test
    public void antiAddictionFlagKeptInPreferences() {
        TapAntiAddiction.setAntiAddiction(game, true);
        // A second activity sees the flag, and clearing it through that activity is seen from the
        // first one, so the value lives in shared preferences and not in an activity.
        AppActivity later = Robolectric.buildActivity(AppActivity.class).setup().get();
        assertTrue(TapAntiAddiction.isAntiAddictionDone(later));
        TapAntiAddiction.setAntiAddiction(later, false);
        assertFalse(TapAntiAddiction.isAntiAddictionDone(game));
    }

    @Test
    public void deviceHelpers() {
        assertTrue(GeneralLogin.getDeviceId().matches("[0-9a-f]{32}"));
        // "abc" is the standard MD5 test vector; the boolean argument selects upper-case hex.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", GeneralLogin.getMD5("abc", false));
        assertEquals("900150983CD24FB0D6963F7D28E17F72", GeneralLogin.getMD5("abc", true));
        // Each byte becomes exactly two hex digits: 10 gives "0a" (zero-padded) and -1 gives "ff"
        // (unsigned).
        assertEquals("0aff", GeneralLogin.bytesToHex(new byte[]{10, -1}, false));
        Signature signature = new Signature("3082");
        // The signature is placed in the shadow package info, and getSignature is expected to
        // return its hashCode.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
                new Signature[]{signature};
        assertEquals(signature.hashCode(), GeneralLogin.getSignature());
    }

    @Test
    public void checkCodeReachesNativeLibrary() {
        CheckManager.getInstance().realCheckCode(true);
        // After realCheckCode runs, getCheckCode on the game context returns null in this
        // environment.
        assertNull(CheckManager.getCheckCode(game));
    }

    @Test
    public void saveQrCodeNeedsStoragePermission() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowContentResolver resolver = shadowOf(main.getContentResolver());
        // saveImg goes through a running MainActivity, so one is built first. Without the
        // permissions it only requests them.
        MainActivity.saveImg("qrcode");
        assertArrayEquals(STORAGE, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(main.getApplication()).grantPermissions(STORAGE);
        // Once permission is granted, only the name "qrcode" inserts an image into the media
        // store; other names insert nothing.
        MainActivity.saveImg("other");
        assertTrue(resolver.getInsertStatements().isEmpty());
        MainActivity.saveImg("qrcode");
        assertEquals(1, resolver.getInsertStatements().size());
        assertEquals("保存图片成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageFile() {
        shadowOf(game.getApplication()).grantPermissions(STORAGE);
        // Invalid image data is not accepted here, so the missing file fails to decode and the
        // save returns false.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        assertTrue(SaveUtils.saveImgFileToAlbum(game, "src/main/res/drawable/qrcode.png"));
        assertFalse(SaveUtils.saveImgFileToAlbum(game, "src/main/res/drawable/missing.png"));
    }

    @Test
    public void clipboard() {
        // setClipboard also works through a running MainActivity, so one is started before the
        // call.
        Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity.setClipboard("邀请码 42");
        assertEquals("邀请码 42", game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
    }
}
