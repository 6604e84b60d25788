package com.paypal.merchant.sdk.readers.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.paypal.merchant.sdk.internal.CardReaderObserver;
import com.paypal.merchant.sdk.internal.SDKCore;
import com.paypal.merchant.sdk.readers.common.CardReaderInterface.DeviceTypes;

/**
 * A plain stand-in for the audio-jack swiper, a device: it watches the headset jack while it exists. No swipe decoder is built
 * in, so a plugged-in device is reported as one that is not a valid reader, and no card data ever
 * comes from it.
 */
public class AudioJackManager {

    private final BroadcastReceiver mHeadsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            CardReaderObserver observer = CreditCardReaders.getInstance();
            // A swiper plugs in as a headset with a microphone.
            if (intent.getIntExtra("state", 0) == 1 && intent.getIntExtra("microphone", 0) == 1) {
                observer.onDeviceDetected(false, DeviceTypes.MagtekReader, null);
            } else {
                observer.onDeviceLostConnection(DeviceTypes.MagtekReader, null);
            }
        }
    };

    public AudioJackManager() {
        SDKCore.getContext().registerReceiver(mHeadsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public void removeAudioJackManager() {
        SDKCore.getContext().unregisterReceiver(mHeadsetReceiver);
    }
}
