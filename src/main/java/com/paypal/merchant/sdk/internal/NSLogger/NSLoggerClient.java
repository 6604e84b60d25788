/*
 * Formats log and mark lines on the caller's thread and hands them to one daemon thread. That
 * thread owns the socket and writer and opens the connection lazily on the first line after a host
 * is set. setRemoteHost also runs on that thread, so it takes effect in queue order: lines queued
 * before it go to the earlier host, or are dropped if there was none. Payer and session ids are
 * stamped into each line when it is queued.
 */
package com.paypal.merchant.sdk.internal.NSLogger;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Sends log lines over TCP (optionally TLS) to a log viewer on another machine. Nothing is sent
 * until a remote host is set. Lines are written in order on a background thread; a failed
 * connection drops the line and is retried with the next one.
 */
public class NSLoggerClient {

    private final String mClientName;
    /**
     * A single-thread executor keeps lines in call order and confines mSocket, mWriter and
     * mTimeFormat to one thread, which matters because SimpleDateFormat is not thread-safe. Being
     * a daemon, the thread does not keep the process alive, so lines still queued at exit can be
     * lost.
     */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NSLoggerClient");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

    private volatile String mHost;
    private volatile int mPort;
    private volatile boolean mUseSSL;
    /**
     * The payer and session ids are written and read on caller threads, so volatile makes a new id
     * visible to the next send from any thread.
     */
    private volatile String mPayerId;
    private volatile String mSessionId;

    private Socket mSocket;
    private Writer mWriter;

    public NSLoggerClient(Context context) {
        mClientName = context.getPackageName();
    }

    public void setRemoteHost(final String host, final int port, final boolean useSSL) {
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                // Closes any open connection first, so the next line connects to the new host
                // instead of reusing the old socket.
                disconnect();
                mHost = host;
                mPort = port;
                mUseSSL = useSSL;
            }
        });
    }

    /**
     * @param level the viewer's level, lower is more severe
     */
    public void log(String tag, int level, String message) {
        send(level + " [" + tag + "] " + message);
    }

    public void logMark(String mark) {
        send("----- " + mark + " -----");
    }

    public void LoggerSetPayPalPayerId(String payerId) {
        mPayerId = payerId;
    }

    public void LoggerSetPayPalSessionId(String sessionId) {
        mSessionId = sessionId;
    }

    private void send(String text) {
        // The time is taken here, when log is called, and only formatted later, so delay in the
        // queue does not shift timestamps.
        final Date time = new Date();
        // With tag "UI", level 3, message "hi" and both ids set, this gives the package name, "
        // payer=P session=S 3 [UI] hi" and a newline. The write step then prefixes the
        // "HH:mm:ss.SSS " time.
        final String line = mClientName + (mPayerId != null ? " payer=" + mPayerId : "")
                + (mSessionId != null ? " session=" + mSessionId : "") + " " + text + "\n";
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                write(mTimeFormat.format(time) + " " + line);
            }
        });
    }

    private void write(String line) {
        // Until setRemoteHost has run, every queued line is discarded here.
        if (mHost == null) {
            return;
        }
        try {
            if (mWriter == null) {
                mSocket = mUseSSL ? SSLSocketFactory.getDefault().createSocket(mHost, mPort) : new Socket(mHost, mPort);
                // The default SSL socket factory does not check the host name, so the session is
                // checked against the host here; getSession completes the handshake first.
                if (mUseSSL && !HttpsURLConnection.getDefaultHostnameVerifier()
                        .verify(mHost, ((SSLSocket) mSocket).getSession())) {
                    throw new SSLPeerUnverifiedException("Hostname not verified: " + mHost);
                }
                mWriter = new OutputStreamWriter(mSocket.getOutputStream(), Charset.forName("UTF-8"));
            }
            mWriter.write(line);
            mWriter.flush();
        } catch (IOException e) {
            // Clearing mWriter makes the next write open a fresh connection.
            disconnect();
        }
    }

    private void disconnect() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException ignored) {
            }
        }
        mSocket = null;
        mWriter = null;
    }
}
