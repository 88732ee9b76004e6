// Stand-in for the mToken OTP server (https://otp.example, out of reach for tests): activation and PIN change over HTTPS on localhost.
package otpserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import crypto.CryptoUtils;
import java.io.*;
import java.nio.file.*;
import java.security.*;
import java.util.*;
import javax.net.ssl.*;
import okhttp3.mockwebserver.*;
import okhttp3.tls.*;

public final class OtpServer {
    private final MockWebServer server = new MockWebServer();
    private final SecureRandom random = new SecureRandom();
    private final Set<String> unusedCodeHashes = new HashSet<>();
    private final Map<String, Token> tokens = new HashMap<>();

    private record Token(String pinHash, String applicationIdHash, String androidIdHash, String deviceName, int lastCounter) {}

    public static OtpServer start() {
        OtpServer s = new OtpServer();
        s.server.useHttps(new HandshakeCertificates.Builder().heldCertificate(certificate()).build().sslSocketFactory(), false);
        s.server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) { return s.answer(request); }
        });
        unchecked(s.server::start);
        System.setProperty("mtoken.server", s.url());
        return s;
    }

    public String url() { return "https://localhost:" + server.getPort(); }
    public void shutdown() { unchecked(server::shutdown); }

    /** One certificate per JVM, kept as PEM in a system property so that every class loader shares it. */
    private static synchronized HeldCertificate certificate() {
        if (System.getProperty("otpserver.pem") == null) {
            HeldCertificate held = new HeldCertificate.Builder().addSubjectAlternativeName("localhost").build();
            System.setProperty("otpserver.pem", held.certificatePem() + held.privateKeyPkcs8Pem());
        }
        return HeldCertificate.decode(System.getProperty("otpserver.pem"));
    }

    /** Makes this process trust the server: javax.net.ssl trust store (read by OkHttp), default SSLContext, HttpsURLConnection. */
    public void trust() {
        unchecked(() -> {
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(null, null);
            store.setCertificateEntry("otpserver", certificate().certificate());
            Path file = Files.createTempFile("otpserver-trust", ".p12");
            file.toFile().deleteOnExit();
            try (OutputStream out = Files.newOutputStream(file)) {
                store.store(out, "otpserver".toCharArray());
            }
            System.setProperty("javax.net.ssl.trustStore", file.toString());
            System.setProperty("javax.net.ssl.trustStorePassword", "otpserver");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            // the preferred providers: under Robolectric that is Conscrypt, next to which the JDK's own TLS cannot start
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, trust.getTrustManagers(), null);
            SSLContext.setDefault(context);
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        });
    }

    /** A new 8-digit activation code (the real server hands them out out of band). */
    public synchronized String issueActivationCode() {
        String code;
        do code = String.format("%08d", random.nextInt(100_000_000)); while (!unusedCodeHashes.add(CryptoUtils.hash(code)));
        return code;
    }

    public synchronized int lastCounter(String serial) {
        if (!tokens.containsKey(serial)) throw new IllegalArgumentException("no token " + serial);
        return tokens.get(serial).lastCounter();
    }

    /** Whether the OTP is valid now, without using it up. */
    public synchronized boolean acceptsCode(String serial, String otp) {
        return tokens.containsKey(serial) && counterOf(tokens.get(serial), otp) > 0;
    }

    private synchronized MockResponse answer(RecordedRequest request) {
        List<String> p = request.getRequestUrl() == null ? List.of() : request.getRequestUrl().pathSegments();
        if (!"GET".equals(request.getMethod()) || p.size() != 7 || !p.get(0).equals("mtoken")) return new MockResponse().setResponseCode(404);
        if (p.get(1).equals("activate")) {
            if (!unusedCodeHashes.remove(p.get(2))) return json("{\"activated\": false}");
            String serial;
            do serial = String.format("MT%08d", random.nextInt(100_000_000)); while (tokens.containsKey(serial));
            tokens.put(serial, new Token(p.get(3), p.get(4), p.get(5), deviceName(p.get(6)), 0));
            return json("{\"activated\": true, \"serial_number\": \"" + serial + "\"}");
        }
        if (!p.get(1).equals("change_pin")) return new MockResponse().setResponseCode(404);
        Token t = tokens.get(p.get(2));
        int counter = t == null ? -1 : counterOf(t, p.get(3));
        if (counter < 0) return json("{\"pin_change\": false}");
        tokens.put(p.get(2), new Token(p.get(4), p.get(5), p.get(6), t.deviceName(), counter));
        return json("{\"pin_change\": true}");
    }

    /** The counter c, last < c <= last + 10, whose code is otp; -1 if none. */
    private static int counterOf(Token t, String otp) {
        byte[] key = CryptoUtils.hash(t.pinHash() + t.applicationIdHash() + t.androidIdHash()).getBytes(UTF_8);
        for (int c = t.lastCounter() + 1; c <= t.lastCounter() + 10; c++) if (CryptoUtils.generateOtp(key, c).equals(otp)) return c;
        return -1;
    }

    /** The phone model from standard or URL-safe Base64 (maybe with Android's line breaks); null if undecodable. */
    private static String deviceName(String base64) {
        try { return new String(Base64.getUrlDecoder().decode(base64.replaceAll("\\s", "").replace('+', '-').replace('/', '_')), UTF_8); }
        catch (IllegalArgumentException undecodable) { return null; }
    }

    private interface Step { void run() throws Exception; }
    private static void unchecked(Step step) {
        try { step.run(); } catch (Exception e) { throw new IllegalStateException(e); }
    }

    private static MockResponse json(String body) { return new MockResponse().setHeader("Content-Type", "application/json").setBody(body); }
}
