// A small stand-in for the card reader simulator that the SDK's SimulatorNetworkService talks to
// (https://test-reader.example/simulator), written from that class. Each POST carries the frames
// of one command (or none, for an event path) and gets back the reader's reply frames. Paths:
// /simulator?CardNumber=<card> for commands, /simulator/CardInserted, /CardRemoved, /PinEntered,
// /FallbackSwipe and /SelectApplication for card holder actions. A CardNumber names the card.
package readersim;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ReaderSimulator {
    public static final String DIR = "stubs/readersim/";
    public static final String KEYSTORE_FILE = DIR + "readersim.p12";
    public static final String KEYSTORE_PASSWORD = "readersim";
    /** The address that test-reader.example is mapped to. */
    public static final String ADDRESS = "127.0.0.2";

    private final Reader mReader;
    private HttpsServer mServer;

    public ReaderSimulator(Reader reader) {
        mReader = reader;
    }

    public Reader reader() {
        return mReader;
    }

    /** Serves HTTPS on ADDRESS with the key of the PKCS12 file. Returns the port. */
    public int start(int port, File keyStoreFile, String password) throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStoreFile)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(ADDRESS), port), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(ssl));
        mServer.createContext("/simulator", this::handle);
        mServer.start();
        return mServer.getAddress().getPort();
    }

    public void stop() {
        if (mServer != null) {
            mServer.stop(0);
            mServer = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        Card card = Card.forName(parameter(exchange.getRequestURI().getRawQuery(), "CardNumber"));
        String path = exchange.getRequestURI().getPath();
        byte[] answer;
        int status = 200;
        if (card != null && !path.endsWith("/FallbackSwipe")) {
            mReader.present(card);
        }
        switch (path) {
            case "/simulator":
                answer = mReader.receive(body);
                break;
            case "/simulator/CardInserted":
                answer = mReader.insertCard(card);
                break;
            case "/simulator/CardRemoved":
                answer = mReader.removeCard();
                break;
            case "/simulator/PinEntered":
                answer = mReader.enterPin();
                break;
            case "/simulator/FallbackSwipe":
                answer = mReader.swipe(card);
                break;
            case "/simulator/SelectApplication":
                answer = mReader.selectApplication(0);
                break;
            default:
                answer = new byte[0];
                status = 404;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer);
        }
    }

    private static String parameter(String query, String name) throws IOException {
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }

    /**
     * Arguments: [https=PORT] [model=NAME] [serial=NUMBER] [keystore=FILE] [password=PW], paths
     * relative to the project folder. Serves until stopped.
     */
    public static void main(String[] args) throws Exception {
        java.util.Map<String, String> options = new java.util.HashMap<>();
        options.put("https", "443");
        options.put("model", "SIM1");
        options.put("serial", "00000001");
        options.put("keystore", KEYSTORE_FILE);
        options.put("password", KEYSTORE_PASSWORD);
        for (String arg : args) {
            String[] pair = arg.split("=", 2);
            options.put(pair[0], pair.length > 1 ? pair[1] : "");
        }
        ReaderSimulator simulator = new ReaderSimulator(new Reader(options.get("model"), options.get("serial"), true));
        int port = simulator.start(Integer.parseInt(options.get("https")), new File(options.get("keystore")),
                options.get("password"));
        System.out.println("reader simulator: https://" + ADDRESS + ":" + port + "/simulator");
    }
}
