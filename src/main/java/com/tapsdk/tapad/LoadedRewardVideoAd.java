/*
 * Reward video ad reported as soon as its AdInfo is chosen, before the material download finishes.
 * showRewardVideoAd picks the stub activity by orientation, registers a new LoadedRewardCallback
 * in CallbackRegistry, and passes its id, the AdInfo and the mapper's request as intent extras.
 * dispose drops the listener and unregisters the recorded id.
 */
package com.tapsdk.tapad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tapsdk.tapad.internal.CallbackRegistry;
import com.tapsdk.tapad.internal.utils.TapADLogger;
import com.tapsdk.tapad.model.entities.AdInfo;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Landscape_Activity;
import com.tapsdk.tapad.stub.activity.Stub_Standard_Portrait_Activity;

class LoadedRewardVideoAd implements TapRewardVideoAd {
    final RewardLoadMapper mapper;
    final AdInfo adInfo;
    RewardAdInteractionListener listener;
    /**
     * Latest registry id; each show call overwrites it, and dispose unregisters only this one.
     */
    private int callbackId;
    LoadedRewardVideoAd(RewardLoadMapper mapper, AdInfo adInfo) {
        this.mapper = mapper;
        this.adInfo = adInfo;
        // Integer.MIN_VALUE marks that no callback is registered
        callbackId = Integer.MIN_VALUE;
    }

    @Override
    public void dispose() {
        listener = null;
        // When no callback was registered the field still holds the sentinel, so nothing is
        // unregistered.
        if (callbackId != Integer.MIN_VALUE) {
            CallbackRegistry.unregister(callbackId);
        }
    }

    @Override
    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    @Override
    public void showRewardVideoAd(Activity activity) {
        // Orientation 1 launches the landscape stub activity; any other value launches the
        // portrait one.
        Intent intent = new Intent(activity, adInfo.orientation == 1 ? Stub_Standard_Landscape_Activity.class: Stub_Standard_Portrait_Activity.class);
        LoadedRewardCallback callback = new LoadedRewardCallback(this);
        Bundle bundle = new Bundle();
        // A hash equal to the sentinel is skipped, leaving no "c_id" extra.
        if (callback.hashCode() != Integer.MIN_VALUE) {
            callbackId = callback.hashCode();
            CallbackRegistry.register(callbackId, callback);
            TapADLogger.d("input callbackId:" + callbackId);
            bundle.putInt("c_id",callbackId);
        }
        bundle.putParcelable("data",adInfo);
        // The request stored by the mapper travels with the ad to the stub activity.
        bundle.putParcelable("request",mapper.request);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }
}
