/*
 * Runs the SDK's Bond against a readersim Reader at the far end of ReaderLink's Bluetooth link,
 * and also feeds frames straight to a separate Reader. Before each test the SDK's singletons are
 * cleared, a new link is built, one dynamic proxy is set as both terminal and transaction status
 * listener, and the test waits for the connected event. After each test the link is closed and the
 * singletons are cleared again. Every listener call goes into a queue that await searches by
 * method name, so each test checks the order of events and the arguments they carry.
 */
package com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.paypal.merchant.sdk.domain.Currency;
import com.paypal.merchant.sdk.readers.ReaderLink;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TerminalStatusListener;
import com.paypal.merchant.sdk.readers.chipnpin.MiuraSupport.listeners.TransactionStatusListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import readersim.Card;
import readersim.Reader;

/**
 * The rules that the reader jobs rest on, between the SDK's Bond and the stand-in reader at the
 * far end of its Bluetooth link: frames and their LRC, the TLV data of a transaction, a declined
 * authorisation, and a card removed in the middle of a transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderProtocolTest {
    private static final Currency GBP = Currency.toCurrency(java.util.Currency.getInstance("GBP"));

    /**
     * The proxy may be called on any thread, and a blocking queue lets await wait on it with a
     * timeout.
     */
    private final LinkedBlockingQueue<Object[]> mEvents = new LinkedBlockingQueue<>();
    private ReaderLink mLink;
    private Bond mBond;

    @Before
    public void connect() {
        // Clearing first means that Bond.getInstance below does not get the Bond that an earlier
        // test connected to another link.
        ReaderLink.forgetSdkReaders();
        mLink = new ReaderLink(new Reader("M010", "21400001", true), "PayPal 0001");
        mBond = Bond.getInstance(RuntimeEnvironment.getApplication());
        // One proxy serves both listener interfaces. Each call is queued as its method name and
        // argument array, and the proxy returns null for every call.
        Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{TerminalStatusListener.class, TransactionStatusListener.class},
                (proxy, method, args) -> {
                    mEvents.add(new Object[]{method.getName(), args});
                    return null;
                });
        mBond.setTerminalStatusListener((TerminalStatusListener) listener);
        mBond.setTransactionStatusListener((TransactionStatusListener) listener);
        mBond.connectToTerminal(mLink.device());
        // Blocks until the listener reports connected, so each test starts on an open link. await
        // fails the test after 10 s.
        await("connected");
    }

    @After
    public void disconnect() {
        // The link is closed before the singletons are cleared, which ends the link's pump thread
        // and the SDK's reading thread while the objects that hold them are still set.
        mLink.close();
        ReaderLink.forgetSdkReaders();
    }

    @Test
    public void framesCarryAnLrcThatTheReaderChecks() {
        // This Reader is not the one on the link, so these frames never pass through the SDK.
        Reader reader = new Reader("M010", "21400001", true);
        byte[] battery = CommandPacket.COMMAND_CHECK_BATTERY_LEVEL.getCommand();
        // When the LRC byte is included, a frame XORs to zero over its whole length, and the same
        // check is applied to the reply.
        assertEquals(0, Reader.lrc(battery, 0, battery.length));

        byte[] reply = reader.receive(battery);
        assertEquals(0, Reader.lrc(reply, 0, reply.length));
        // The reply is split into three header bytes, the payload up to the last byte, and the LRC
        // byte last.
        ResponseAPDU answer = new ResponsePacket(reply[0], reply[1], reply[2], java.util.Arrays.copyOfRange(reply, 3, reply.length - 1),
                reply[reply.length - 1]).getData();
        assertEquals(0x9000, answer.getSW());
        TerminalMessageTemplate template = TerminalMessageTemplate.parse(answer.getData());
        assertEquals((byte) 0xE1, template.getTemplate());
        assertEquals(80, template.getParsedTLVs().get(TLV.BATTERY_LEVEL).get(0).getValue()[0]);

        byte[] damaged = battery.clone();
        // Flipping one bit in a header byte breaks the LRC, so the reader answers with nothing and
        // counts one bad frame.
        damaged[3] ^= 0x04;
        assertEquals(0, reader.receive(damaged).length);
        assertEquals(1, reader.badFrames());

        // About 300 bytes of text is more than one frame holds, so CommandPacket chains it into
        // two frames with a PCB of 0x01 on the first. The reader must join both parts to show the
        // whole text.
        StringBuilder text = new StringBuilder();
        while (text.length() < 300) {
            text.append("chained text ");
        }
        ArrayList<CommandPacket> frames = new CommandPacket(new CommandAPDU(0xD2, 0x01, 0, 0,
                text.toString().getBytes())).getCommands();
        assertEquals(2, frames.size());
        assertEquals(0x01, frames.get(0).getPcb());
        for (CommandPacket frame : frames) {
            reader.receive(frame.getCommand());
        }
        assertEquals(text.toString(), reader.display());
    }

    @Test
    public void aChipTransactionCarriesItsDataAsTlvs() {
        // The amount 1234 shows up as 000000001234 in 9F02, GBP as 0826 in 5F2A, 9F27 carries 80,
        // and 9F26 holds 8 bytes.
        OnlineAuthorizationContext context = startChipTransaction("Card-Testcase-1");

        HashMap<String, ArrayList<TLV>> tlvs = TLV.parseTLVs(context.getEmvData());
        assertEquals("000000001234", ByteArrayUtil.byteArrayToHexString(tlvs.get("9F02").get(0).getValue()));
        assertEquals("0826", ByteArrayUtil.byteArrayToHexString(tlvs.get("5F2A").get(0).getValue()));
        assertEquals("80", ByteArrayUtil.byteArrayToHexString(tlvs.get("9F27").get(0).getValue()));
        assertEquals(8, tlvs.get("9F26").get(0).getLenValue());
        assertEquals("21400001", new String(tlvs.get(TLV.TERMINAL_SERIAL_NUMBER).get(0).getValue()));
        assertEquals("1111", context.getLastFourCardDigits());
        assertTrue(context.isSignatureRequired());
        assertEquals(Bond.ContactLessType.UnKnown, context.getContactLessType());
    }

    @Test
    public void aDeclinedAuthorisationEndsInADecline() {
        startChipTransaction("Card-Testcase-1");

        // The host response is tag 8A with the two bytes 30 35, which read as "05" in ASCII. The
        // decline that follows carries 9F27 set to 00.
        mBond.onlineAuthorisationResponseReceived(ByteArrayUtil.hexStringToByteArray("8A023035"));

        byte[] emvData = (byte[]) await("transactionDeclined")[0];
        HashMap<String, ArrayList<TLV>> tlvs = TLV.parseTLVs(emvData);
        assertEquals("05", new String(tlvs.get("8A").get(0).getValue()));
        assertEquals("00", ByteArrayUtil.byteArrayToHexString(tlvs.get("9F27").get(0).getValue()));
    }

    @Test
    public void aCardRemovedMidTransactionCancelsIt() {
        // send passes on the frames that inserting the card made the reader produce, as though the
        // reader had sent them unprompted.
        mLink.send(mLink.reader().insertCard(Card.forName("Card-Testcase-3")));
        await("cardInserted");
        mBond.initiateEmvTransaction(1234, GBP, Bond.TransactionType.SALE_TRANSACTION, false);
        // Waiting for the PIN request makes sure the removal lands in the middle of the
        // transaction.
        await("waitingForPIN");

        mLink.send(mLink.reader().removeCard());

        assertEquals(true, await("transactionCanceled")[0]);
        // ReaderLink records the CLA and INS of each command frame, so this checks that the SDK
        // wrote a command with CLA D0 and INS FF.
        assertTrue(mLink.commands().contains("D0FF"));
        assertFalse(mBond.isCardInserted());
    }

    /**
     * Inserts the card, starts a sale of 1234 in GBP, and returns the context that the SDK hands
     * over when online authorisation is needed.
     */
    private OnlineAuthorizationContext startChipTransaction(String card) {
        mLink.send(mLink.reader().insertCard(Card.forName(card)));
        await("cardInserted");
        assertTrue(mBond.isCardInserted());
        mBond.initiateEmvTransaction(1234, GBP, Bond.TransactionType.SALE_TRANSACTION, false);
        return (OnlineAuthorizationContext) await("onlineAuthorisationRequired")[0];
    }

    /** The arguments of the next listener call of that name; other calls are passed over. */
    private Object[] await(String name) {
        // Events with other names are removed from the queue and lost to later calls. The 100 ms
        // poll lets the 10 s deadline be checked often, and a call with no arguments arrives with
        // null args, which becomes an empty array.
        try {
            long end = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < end) {
                Object[] event = mEvents.poll(100, TimeUnit.MILLISECONDS);
                if (event != null && event[0].equals(name)) {
                    return event[1] == null ? new Object[0] : (Object[]) event[1];
                }
            }
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        fail("no " + name + " within 10 s");
        // Not reached, since fail throws; the method still needs a return.
        return null;
    }
}
