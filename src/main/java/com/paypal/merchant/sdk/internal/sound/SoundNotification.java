package com.paypal.merchant.sdk.internal.sound;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * Plays the SDK's short notification sounds from raw resources.
 */
public class SoundNotification {

    private final Context mContext;

    public SoundNotification(Context context) {
        mContext = context;
    }

    /**
     * Plays without waiting; the player is released when the sound ends. Nothing plays when the
     * resource cannot be opened.
     */
    public void playSound(int rawResId) {
        MediaPlayer player = MediaPlayer.create(mContext, rawResId);
        if (player == null) {
            return;
        }
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mp.release();
            }
        });
        player.start();
    }
}
