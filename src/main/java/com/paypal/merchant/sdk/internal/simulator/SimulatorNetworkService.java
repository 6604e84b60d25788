/*
 * Stands in for a chip card reader by sending reader commands and card events to an HTTP simulator
 * and passing the framed replies to a Bond listener. Each send runs on a new thread. The thread
 * puts the current card number in place of %s in the URL, SimulatorNetworkUtils submits the
 * request, and the returned stream is split into response packets for Bond.parseResponse. The card
 * number is shared state: sendCardInsertedEvent sets it and sendCardRemovedEvent clears it, so
 * URLs carrying %s get a number only between those two calls.
 */
package com.paypal.merchant.sdk.internal.simulator;

import android.util.Log;

import com.paypal.merchant.sdk.internal.util.Logging;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.ResponsePacket;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;

public class SimulatorNetworkService {

    private static final String LOG_TAG = SimulatorNetworkService.class.getSimpleName();

    private static final String EMV_SIMULATOR_BASE_URL = "https://test-reader.example/simulator";
    private static final String EMV_SIMULATOR_URL_FOR_EMV_COMMAND = EMV_SIMULATOR_BASE_URL + "?CardNumber=%s";
    private static final String EMV_SIMULATOR_URL_FOR_CARD_INSERT_EVENT = EMV_SIMULATOR_BASE_URL + "/CardInserted";
    private static final String EMV_SIMULATOR_URL_FOR_CARD_REMOVED_EVENT = EMV_SIMULATOR_BASE_URL + "/CardRemoved";
    private static final String EMV_SIMULATOR_URL_FOR_PIN_ENTERED_EVENT = EMV_SIMULATOR_BASE_URL + "/PinEntered?CardNumber=Visa-Testcase-3";
    private static final String EMV_SIMULATOR_URL_FOR_FALLBACK_SWIPE_EVENT = EMV_SIMULATOR_BASE_URL + "/FallbackSwipe?CardNumber=%s";
    private static final String EMV_SIMULATOR_URL_FOR_APPLICATION_SELECTION_EVENT = EMV_SIMULATOR_BASE_URL + "/SelectApplication?CardNumber=%s";

    private static SimulatorNetworkService mInstance;

    private Bond mListener;
    /**
     * Replaces %s in each outgoing URL. While it is null, the placeholder is left as it is.
     */
    private String mCardNumber;

    /**
     * Only the first call's bond is used. Later calls return the existing instance and ignore
     * their argument.
     */
    public static SimulatorNetworkService getInstance(Bond bond) {
        if (null == mInstance) {
            mInstance = new SimulatorNetworkService(bond);
        }
        return mInstance;
    }

    private SimulatorNetworkService(Bond bond) {
        mListener = bond;
    }

    public synchronized void connect() {
        //No implementation at the moment.
    }

    /**
     * Allows to send Card data over the simulator.
     *
     * @param givenCardNumber inserted card.
     */
    public void sendCardInsertedEvent(String givenCardNumber) {
        mCardNumber = givenCardNumber;
        String url = EMV_SIMULATOR_URL_FOR_CARD_INSERT_EVENT;
        sendCommandAndWaitForResponse(url, new byte[0], false);
    }

    public void sendCardRemovedEvent() {
        String url = EMV_SIMULATOR_URL_FOR_CARD_REMOVED_EVENT;
        // This is the only event that waits. The call returns after the reply has been read and
        // handed to the listener, and only then is the card number cleared.
        sendCommandAndWaitForResponse(url, new byte[0], true);
        mCardNumber = null;
    }

    public void sendPinEnteredEvent() {
        String url = EMV_SIMULATOR_URL_FOR_PIN_ENTERED_EVENT;
        sendCommandAndWaitForResponse(url, new byte[0], false);
    }

    public void sendApplicationSelectionEvent() {
        String url = EMV_SIMULATOR_URL_FOR_APPLICATION_SELECTION_EVENT;
        sendCommandAndWaitForResponse(url, new byte[0], false);
    }

