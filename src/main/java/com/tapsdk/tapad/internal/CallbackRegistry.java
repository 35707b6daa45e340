/*
 * Maps int ids to ad event listeners in a static ConcurrentHashMap, so registration and lookup may
 * happen on different threads.
 */
package com.tapsdk.tapad.internal;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Hands an ad's listener to the ad screen, which gets only its id through the intent.
 */
public class CallbackRegistry {
    /**
     * Registering an id again replaces the earlier listener, and an entry stays until unregister
     * removes it.
     */
    private static final Map<Integer, AdEventListener> listeners = new ConcurrentHashMap<>();

    public static void register(int id, AdEventListener listener) {
        listeners.put(id, listener);
    }

    public static void unregister(int id) {
        listeners.remove(id);
    }

    /**
     * Returns null when the id was never registered or has been removed.
     */
    public static AdEventListener get(int id) {
        return listeners.get(id);
    }

    public interface AdEventListener {
        void onAdClose();

        void onAdShow();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int errorCode, String errorMsg);

        void onSkippedVideo();

        void onVideoComplete();

        void onVideoError();
    }
}
