/*
 * Shows a launch screen that, after a one-second delay, either starts the game activity or shows a
 * consent dialog when the privacy policy has not been agreed. Agreeing stores true in this
 * activity's preferences and starts the game; cancelling stores false and ends the process; the
 * link opens the policy web view. The static activity field, set in onCreate, is what the static
 * clipboard, image and preference helpers use, so they need onCreate to have run.
 */
package com.cocos.game;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import cn.biyike.xianjing.R;

public class MainActivity extends Activity {

    private static Activity activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window flags and requestWindowFeature are applied before setContentView, because
        // requestWindowFeature throws once content has been added.
        Window window = getWindow();
        //取消设置透明状态栏,使 ContentView 内容不再覆盖状态栏
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.setStatusBarColor(getResources().getColor(R.color.colorPrimaryLight));
        //隐藏状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_main);
        activity = this;
        final View dialog = findViewById(R.id.dialog);
        Handler handler = new Handler();

        // The dialog is scaled, shown and given listeners only when consent is missing, so its
        // buttons have no handlers before then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isPolicyAgreed()) {
                    startGame();
                } else {
                    setDialogScale(dialog);
                    dialog.setVisibility(View.VISIBLE);
                    setClickListener();
                }
            }
        }, 1000);
    }

    private boolean isPolicyAgreed() {
        // Activity.getPreferences is scoped to this activity's class, so setPolicyAgreed writes
        // the same file this reads; false is returned when the key was never set.
        return getPreferences(Context.MODE_PRIVATE).getBoolean("isPolicyAgreed", false);
    }

    private void setClickListener() {
        ImageButton confirmBtn = findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPolicyAgreed(true);
                startGame();
            }
        });
        ImageButton cancelBtn = findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPolicyAgreed(false);
                // Declining ends the whole process instead of only finishing this activity.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        final View link = findViewById(R.id.url_link);
        link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPolicyWeb();
            }
        });
    }

    public static void saveImg(String imgName) {
        // Only the name "qrcode" is handled; any other name does nothing.
        if (imgName.equals("qrcode")) {
            int id = R.drawable.qrcode;
            SaveUtils.saveBitmapToAlbum(activity, ImageUtil.createBitmapFromResourceId(activity, id));
        }
    }

    public static void setClipboard(String data) {
        // The clip has an empty label and replaces whatever the clipboard held.
        ClipboardManager manager = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", data);
        manager.setPrimaryClip(clip);
    }

    private void openPolicyWeb() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, WebViewActivity.class);
        startActivity(intent);
    }

    /**
     * Screens narrower than 340dp shrink the dialog so it takes about 90% of the width, relative
     * to its roughly 325dp size. For example, 640px at density 2.0 is 320dp, which gives a 288dp
     * panel and a scale of 288/325 ≈ 0.886. At 720px and density 2.0 the width is 360dp, so no
     * scaling is applied.
     */
    private void setDialogScale(View dialog) {
        // 面板平均大小在325(dp)左右
        DisplayMetrics outMetrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;
        int dpWidth = (int) (widthPixels / density);
        if (dpWidth < 340) {
            int panelWidth = (int) (dpWidth * 0.9027778f);
            float scale = panelWidth / 325.0f;
            dialog.setScaleX(scale);
            dialog.setScaleY(scale);
        }
    }

    public static void setPolicyAgreed(boolean agreed) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = activity.getPreferences(Context.MODE_PRIVATE).edit();
        editor.putBoolean("isPolicyAgreed", agreed);
        editor.apply();
    }

    /**
     * 启动游戏
     */
    private void startGame() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, AppActivity.class);
        startActivity(intent);
        // Passing zero for both animations makes the switch to the game instant.
        overridePendingTransition(0, 0);
    }
}