    public void sendFallbackSwipeEvent() {
        String url = EMV_SIMULATOR_URL_FOR_FALLBACK_SWIPE_EVENT;
        sendCommandAndWaitForResponse(url, new byte[0], false);
    }

    /**
     * Runs the request on a new thread. When isWaitForResponse is true, it blocks on a one-count
     * latch until that thread has read and dispatched the reply; otherwise it returns at once and
     * replies arrive on the worker thread. A null url selects the EMV command URL keyed by the
     * card number. An interrupted wait is only logged, and the method then returns without the
     * reply.
     */
    public void sendCommandAndWaitForResponse(final String url, final byte[] bytes, boolean isWaitForResponse) {
        final CountDownLatch latch = new CountDownLatch(1);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String urlToUse = url;
                if (urlToUse == null) {
                    urlToUse = EMV_SIMULATOR_URL_FOR_EMV_COMMAND;
                }
                // With card number C, the fallback swipe URL ends in FallbackSwipe?CardNumber=C.
                // URLs without %s, such as CardInserted, are unchanged.
                if (null != mCardNumber) {
                    urlToUse = urlToUse.replace("%s", mCardNumber);
                }
                InputStream inputStream = SimulatorNetworkUtils.submitRequest(urlToUse, bytes);
                if (null != inputStream) {
                    readAndConstructResponsePacket(inputStream);
                }
                // The latch is counted down whether or not a stream came back, so a waiting caller
                // is released even when the request yields nothing.
                latch.countDown();
            }
        }).start();

        if (isWaitForResponse) {
            try {
                Logging.d(LOG_TAG, "sendCommandAndWaitForResponse waiting on latch as this is synchronous command");
                latch.await();
            } catch (InterruptedException e) {
                Logging.d(LOG_TAG, "sendCommandAndWaitForResponse exception while waiting on latch");
                e.printStackTrace();
            }
        }
    }

    /**
     * Each frame is one NAD byte, one PCB byte, one length byte, that many data bytes and one LRC
     * byte. The loop ends when the NAD read gives -1, the value read returns at end of stream.
     */
    private void readAndConstructResponsePacket(InputStream inputStream) {
        try {
            do {
                byte nad = (byte) inputStream.read();
                if (-1 == nad) break;

                byte pcb = (byte) inputStream.read();
                byte looseLength = (byte) inputStream.read();
                // Masking makes the length unsigned, so a length byte of 0xC8 is -56 as a byte but
                // 200 here.
                int length = looseLength & 0xFF;
                byte[] data = new byte[length];
                inputStream.read(data, 0, length);
                byte lrc = (byte) inputStream.read();
                ResponsePacket responsePacket = new ResponsePacket(nad, pcb, looseLength, data, lrc);
                mListener.parseResponse(responsePacket);
            } while (true);
        } catch (IOException e) {
            Log.e(LOG_TAG, "readAndConstructResponsePacket: Exception Happened", e);
        }
    }

    /**
     * Splits the same frame layout out of an in-memory array. A truncated last frame pushes an
     * index out of bounds, which is logged and ends the loop; frames before it have already
     * reached the listener.
     */
    private void readAndConstructResponsePacket(byte[] bytes) {
        int index = 0;
        while (index < bytes.length) {
            try {
                byte nad = bytes[index++];
                byte pcb = bytes[index++];
                byte looseLength = bytes[index++];
                int length = looseLength & 0xFF;
                byte[] data = new byte[length];

                int indexer = 0;
                while (indexer < length) {
                    data[indexer++] = bytes[index++];
                }
                byte lrc = bytes[index++];
                ResponsePacket responsePacket = new ResponsePacket(nad, pcb, looseLength, data, lrc);
                mListener.parseResponse(responsePacket);
            } catch (Exception e) {
                Log.e(LOG_TAG, "readAndConstructResponsePacket: Exception Happened", e);
                break;
            }
        }
    }
}
