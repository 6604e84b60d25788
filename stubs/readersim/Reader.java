// A small stand-in for a chip-and-PIN card reader, written from the SDK's reader transport (its
// command builders and the reply parsing in Bond). It takes the bytes that the SDK writes to the
// reader (frames of NAD PCB LEN APDU LRC, chained through PCB bit 0, and the raw update data that
// follows a stream-binary command) and returns the frames that the reader sends back. Card holder
// actions (insert, remove, swipe, tap, PIN, application choice, keypad entry) come in as events,
// and return the frames that they make the reader send. Replies carry SW1 SW2 after their data.
package readersim;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Each public instance method locks the reader, so link bytes and card holder events are handled
 * one at a time against the same shared state. receive keeps partial frames in mInput across
 * calls, and while mStreamLeft is above zero it writes incoming bytes straight into the selected
 * file instead of reading them as frames. Both commands and events move a transaction forward
 * through proceed. A transaction ends on the host's 8A answer, a D0FF abort, a reset or, for a
 * contact card, its removal. Streamed files change the reported versions only when the next D000
 * reset reads their component and version lines.
 */
public class Reader {

    private static final int NAD = 0x01;
    private static final int PCB_UNSOLICITED = 0x40;
    private static final int SW_OK = 0x9000;
    private static final int BATTERY_PERCENT = 80;
    private static final String[] KEY_FILES = {"suggested-iksn.txt", "prod-sign.crt", "terminal.crt", "temp-keyload.crt"};

    private static final int WAIT_CARD = 1;
    private static final int WAIT_APPLICATION = 2;
    private static final int WAIT_PIN = 3;
    private static final int WAIT_TAP = 4;
    private static final int WAIT_ONLINE = 5;

    private static class Transaction {
        Map<String, List<byte[]>> mData;
        boolean mContactless;
        int mStep;
        int mApplication = -1;
        byte[] mUnpredictable;
        byte[] mAtc;
        byte[] mPinBlock;
    }

    private final String mModel;
    private final String mSerial;
    private final Map<String, String> mVersions = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    private final Set<String> mToInstall = new LinkedHashSet<>();
    private final SecureRandom mRandom = new SecureRandom();
    private String mSelected;
    /** DFAE01: 00 no keys, 01 initialised, 06 PIN and card data keys loaded. */
    private int mKeyStatus;
    private byte[] mKeyMaterial;
    private int mKsnCounter;
    private String mDisplay = "";
    private boolean mRebootRequested;
    private int mBadFrames;

    private final ByteArrayOutputStream mInput = new ByteArrayOutputStream();
    private byte[] mChained;
    private int mStreamLeft;
    private int mStreamOffset;
    private boolean mStreamLast;

    private Card mCard;
    private boolean mCardInSlot;
    private Card mNamed;
    private Transaction mTransaction;
    private int mAtc = 1;
    private byte[] mNumericFormat;
    private boolean mPinRequested;

    /**
     * A reader of the given model (the start of its OS config name) and serial number, with its
     * card data and PIN keys loaded or not.
     */
    public Reader(String model, String serial, boolean keysLoaded) {
        mModel = model;
        mSerial = serial;
        mVersions.put("OS", "1-0");
        mVersions.put("MPI", "1-0");
        mVersions.put("contact.cfg", "1");
        mVersions.put("ctls.cfg", "1");
        if (keysLoaded) {
            mKeyStatus = 0x06;
            mKeyMaterial = sha256(serial.getBytes(StandardCharsets.US_ASCII));
        }
    }

    public synchronized String display() {
        return mDisplay;
    }

    public synchronized String version(String component) {
        return mVersions.get(component);
    }

    public synchronized int keyStatus() {
        return mKeyStatus;
    }

    public synchronized int badFrames() {
        return mBadFrames;
    }

    /** True once after a reset command: the reader then restarts and drops its link. */
    public synchronized boolean takeReboot() {
        boolean reboot = mRebootRequested;
        mRebootRequested = false;
        return reboot;
    }

