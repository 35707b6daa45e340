/*
 * Builds a full-screen video view with a close button at the top end, plays the ad's locally
 * cached video and forwards playback events to the listener looked up by the int extra c_id. The
 * listener hears onAdShow right after playback starts, onVideoComplete and a reward on completion,
 * onVideoError on a playback error, and on close onSkippedVideo (only if playback never completed)
 * followed by onAdClose. Every callback is skipped when the listener is null, but the video still
 * plays and the close button still finishes the screen.
 */
package com.tapsdk.tapad.stub.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.tapsdk.tapad.AdRequest;
import com.tapsdk.tapad.R;
import com.tapsdk.tapad.internal.CallbackRegistry;
import com.tapsdk.tapad.model.entities.AdInfo;

/**
 * The rewarded-video screen: plays the ad's cached video and reports its events to the listener
 * registered under the c_id extra.
 */
public class Stub_Standard_Portrait_Activity extends Activity {
    private CallbackRegistry.AdEventListener listener;
    /**
     * Set only by the completion listener; it decides whether a later close counts as a skip.
     */
    private boolean completed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle extras = getIntent().getExtras();
        // Integer.MIN_VALUE is the lookup key when the extra is missing; each callback below
        // checks the listener for null before use.
        listener = CallbackRegistry.get(extras.getInt("c_id", Integer.MIN_VALUE));
        AdInfo adInfo = extras.getParcelable("data");
        AdRequest request = extras.getParcelable("request");

        FrameLayout root = new FrameLayout(this);
        VideoView videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        Button close = new Button(this);
        close.setText(R.string.tapad_close);
        // The close button is added after the video, so it is child 1 of the root and draws on top
        // of the video at child 0.
        root.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        setContentView(root);

        videoView.setOnCompletionListener(mp -> {
            completed = true;
            if (listener != null) {
                listener.onVideoComplete();
                // The reward is always reported as granted, with amount 1, code 0 and the reward
                // name taken from the request.
                listener.onRewardVerify(true, 1, request.rewardName, 0, "");
            }
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            if (listener != null) {
                listener.onVideoError();
            }
            // Returning true marks the error as handled, so VideoView neither shows its own error
            // dialog nor calls the completion listener, and no reward follows an error.
            return true;
        });
        close.setOnClickListener(v -> {
            if (listener != null) {
                // A close before completion, including one after a playback error, is reported as
                // a skip.
                if (!completed) {
                    listener.onSkippedVideo();
                }
                listener.onAdClose();
            }
            finish();
        });
        // The listeners are attached before playback starts, so an early completion or error is
        // not missed.
        videoView.setVideoPath(adInfo.materialInfo.videoInfo.localPath);
        videoView.start();
        if (listener != null) {
            listener.onAdShow();
        }
    }
}
