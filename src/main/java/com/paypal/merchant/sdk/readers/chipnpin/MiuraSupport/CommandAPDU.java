package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * An ISO 7816 command APDU in short form: CLA INS P1 P2, then Lc and the data when there is data,
 * then Le when a reply length is asked for (256 is sent as 00). Structured command data is a
 * command data template: E0, a length, then TLV elements; continue transaction alone takes bare
 * TLV elements.
 *
 * Classes and instructions:
 * D0 system: 00 reset (P1 01), 01 get information (P1 00 software config, 01 EMV config, 02 device
 * information), 02 battery, 10 date and time, 60 card events and 61 keyboard events (P1 01
 * register, 00 deregister), FF abort.
 * D2 display and keypad: 01 text (P2 01 with system icons), 02 image, 03 text and image, 04
 * configure image (P1 screen index), 05 numeric entry.
 * DE transaction: D1 start (P1 01 contactless), D2 continue, D4 online PIN.
 * EE P2PE: 01 status, 02 initialise, 03 import keys.
 * 00 file system: A4 select, B0 read binary, D6 update binary, D7 stream binary (P1 01 on the last
 * chunk).
 */
class CommandAPDU {
    static final CommandAPDU APDU_COMMAND_GET_CONFIG = new CommandAPDU(0xD0, 0x01, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_GET_EMV_CONFIG = new CommandAPDU(0xD0, 0x01, 0x01, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_GET_DEVICE_INFO = new CommandAPDU(0xD0, 0x01, 0x02, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_CHECK_BATTERY_LEVEL = new CommandAPDU(0xD0, 0x02, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_REGISTER_FOR_CARD_EVENTS = new CommandAPDU(0xD0, 0x60, 0x01, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_DEREGISTER_FOR_CARD_EVENTS = new CommandAPDU(0xD0, 0x60, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_REGISTER_FOR_KEYBOARD_EVENTS = new CommandAPDU(0xD0, 0x61, 0x01, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_DEREGISTER_FOR_KEYBOARD_EVENTS = new CommandAPDU(0xD0, 0x61, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_ABORT_TRANSACTION = new CommandAPDU(0xD0, 0xFF, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_CHECK_P2PE = new CommandAPDU(0xEE, 0x01, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_INIT_P2PE = new CommandAPDU(0xEE, 0x02, 0x00, 0x00, 0);
    static final CommandAPDU APDU_COMMAND_IMPORT_P2PE_KEYS = new CommandAPDU(0xEE, 0x03, 0x00, 0x00, 0);

    /**
     * The prompt the reader shows for the numeric tip entry.
     */
    private static final byte[] TIP_PROMPT_INDEX = {0x01};

    private final int mCla;
    private final int mIns;
    private final int mP1;
    private final int mP2;
    private final byte[] mData;
    private final int mNe;

    CommandAPDU(int cla, int ins, int p1, int p2, byte[] data, int ne) {
        // Byte arguments such as (byte) 0x80 arrive sign-extended.
        mCla = cla & 0xFF;
        mIns = ins & 0xFF;
        mP1 = p1 & 0xFF;
        mP2 = p2 & 0xFF;
        mData = data != null ? data : new byte[0];
        mNe = ne;
    }

    CommandAPDU(int cla, int ins, int p1, int p2, byte[] data) {
        this(cla, ins, p1, p2, data, 0);
    }

    CommandAPDU(int cla, int ins, int p1, int p2, int ne) {
        this(cla, ins, p1, p2, null, ne);
    }

    /**
     * Reads a complete short-form APDU: "D20100011E0A09..." is D2 01 00 01 with 0x1E data bytes.
     */
    CommandAPDU(byte[] apdu) {
        mCla = apdu[0] & 0xFF;
        mIns = apdu[1] & 0xFF;
        mP1 = apdu[2] & 0xFF;
        mP2 = apdu[3] & 0xFF;
        int dataLength = apdu.length > 5 ? apdu[4] & 0xFF : 0;
        mData = Arrays.copyOfRange(apdu, dataLength > 0 ? 5 : 4, dataLength > 0 ? 5 + dataLength : 4);
        int leIndex = dataLength > 0 ? 5 + dataLength : 4;
        mNe = leIndex < apdu.length ? ((apdu[leIndex] & 0xFF) == 0 ? 256 : apdu[leIndex] & 0xFF) : 0;
    }

    static CommandAPDU getStartTransactionCommand(long amount, int currencyCode, int transactionSeqNo,
                                                  int transactionType, boolean isContactLessTransaction) {
        return new CommandAPDU(0xDE, 0xD1, isContactLessTransaction ? 0x01 : 0x00, 0x00, template(
                TLV.getTransactionTypeTLV(transactionType),
                TLV.getTotalTransactionValueTLV(amount),
                TLV.getTotalTransactionValueOtherTLV(0),
                TLV.getTransactionCurrencyTLV(currencyCode),
                TLV.getTransactionSeqNoTLV(transactionSeqNo),
                TLV.getTransactionDateTLV(),
                TLV.getTransactionTimeTLV()));
    }

    /**
     * The data is the online response as bare TLV elements, e.g. 8A 02 30 30, as in
     * CommandPacket.getContinueTransactionCommand.
     */
    static CommandAPDU getContinueAuthTransactionCommand(byte[] data) {
        return new CommandAPDU(0xDE, 0xD2, 0x00, 0x00, data);
    }

    static CommandAPDU getContinueTransactionCommandWithSelectedAID(byte[] aid) {
        return new CommandAPDU(0xDE, 0xD2, 0x00, 0x00,
                new TLV(ByteArrayUtil.hexStringToByteArray(TLV.APPLICATION_ID), aid).getBytes());
    }

    static CommandAPDU getOnlinePinCommand(long amount, byte[] maskedPan, int currencyCode, int transactionSeqNo,
                                           int transactionType) {
        return new CommandAPDU(0xDE, 0xD4, 0x00, 0x00, template(
                TLV.getTransactionTypeTLV(transactionType),
                TLV.getTotalTransactionValueTLV(amount),
                TLV.getTransactionCurrencyTLV(currencyCode),
                TLV.getTransactionSeqNoTLV(transactionSeqNo),
                TLV.getMaskedPANTLV(maskedPan)));
    }

    static CommandAPDU getDisplayTextWithSystemIconsCommand(byte[] text) {
        return new CommandAPDU(0xD2, 0x01, 0x00, 0x01, text);
    }

    static CommandAPDU getDisplayTextWithoutSystemIconsCommand(byte[] text) {
        return new CommandAPDU(0xD2, 0x01, 0x00, 0x00, text);
    }

    static CommandAPDU getDisplayImageCommand(byte[] imageName) {
        return new CommandAPDU(0xD2, 0x02, 0x00, 0x00, imageName);
    }

    /**
     * Each item is its DFAC01 position followed by its content: the text in DFAC02, then the image
     * name in DFAC03.
     */
    static CommandAPDU getDisplayMediaCommand(byte[] text, byte[] imageName, int xText, int yText, int xImg, int yImg) {
        return new CommandAPDU(0xD2, 0x03, 0x00, 0x00, template(
                TLV.getDisplayMediaCoOrdinateTLV(xText, yText),
                new TLV(ByteArrayUtil.hexStringToByteArray("DFAC02"), text),
                TLV.getDisplayMediaCoOrdinateTLV(xImg, yImg),
                new TLV(ByteArrayUtil.hexStringToByteArray("DFAC03"), imageName)));
    }

    static CommandAPDU getConfigureImageCommand(int imageIndex, byte[] imageName) {
        return new CommandAPDU(0xD2, 0x04, imageIndex, 0x00, imageName);
    }

    static CommandAPDU getNumericTipDataCommand(boolean isAmountBasedTipping) {
        return new CommandAPDU(0xD2, 0x05, 0x00, 0x00, template(
                TLV.getSecurePromptIndexTLV(TIP_PROMPT_INDEX),
                TLV.getNumberFormatTLV(isAmountBasedTipping)));
    }

    /**
     * Announces the next streamLength raw bytes of the selected file, written at dataOffset.
     */
    static CommandAPDU getStreamBinaryCommand(int firstParam, int secondParam, int dataOffset, int streamLength,
                                              int timeout) {
        return new CommandAPDU(0x00, 0xD7, firstParam, secondParam, template(
                TLV.getStreamBinaryOffsetTLV(dataOffset),
                TLV.getStreamBinaryStreamLenghtTLV(streamLength),
                TLV.getStreamBinaryTimeoutTLV(timeout)));
    }

    private static byte[] template(TLV... elements) {
        TerminalMessageTemplate template = new TerminalMessageTemplate((byte) 0xE0);
        for (TLV element : elements) {
            template.addTLV(element);
        }
        return template.getBytes();
    }

    int getCLA() {
        return mCla;
    }

    int getINS() {
        return mIns;
    }

    int getP1() {
        return mP1;
    }

    int getP2() {
        return mP2;
    }

    byte[] getData() {
        return mData;
    }

    /**
     * Lc is one byte, so data over 255 bytes only makes sense split by CommandPacket.getCommands.
     */
    byte[] getBytes() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(mCla);
        out.write(mIns);
        out.write(mP1);
        out.write(mP2);
        if (mData.length > 0) {
            out.write(mData.length);
            out.write(mData, 0, mData.length);
        }
        if (mNe > 0) {
            out.write(mNe == 256 ? 0 : mNe);
        }
        return out.toByteArray();
    }
}