    /**
     * Takes bytes from the link and returns the reply frames of every command completed by them.
     * Frames whose LRC does not check are dropped.
     */
    public synchronized byte[] receive(byte[] bytes) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        mInput.write(bytes, 0, bytes.length);
        byte[] in = mInput.toByteArray();
        int i = 0;
        while (i < in.length) {
            if (mStreamLeft > 0) {
                int count = Math.min(mStreamLeft, in.length - i);
                write(mSelected, mStreamOffset, Arrays.copyOfRange(in, i, i + count));
                i += count;
                mStreamOffset += count;
                mStreamLeft -= count;
                if (mStreamLeft == 0) {
                    put(out, streamed());
                }
                continue;
            }
            if (in.length - i < 4 || in.length - i < 4 + (in[i + 2] & 0xFF)) {
                break;
            }
            int end = i + 3 + (in[i + 2] & 0xFF);
            int pcb = in[i + 1];
            byte[] data = Arrays.copyOfRange(in, i + 3, end);
            boolean intact = lrc(in, i, end + 1) == 0;
            i = end + 1;
            if (!intact) {
                mBadFrames++;
                mChained = null;
                continue;
            }
            boolean chained = mChained != null;
            mChained = chained ? Tlv.cat(mChained, data) : data;
            if ((pcb & 0x01) == 0) {
                byte[] apdu = mChained;
                mChained = null;
                put(out, command(apdu, chained));
            }
        }
        mInput.reset();
        mInput.write(in, i, in.length - i);
        return out.toByteArray();
    }

    /** XOR of the bytes from start to end; 0 over a whole frame with its LRC. */
    public static int lrc(byte[] bytes, int start, int end) {
        int lrc = 0;
        for (int i = start; i < end; i++) {
            lrc ^= bytes[i];
        }
        return lrc & 0xFF;
    }

    /** Splits an APDU into frames of at most 255 data bytes; all but the last have PCB bit 0 set. */
    public static byte[] frames(int pcb, byte[] apdu) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int offset = 0;
        do {
            int length = Math.min(0xFF, apdu.length - offset);
            boolean more = offset + length < apdu.length;
            byte[] frame = new byte[length + 4];
            frame[0] = NAD;
            frame[1] = (byte) (pcb | (more ? 0x01 : 0x00));
            frame[2] = (byte) length;
            System.arraycopy(apdu, offset, frame, 3, length);
            frame[frame.length - 1] = (byte) lrc(frame, 0, frame.length - 1);
            out.write(frame, 0, frame.length);
            offset += length;
        } while (offset < apdu.length);
        return out.toByteArray();
    }

    /* Card holder and automation events */

    /** A card goes into the slot; a null card is one whose kind a later command names. */
    public synchronized byte[] insertCard(Card card) {
        mCardInSlot = true;
        mCard = card;
        byte[] out = event(Tlv.tlv("E1", Tlv.tlv("48", new byte[]{(byte) (card != null && card.brokenChip ? 0x01 : 0x03), 0})));
        if (mTransaction != null && mTransaction.mStep == WAIT_CARD) {
            out = Tlv.cat(out, proceed());
        }
        return out;
    }

    /** The card the automation names: it identifies the card in the slot, or is held for a tap. */
    public synchronized void present(Card card) {
        if (mCardInSlot) {
            mCard = card;
        } else {
            mNamed = card;
        }
    }

    /** The card leaves the slot; a contact transaction ends with it. */
    public synchronized byte[] removeCard() {
        mCardInSlot = false;
        mCard = null;
        mNamed = null;
        if (mTransaction != null && !mTransaction.mContactless) {
            mTransaction = null;
        }
        return event(Tlv.tlv("E1", Tlv.tlv("48", new byte[]{0, 0})));
    }

    /** A swipe: clear track 2 without card data keys, else masked track 2 and the encrypted track. */
    public synchronized byte[] swipe(Card card) {
        if (card == null) {
            return new byte[0];
        }
        mCard = card;
        byte[] status = Tlv.tlv("48", new byte[]{0, 0x01});
        if (mKeyStatus != 0x06) {
            return event(Tlv.tlv("E1", Tlv.cat(status, Tlv.tlv("5F22", card.track2()))));
        }
        return event(Tlv.tlv("E1", Tlv.cat(status, Tlv.tlv("DFAE22", card.maskedTrack2()),
                Tlv.tlv("DFAE02", encrypt(card.track2())), Tlv.tlv("DFAE03", ksn()))));
    }

    /** A card tapped during a contactless transaction. */
    public synchronized byte[] tap(Card card) {
        if (mTransaction == null || mTransaction.mStep != WAIT_TAP || card == null || card.contactlessMode < 0) {
            return new byte[0];
        }
        mCard = card;
        mTransaction.mApplication = 0;
        return proceed();
    }

    /** The card holder picks an application on the reader. */
    public synchronized byte[] selectApplication(int index) {
        if (mTransaction == null || mTransaction.mStep != WAIT_APPLICATION || mCard == null
                || index >= mCard.applicationCount()) {
            return new byte[0];
        }
        mTransaction.mApplication = index;
        return proceed();
    }

    /** The card holder enters the card's PIN, for the transaction or for an online PIN command. */
    public synchronized byte[] enterPin() {
        if (mPinRequested && mCard != null) {
            mPinRequested = false;
            return reply(Tlv.tlv("E1", Tlv.cat(Tlv.tlv("DFAE04", pinBlock(mCard)), Tlv.tlv("DFAE05", ksn()))), SW_OK);
        }
        if (mTransaction == null || mTransaction.mStep != WAIT_PIN) {
            return new byte[0];
        }
        mTransaction.mPinBlock = pinBlock(mCard);
        return Tlv.cat(event(Tlv.tlv("E6", Tlv.tlv("DFA102", new byte[]{0x02}))), proceed());
    }

    /** Digits keyed in for a numeric entry, which they answer. */
    public synchronized byte[] enterNumber(String digits) {
        if (mNumericFormat == null || digits.length() > (mNumericFormat[0] & 0xFF)) {
            return new byte[0];
        }
        mNumericFormat = null;
        return reply(Tlv.tlv("E1", Tlv.tlv("DFA208", digits)), SW_OK);
    }

    /* Commands */

    /** A chained APDU's data runs to its end, whatever its Lc byte says. */
    private byte[] command(byte[] apdu, boolean chained) {
        if (apdu.length < 4) {
            return reply(new byte[0], 0x6700);
        }
        int p1 = apdu[2] & 0xFF;
        int p2 = apdu[3] & 0xFF;
        byte[] data = new byte[0];
        int le = 0;
        if (apdu.length == 5) {
            le = apdu[4] & 0xFF;
        } else if (apdu.length > 5) {
            int lc = apdu[4] & 0xFF;
            int end = !chained && (5 + lc == apdu.length || 6 + lc == apdu.length) ? 5 + lc : apdu.length;
            data = Arrays.copyOfRange(apdu, 5, end);
            le = end < apdu.length ? apdu[end] & 0xFF : 0;
        }
        try {
            switch (((apdu[0] & 0xFF) << 8) | (apdu[1] & 0xFF)) {
                case 0xD000:
                    return reset();
                case 0xD001:
                    return information(p1);
                case 0xD002:
                    return reply(Tlv.tlv("E1", Tlv.cat(Tlv.tlv("DFA209", new byte[]{0x00}),
                            Tlv.tlv("DFA20A", new byte[]{(byte) BATTERY_PERCENT}))), SW_OK);
                case 0xD010:
                    Map<String, List<byte[]>> clock = Tlv.parse(Tlv.content(data));
                    return reply(new byte[0], clock.containsKey("9A") && clock.containsKey("9F21") ? SW_OK : 0x6A80);
                case 0xD060:
                case 0xD061:
                case 0xD202:
                case 0xD204:
                    return reply(new byte[0], SW_OK);
                case 0xD0FF:
                    mTransaction = null;
                    mNumericFormat = null;
                    mPinRequested = false;
                    return reply(new byte[0], SW_OK);
                case 0xD201:
                    mDisplay = new String(data, Charset.forName("windows-1252"));
                    return reply(new byte[0], SW_OK);
                case 0xD203:
                    mDisplay = new String(Tlv.parse(Tlv.content(data)).get("DFAC02").get(0), Charset.forName("windows-1252"));
                    return reply(new byte[0], SW_OK);
                case 0xD205:
                    mNumericFormat = Tlv.parse(Tlv.content(data)).get("DFA207").get(0);
                    return new byte[0];
                case 0xDED1:
                    return startTransaction(p1 == 0x01, Tlv.parse(Tlv.content(data)));
                case 0xDED2:
                    return continueTransaction(Tlv.parse(data));
                case 0xDED4:
                    mPinRequested = mCard != null;
                    return mPinRequested ? new byte[0] : reply(new byte[0], 0x6985);
                case 0xEE01:
                    return reply(Tlv.tlv("E1", Tlv.tlv("DFAE01", new byte[]{(byte) mKeyStatus})), SW_OK);
                case 0xEE02:
                    return initialiseKeys();
                case 0xEE03:
                    return importKeys();
                case 0x00A4:
                    return select(new String(data, StandardCharsets.US_ASCII), p1 == 0x01);
                case 0x00B0:
                    return read(offset(p1, p2, data[0]), le == 0 ? 256 : le);
                case 0x00D6:
                    write(mSelected, offset(p1, p2, data[0]), Arrays.copyOfRange(data, 1, data.length));
                    return reply(new byte[0], mSelected == null ? 0x6986 : SW_OK);
                case 0x00D7:
                    return stream(p1 == 0x01, Tlv.parse(Tlv.content(data)));
                default:
                    return reply(new byte[0], 0x6D00);
            }
        } catch (RuntimeException malformed) {
            return reply(new byte[0], 0x6A80);
        }
    }

    private byte[] reset() {
        mRebootRequested = true;
        for (String name : mToInstall) {
            String component = null;
            String version = null;
            for (String line : new String(mFiles.get(name), StandardCharsets.ISO_8859_1).split("\n")) {
                if (line.startsWith("component=")) {
                    component = line.substring(10).trim();
                } else if (line.startsWith("version=")) {
                    version = line.substring(8).trim();
                }
            }
            if (component != null && version != null && mVersions.containsKey(component)) {
                mVersions.put(component, version);
            }
        }
        mToInstall.clear();
        mTransaction = null;
        mNumericFormat = null;
        mPinRequested = false;
        mSelected = null;
        mDisplay = "";
        return reply(new byte[0], SW_OK);
    }

    /** P1 00 software, 01 EMV configuration, 02 device peripherals. */
    private byte[] information(int which) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (which == 0x00) {
            put(out, Tlv.tlv("9F1E", mSerial));
            put(out, Tlv.tlv("EF", Tlv.cat(Tlv.tlv("DF0D", mModel + "-MPI"), Tlv.tlv("DF7F", mVersions.get("MPI")))));
            put(out, Tlv.tlv("EF", Tlv.cat(Tlv.tlv("DF0D", mModel + "-OS"), Tlv.tlv("DF7F", mVersions.get("OS")))));
        } else if (which == 0x01) {
            for (Map.Entry<String, String> file : mVersions.entrySet()) {
                if (file.getKey().endsWith(".cfg")) {
                    put(out, Tlv.tlv("ED", Tlv.cat(Tlv.tlv("DF0D", file.getKey()), Tlv.tlv("DF7F", file.getValue()))));
                }
            }
        } else if (which == 0x02) {
            String[][] peripherals = {{"MAG", "1,2,3"}, {"SMARTCARD", ""}, {"CONTACTLESS", ""},
                    {"DISPLAY", "128x64"}, {"BACKLIGHT", ""}, {"KEYBOARD", ""}, {"SOUND", ""}};
            for (String[] peripheral : peripherals) {
                byte[] value = peripheral[1].isEmpty() ? new byte[0] : Tlv.tlv("DF7F", peripheral[1]);
                put(out, Tlv.tlv("ED", Tlv.cat(Tlv.tlv("DF0D", peripheral[0]), value)));
            }
        } else {
            return reply(new byte[0], 0x6A86);
        }
        return reply(Tlv.tlv("E1", out.toByteArray()), SW_OK);
    }

    /* Transactions */

    private byte[] startTransaction(boolean contactless, Map<String, List<byte[]>> data) {
        for (String tag : new String[]{"9C", "9F02", "5F2A", "9A", "9F21"}) {
            if (!data.containsKey(tag)) {
                return reply(new byte[0], 0x6A80);
            }
        }
        mTransaction = new Transaction();
        mTransaction.mData = data;
        mTransaction.mContactless = contactless;
        if (contactless) {
            mTransaction.mStep = WAIT_TAP;
            return mNamed != null && !mCardInSlot ? tap(mNamed) : new byte[0];
        }
        if (mCard != null && mCard.brokenChip) {
            mTransaction = null;
            return reply(new byte[0], 0x9F28);
        }
        mTransaction.mStep = WAIT_CARD;
        return mCardInSlot ? proceed() : new byte[0];
    }

    /** Application choice, then PIN, then the request for online authorisation. */
    private byte[] proceed() {
        Transaction t = mTransaction;
        if (mCard == null) {
            return new byte[0];
        }
        if (t.mApplication < 0 && mCard.applicationCount() > 1) {
            t.mStep = WAIT_APPLICATION;
            ByteArrayOutputStream choices = new ByteArrayOutputStream();
            for (int i = 0; i < mCard.applicationCount(); i++) {
                put(choices, Tlv.tlv("9F06", Tlv.hex(mCard.applications[2 * i])));
                put(choices, Tlv.tlv("50", mCard.applications[2 * i + 1]));
            }
            return reply(Tlv.tlv("E2", choices.toByteArray()), SW_OK);
        }
        t.mApplication = Math.max(t.mApplication, 0);
        if (!t.mContactless && mCard.cvm == Card.Cvm.ONLINE_PIN && t.mPinBlock == null) {
            t.mStep = WAIT_PIN;
            return event(Tlv.tlv("E6", Tlv.tlv("DFA101", new byte[]{0x00})));
        }
        t.mStep = WAIT_ONLINE;
        t.mUnpredictable = new byte[4];
        mRandom.nextBytes(t.mUnpredictable);
        t.mAtc = new byte[]{(byte) (mAtc >> 8), (byte) mAtc};
        mAtc++;
        return reply(Tlv.tlv("E4", authorisationData()), SW_OK);
    }

    private byte[] continueTransaction(Map<String, List<byte[]>> data) {
        Transaction t = mTransaction;
        if (t != null && t.mStep == WAIT_APPLICATION && data.containsKey("9F06")) {
            String aid = Tlv.hex(data.get("9F06").get(0));
            for (int i = 0; i < mCard.applicationCount(); i++) {
                if (mCard.applications[2 * i].equals(aid)) {
                    t.mApplication = i;
                    return proceed();
                }
            }
            return reply(new byte[0], 0x6A82);
        }
        if (t == null || t.mStep != WAIT_ONLINE || !data.containsKey("8A")) {
            return reply(new byte[0], 0x6985);
        }
        byte[] responseCode = data.get("8A").get(0);
        boolean approved = "00".equals(new String(responseCode, StandardCharsets.US_ASCII));
        byte[] cid = {(byte) (approved ? 0x40 : 0x00)};
        byte[] result = Tlv.cat(Tlv.tlv("8A", responseCode), Tlv.tlv("9F27", cid), Tlv.tlv("9F26", cryptogram(cid)),
                Tlv.tlv("9F36", t.mAtc), Tlv.tlv("95", Tlv.hex("0000008000")), Tlv.tlv("9B", Tlv.hex("E800")),
                Tlv.tlv("9F02", t.mData.get("9F02").get(0)), Tlv.tlv("5F2A", t.mData.get("5F2A").get(0)),
                Tlv.tlv("9A", t.mData.get("9A").get(0)), Tlv.tlv("9C", t.mData.get("9C").get(0)),
                Tlv.tlv("9F1C", terminalId()), Tlv.tlv("9F1E", mSerial));
        mTransaction = null;
        return reply(Tlv.tlv(approved ? "E3" : "E5", result), SW_OK);
    }

    /** The card's request for online authorisation (an ARQC) with the data that the host needs. */
    private byte[] authorisationData() {
        Transaction t = mTransaction;
        Card card = mCard;
        byte[] aid = Tlv.hex(card.applications[2 * t.mApplication]);
        byte[] cid = {(byte) 0x80};
        boolean pin = t.mPinBlock != null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        put(out, Tlv.cat(Tlv.tlv("4F", aid), Tlv.tlv("50", card.applications[2 * t.mApplication + 1]),
                Tlv.tlv("82", Tlv.hex("1C00")), Tlv.tlv("84", aid), Tlv.tlv("95", Tlv.hex("0000008000")),
                Tlv.tlv("9A", t.mData.get("9A").get(0)), Tlv.tlv("9C", t.mData.get("9C").get(0)),
                Tlv.tlv("9F02", t.mData.get("9F02").get(0)), Tlv.tlv("9F03", new byte[6]),
                Tlv.tlv("5F2A", t.mData.get("5F2A").get(0)), Tlv.tlv("9F1A", t.mData.get("5F2A").get(0)),
                Tlv.tlv("9F21", t.mData.get("9F21").get(0)), Tlv.tlv("9F10", Tlv.hex("06010A03A00000")),
                Tlv.tlv("9F26", cryptogram(cid)), Tlv.tlv("9F27", cid), Tlv.tlv("9F33", Tlv.hex("E0F8C8")),
                Tlv.tlv("9F34", Tlv.hex(pin ? "420300" : t.mContactless ? "1F0302" : "1E0300")),
                Tlv.tlv("9F35", new byte[]{0x22}), Tlv.tlv("9F36", t.mAtc), Tlv.tlv("9F37", t.mUnpredictable),
                Tlv.tlv("5F24", Tlv.hex(Card.EXPIRY + "31")), Tlv.tlv("5F34", new byte[]{0x01}),
                Tlv.tlv("9F1C", terminalId()), Tlv.tlv("9F1E", mSerial),
                Tlv.tlv("DF28", new byte[]{(byte) (pin ? 0x02 : 0x00)}),
                Tlv.tlv("DFAE5A", card.maskedPan()), Tlv.tlv("DFAE57", card.maskedTrack2Equivalent())));
        if (t.mData.containsKey("9F41")) {
            put(out, Tlv.tlv("9F41", t.mData.get("9F41").get(0)));
        }
        if (mKeyStatus == 0x06) {
            put(out, Tlv.cat(Tlv.tlv("DFAE02", encrypt(card.track2())), Tlv.tlv("DFAE03", ksn())));
        }
        if (pin) {
            put(out, Tlv.cat(Tlv.tlv("DFAE04", t.mPinBlock), Tlv.tlv("DFAE05", ksn())));
        }
        if (t.mContactless) {
            put(out, Tlv.tlv("DF30", new byte[]{0x01, (byte) card.contactlessMode}));
        }
        return out.toByteArray();
    }

    /** Application cryptogram: a MAC under the card's key over the transaction's data. */
    private byte[] cryptogram(byte[] cid) {
        Transaction t = mTransaction;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sha256(mCard.pan.getBytes(StandardCharsets.US_ASCII)), "HmacSHA256"));
            for (String tag : new String[]{"9F02", "5F2A", "9A", "9C"}) {
                mac.update(t.mData.get(tag).get(0));
            }
            mac.update(t.mUnpredictable);
            mac.update(t.mAtc);
            return Arrays.copyOf(mac.doFinal(cid), 8);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private String terminalId() {
        return mSerial.length() > 8 ? mSerial.substring(mSerial.length() - 8) : mSerial;
    }

    /* Keys */

    /** Makes the reader's key pair and the files that the key exchange reads from it. */
    private byte[] initialiseKeys() {
        byte[] publicKey;
        try {
            java.security.KeyPairGenerator generator = java.security.KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024, mRandom);
            publicKey = generator.generateKeyPair().getPublic().getEncoded();
        } catch (GeneralSecurityException e) {
            return reply(new byte[0], 0x9FE1);
        }
        String pem = java.util.Base64.getMimeEncoder(64, new byte[]{'\n'}).encodeToString(publicKey);
        mFiles.put(KEY_FILES[0], ("IKSN: " + String.format("FFFF%08XE0000000", mSerial.hashCode()) + "\n").getBytes(StandardCharsets.US_ASCII));
        for (int i = 1; i < KEY_FILES.length; i++) {
            mFiles.put(KEY_FILES[i], ("-----BEGIN CERTIFICATE-----\n" + pem + "\n-----END CERTIFICATE-----\n")
                    .getBytes(StandardCharsets.US_ASCII));
        }
        mKeyStatus = 0x01;
        return reply(new byte[0], SW_OK);
    }

    /** Installs the key files written: the host's certificate and at least one initial KSN. */
    private byte[] importKeys() {
        if (!mFiles.containsKey("hsm.crt")) {
            return reply(new byte[0], 0x9FE0);
        }
        ByteArrayOutputStream material = new ByteArrayOutputStream();
        byte[] ksn = null;
        for (Map.Entry<String, byte[]> file : mFiles.entrySet()) {
            if (file.getKey().contains("iksn") && !file.getKey().equals(KEY_FILES[0])) {
                ksn = file.getValue();
            }
            put(material, file.getValue());
        }
        if (ksn == null) {
            return reply(new byte[0], 0x9FE5);
        }
        mKeyMaterial = sha256(material.toByteArray());
        mKsnCounter = 0;
        mKeyStatus = 0x06;
        return reply(new byte[0], SW_OK);
    }

    private byte[] ksn() {
        byte[] ksn = Arrays.copyOf(sha256(mKeyMaterial), 10);
        int counter = ++mKsnCounter;
        ksn[7] = (byte) ((ksn[7] & 0xE0) | ((counter >> 16) & 0x1F));
        ksn[8] = (byte) (counter >> 8);
        ksn[9] = (byte) counter;
        return ksn;
    }

    /** Card data encrypted under the loaded data key (AES, zero IV). */
    private byte[] encrypt(byte[] clear) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(mKeyMaterial, 16), "AES"),
                    new IvParameterSpec(new byte[16]));
            return cipher.doFinal(clear);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** ISO 9564 format 0 PIN block, encrypted under the loaded PIN key (triple DES). */
    private byte[] pinBlock(Card card) {
        String pinField = String.format("%02d", Card.PIN.length()) + Card.PIN + "FFFFFFFFFFFFFF";
        String panField = "0000" + card.pan.substring(card.pan.length() - 13, card.pan.length() - 1);
        byte[] block = Tlv.hex(pinField.substring(0, 16));
        byte[] pan = Tlv.hex(panField);
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        try {
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(sha256(mKeyMaterial), 24), "DESede"));
            return cipher.doFinal(block);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /* Files */

    private byte[] select(String name, boolean forWriting) {
        if (forWriting || !mFiles.containsKey(name)) {
            mFiles.put(name, new byte[0]);
        }
        mSelected = name;
        int size = mFiles.get(name).length;
        byte[] sizeBytes = size > 0xFFFF ? new byte[]{(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size}
                : new byte[]{(byte) (size >> 8), (byte) size};
        return reply(Tlv.tlv("6F", Tlv.cat(Tlv.tlv("84", name), Tlv.tlv("80", sizeBytes))), SW_OK);
    }

    private byte[] read(int offset, int length) {
        byte[] file = mSelected == null ? null : mFiles.get(mSelected);
        if (file == null || offset > file.length) {
            return reply(new byte[0], 0x6B00);
        }
        return reply(Arrays.copyOfRange(file, offset, Math.min(file.length, offset + length)), SW_OK);
    }

    private byte[] stream(boolean last, Map<String, List<byte[]>> data) {
        if (mSelected == null) {
            return reply(new byte[0], 0x6986);
        }
        mStreamOffset = number(data.get("DFA301").get(0));
        mStreamLeft = number(data.get("DFA302").get(0));
        mStreamLast = last;
        if (mStreamOffset == 0) {
            mFiles.put(mSelected, new byte[0]);
        }
        return mStreamLeft == 0 ? streamed() : new byte[0];
    }

    /** After the last chunk of a file: its MD5 (as hex text); the file is installed on restart. */
    private byte[] streamed() {
        if (!mStreamLast) {
            return reply(new byte[0], SW_OK);
        }
        mToInstall.add(mSelected);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(mFiles.get(mSelected));
            return reply(Tlv.tlv("E1", Tlv.tlv("DFA304", Tlv.hex(md5).toLowerCase())), SW_OK);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private void write(String name, int offset, byte[] data) {
        if (name == null) {
            return;
        }
        byte[] file = mFiles.get(name);
        if (file.length < offset + data.length) {
            file = Arrays.copyOf(file, offset + data.length);
        }
        System.arraycopy(data, 0, file, offset, data.length);
        mFiles.put(name, file);
    }

    /** File offsets: P1 without its top bit, P2, then the first data byte. */
    private static int offset(int p1, int p2, byte low) {
        return ((p1 & 0x7F) << 16) | (p2 << 8) | (low & 0xFF);
    }

    private static int number(byte[] bigEndian) {
        int value = 0;
        for (byte b : bigEndian) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    /* Replies */

    private static byte[] reply(byte[] data, int sw) {
        return frames(0x00, Tlv.cat(data, new byte[]{(byte) (sw >> 8), (byte) sw}));
    }

    private static byte[] event(byte[] data) {
        return frames(PCB_UNSOLICITED, Tlv.cat(data, new byte[]{(byte) 0x90, 0x00}));
    }

    private static void put(ByteArrayOutputStream out, byte[] bytes) {
        out.write(bytes, 0, bytes.length);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
