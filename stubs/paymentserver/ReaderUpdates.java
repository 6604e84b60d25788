// Part of the stand-in payment service: the card reader's software update instructions
// (HereUpdateInstructionRequest), the reader key exchange (MerchantInitializeReaderRequest) and a
// download host for the update files, written from those SDK request classes and from
// the SDK's reader updater. Registered on a PaymentServer by new ReaderUpdates(server).start().
package paymentserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;

public class ReaderUpdates {
    private final PaymentServer mServer;
    /** Latest release per reader model and component kind (the part of a component name after its last "_"). */
    private final Map<String, String> mReleases = new LinkedHashMap<>();
    private final Map<String, byte[]> mFiles = new LinkedHashMap<>();
    private final SecureRandom mRandom = new SecureRandom();
    private HttpServer mDownloads;
    private String mDownloadUrl;

    public ReaderUpdates(PaymentServer server) {
        mServer = server;
        server.route("POST /webapps/hereapi/merchant/v1/cardReaderDevice/{}/{}", this::instructions);
        server.route("POST " + PaymentServer.MA + "MerchantInitializeReader", this::initializeReader);
    }

    /** Starts the download host (127.0.0.1, a free port) that serves the update files. */
    public ReaderUpdates start() throws IOException {
        mDownloads = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mDownloads.createContext("/files/", exchange -> {
            byte[] file;
            synchronized (this) {
                file = mFiles.get(exchange.getRequestURI().getPath().substring("/files/".length()));
            }
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(file == null ? 404 : 200, file == null ? -1 : file.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (file != null) {
                    out.write(file);
                }
            }
        });
        mDownloads.start();
        mDownloadUrl = "http://127.0.0.1:" + mDownloads.getAddress().getPort() + "/files/";
        return this;
    }

    public void stop() {
        mDownloads.stop(0);
    }

    /**
     * Publishes a release of a component kind ("OS", "MPI") for a reader model: readers of that
     * model that report another version are told to install it. Its file names the component and
     * version, then pads to the size.
     */
    public synchronized void release(String model, String kind, String version, int size) {
        mReleases.put(model + "/" + kind, version);
        StringBuilder file = new StringBuilder("component=" + kind + "\nversion=" + version + "\n");
        while (file.length() < size) {
            file.append('#');
        }
        mFiles.put(kind + "-" + version + ".bin", file.toString().getBytes(StandardCharsets.US_ASCII));
    }

    /** The modules that the reader's reported components lack; an empty list when it is current. */
    @SuppressWarnings("unchecked")
    private synchronized Object instructions(PaymentServer.Call call) throws PaymentServer.Refusal {
        Map<String, Object> software = call.map("deviceSoftwareInfo");
        if (!(software.get("components") instanceof List)) {
            throw new PaymentServer.Refusal(400, "VALIDATION_ERROR", "deviceSoftwareInfo.components is missing.");
        }
        List<Object> modules = new ArrayList<>();
        for (Object item : (List<Object>) software.get("components")) {
            Map<String, Object> component = (Map<String, Object>) item;
            String name = String.valueOf(component.get("name"));
            String latest = mReleases.get(call.groups[1] + "/" + name.substring(name.lastIndexOf('_') + 1));
            String reported = String.valueOf(component.get("version"));
            if (latest != null && !reported.endsWith("-" + latest)) {
                String kind = name.substring(name.lastIndexOf('_') + 1);
                modules.add(PaymentServer.map("name", name, "version", latest, "estimatedDuration", 60,
                        "urls", java.util.Arrays.asList(mDownloadUrl + kind + "-" + latest + ".bin")));
            }
        }
        mServer.mLog.add(call.merchant.email + " asked for reader updates of " + call.groups[1] + ": " + modules.size() + " modules");
        return PaymentServer.map("modules", modules, "isupdaterequired", !modules.isEmpty());
    }

    /**
     * Takes the reader's certificates and initial KSN, and answers the keys to load into it: a
     * terminal master key encrypted under the reader's public key, the host's certificate and the
     * initial KSNs of its card data and PIN keys.
     */
    private Object initializeReader(PaymentServer.Call call) throws PaymentServer.Refusal {
        PublicKey readerKey;
        try {
            String pem = call.str("signedTerminalCert").replaceAll("-----[A-Z ]+-----|\\s", "");
            readerKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pem)));
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            throw new PaymentServer.Refusal(400, "580060", "The reader's terminal certificate can't be read.");
        }
        String initialKsn = call.str("init_KSN");
        if (!initialKsn.matches("[0-9A-Fa-f]{20}") || call.str("signedKeyLoadingCert").isEmpty()) {
            throw new PaymentServer.Refusal(400, "580061", "The reader's initial KSN or key loading certificate is missing.");
        }
        byte[] masterKey = new byte[16];
        mRandom.nextBytes(masterKey);
        byte[] encryptedMasterKey;
        try {
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, readerKey);
            encryptedMasterKey = rsa.doFinal(masterKey);
        } catch (GeneralSecurityException e) {
            throw new PaymentServer.Refusal(400, "580060", "The reader's key can't be used: " + e.getMessage());
        }
        Base64.Encoder base64 = Base64.getEncoder();
        byte[] hsm = new byte[64];
        mRandom.nextBytes(hsm);
        String prefix = initialKsn.substring(0, 14).toUpperCase();
        mServer.mLog.add(call.merchant.email + " loaded keys into reader " + initialKsn);
        return PaymentServer.map(
                "encryptedTmk", file(base64.encodeToString(encryptedMasterKey), "tmk.bin"),
                "tmkSignature", file(base64.encodeToString(sha256(encryptedMasterKey)), "tmk.sig"),
                "encryptedIdek", file(base64.encodeToString(sha256(masterKey)), "idek.enc"),
                "signedHsmPub", file(base64.encodeToString(hsm), "hsm.crt"),
                "sredInitKSN", file(prefix + "000000", "sred-iksn.txt"),
                "pinInitKSN", file(prefix + "100000", "pin-iksn.txt"),
                "encryptedIpek", file(base64.encodeToString(sha256(hsm)), "ipek.enc"));
    }

    private static Map<String, Object> file(String content, String name) {
        return PaymentServer.map("content", content, "filename", name);
    }

    private static byte[] sha256(byte[] data) {
        try {
            return java.security.MessageDigest.getInstance("SHA-256").digest(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
