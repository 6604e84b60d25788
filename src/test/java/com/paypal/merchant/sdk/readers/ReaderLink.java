package com.paypal.merchant.sdk.readers;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import readersim.Reader;

/**
 * Puts the stand-in reader at the far end of the SDK's Bluetooth link, through Robolectric's
 * Bluetooth shadows: what the SDK writes to the socket goes to the reader, and the reader's
 * frames come back on the socket's input, written by one long-lived thread. A reset makes the
 * reader drop the link, as it restarts, and the next connect gets a new socket.
 */
public final class ReaderLink {
    private static final byte[] DROP = new byte[0];

    private final Reader mReader;
    private final BluetoothDevice mDevice;
    private final LinkedBlockingQueue<byte[]> mToSdk = new LinkedBlockingQueue<>();
    private final List<String> mCommands = new ArrayList<>();
    private volatile PipedOutputStream mFeeder;
    private volatile boolean mClosing;

    public ReaderLink(Reader reader, String deviceName) {
        mReader = reader;
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:0C:BF:00:00:01");
        shadowOf(mDevice).setName(deviceName);
        shadowOf(mDevice).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new java.util.HashSet<>(Arrays.asList(mDevice)));
        arm();
        Thread pump = new Thread(this::pump, "ReaderLink");
        pump.setDaemon(true);
        pump.start();
    }

    public BluetoothDevice device() {
        return mDevice;
    }

    public Reader reader() {
        return mReader;
    }

    /** Sends frames that an event made the reader send. */
    public void send(byte[] frames) {
        if (frames.length > 0) {
            mToSdk.add(frames);
        }
    }

    /** CLA and INS (hex) of each command frame the SDK wrote, in order. */
    public synchronized List<String> commands() {
        return new ArrayList<>(mCommands);
    }

    /** Drops the link as the reader's restart does: the next connect gets a new socket. */
    public void drop() {
        mToSdk.add(DROP);
    }

    /** Ends the link from the reader's side; the SDK's reading thread then stops. */
    public void close() {
        mClosing = true;
        mToSdk.add(DROP);
    }

    /**
     * Drops the SDK's reader singletons (and the reader simulation switch), so that a test starts
     * with a reader that it has not met yet.
     */
    public static void forgetSdkReaders() {
        String[][] fields = {
                {"com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Bond", "_bond"},
                {"com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.Common", "mBluetoothService"},
                {"com.paypal.merchant.sdk.readers.chipnpin.MiuraReader", "sInstance"},
                {"com.paypal.merchant.sdk.internal.simulator.SimulatorNetworkService", "mInstance"},
                {"com.paypal.merchant.sdk.readers.common.CreditCardReaders", "sCreditCardReader"},
                {"com.paypal.merchant.sdk.internal.CardReaderManagerImpl", "sCardReaderManager"},
                {"com.paypal.merchant.sdk.internal.TransactionManagerImpl", "sTransactionManager"},
                {"com.paypal.merchant.sdk.internal.SDKCore", "mIsMiuraEmulationForAutomationTestingEnabled"}};
        try {
            // the SDK's one reader updater thread runs the code of the updater that started it:
            // let it first run what it was sent (a cancel stops that updater's reconnect timer),
            // then stop it, so that the next reader manager starts its own
            Field updater = Class.forName("com.paypal.merchant.sdk.readers.chipnpin.MiuraReaderUpdater").getDeclaredField("sUpdaterHandler");
            updater.setAccessible(true);
            Handler handler = (Handler) updater.get(null);
            if (handler != null) {
                CountDownLatch ran = new CountDownLatch(1);
                handler.post(ran::countDown);
                ran.await(10, TimeUnit.SECONDS);
                handler.getLooper().quit();
                updater.set(null, null);
            }
            for (String[] field : fields) {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private void arm() {
        ShadowBluetoothDevice.reset();
        try {
            BluetoothSocket socket = mDevice.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            ShadowBluetoothSocket shadow = shadowOf(socket);
            shadow.setOutputStream(new PipedOutputStream() {
                @Override
                public void write(int b) {
                    fromSdk(new byte[]{(byte) b});
                }

                @Override
                public void write(byte[] b, int off, int len) {
                    fromSdk(Arrays.copyOfRange(b, off, off + len));
                }
            });
            mFeeder = shadow.getInputStreamFeeder();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private void fromSdk(byte[] bytes) {
        synchronized (this) {
            if (bytes.length > 4 && bytes[0] == 0x01 && (bytes[1] & 0x01) == 0) {
                mCommands.add(String.format("%02X%02X", bytes[3], bytes[4]));
            }
        }
        send(mReader.receive(bytes));
        if (mReader.takeReboot()) {
            mToSdk.add(DROP);
        }
    }

    private void pump() {
        while (true) {
            try {
                byte[] frames = mToSdk.take();
                if (frames == DROP) {
                    mFeeder.close();
                    if (mClosing) {
                        return;
                    }
                    arm();
                } else {
                    mFeeder.write(frames);
                    mFeeder.flush();
                }
            } catch (IOException e) {
                // the SDK's end of the link is closed: the frames are lost, as over the air
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
