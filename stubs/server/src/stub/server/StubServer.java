// Stand-in for the app's own backend server (api.example, service.example, backend.example, app.example,
// api.voiceapp.example, survey.example, media.example), which cannot be had. It listens on 127.0.0.1:80 (HTTP) and
// :443 (HTTPS); the hosts file beside src/ maps those names to 127.0.0.1 (-Djdk.net.hosts.file) and the key store it
// makes with keytool at the first start is the clients' trust store (-Djavax.net.ssl.trustStore). This class is the
// transport: start, TLS, reading requests; Backend holds the state and the endpoints.
package stub.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    private static final char[] PASSWORD = "changeit".toCharArray();
    private static Backend backend;

    /** Starts the stand-in once per JVM; later calls return at once. */
    public static synchronized void ensureStarted() {
        if (backend != null || System.getProperty("stub.server.started") != null) {
            return;
        }
        try {
            File hosts = new File(System.getProperty("jdk.net.hosts.file", "stubs/server/hosts"));
            if (System.getProperty("javax.net.ssl.trustStore") == null) {
                System.setProperty("javax.net.ssl.trustStore", new File("target/stub-server.jks").getAbsolutePath());
                System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            }
            File store = new File(System.getProperty("javax.net.ssl.trustStore"));
            if (!store.exists() || store.lastModified() < hosts.lastModified()) {
                makeKeyStore(store, hosts);
            }
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(store)) {
                keys.load(in, PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            Backend b = new Backend();
            InetAddress local = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
            HttpServer http = HttpServer.create(new InetSocketAddress(local, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(local, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            http.createContext("/", ex -> handle(b, ex));
            https.createContext("/", ex -> handle(b, ex));
            http.start();
            https.start();
            backend = b;
            System.setProperty("stub.server.started", "true");
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** The verification code the stand-in last "sent by SMS" to a phone number (null if none). */
    public static String verificationCode(String phone) {
        synchronized (backend) {
            return backend.codes.get(phone);
        }
    }

    public static void main(String[] args) {
        ensureStarted();
        System.out.println("backend stand-in listening on 127.0.0.1:80 and :443");
    }

    /** A self-signed key pair whose certificate names every host of the hosts file. */
    private static void makeKeyStore(File store, File hosts) throws Exception {
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String line : Files.readAllLines(hosts.toPath())) {
            String[] f = line.replaceAll("#.*", "").trim().split("\\s+");
            for (int i = 1; i < f.length; i++) {
                san.append(",dns:").append(f[i]);
            }
        }
        store.getAbsoluteFile().getParentFile().mkdirs();
        store.delete();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", store.getAbsolutePath(), "-storetype", "PKCS12", "-storepass", new String(PASSWORD),
                "-alias", "stub-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                "-dname", "CN=api.example", "-ext", san.toString()).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("keytool failed");
        }
    }

    private static void handle(Backend b, HttpExchange ex) {
        try {
            Req r = new Req();
            r.method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            int second = path.indexOf('/', 1);
            r.path = second < 0 ? "" : path.substring(second + 1);
            r.auth = ex.getRequestHeaders().getFirst("Authorization");
            String query = ex.getRequestURI().getRawQuery();
            if (query != null) {
                for (String pair : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        r.query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                    }
                }
            }
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("multipart/")) {
                r.parts = parts(body, type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", ""));
            } else if (body.length > 0 && new String(body, StandardCharsets.UTF_8).trim().startsWith("{")) {
                r.json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
            }
            Res res;
            synchronized (b) {
                res = b.serve(r);
            }
            ex.getResponseHeaders().set("Content-Type", res.type);
            ex.sendResponseHeaders(res.status, res.body.length == 0 ? -1 : res.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(res.body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            ex.close();
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body, in order. */
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> list = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            int next = text.indexOf("\r\n" + delimiter, start);
            if (next < 0 || text.startsWith("--", start)) {
                break;
            }
            int headEnd = text.indexOf("\r\n\r\n", start);
            String head = text.substring(start, headEnd);
            Part part = new Part();
            part.name = attribute(head, "name");
            part.filename = attribute(head, "filename");
            part.bytes = text.substring(headEnd + 4, next).getBytes(StandardCharsets.ISO_8859_1);
            list.add(part);
            at = next + 2;
        }
        return list;
    }

    private static String attribute(String head, String name) {
        int i = head.indexOf("; " + name + "=\"");
        if (i < 0) {
            return null;
        }
        int from = i + name.length() + 4;
        return new String(head.substring(from, head.indexOf('"', from)).getBytes(StandardCharsets.ISO_8859_1),
                StandardCharsets.UTF_8);
    }

    /** One request: the path without its first segment, its query, JSON body or multipart parts. */
    static final class Req {
        String method;
        String path;
        String auth;
        String arg;
        final Map<String, String> query = new HashMap<>();
        JsonObject json;
        List<Part> parts = new ArrayList<>();
        Backend.User me;

        /** A parameter from the JSON body or else the query string (null if absent). */
        String p(String key) {
            if (json != null && json.has(key) && !json.get(key).isJsonNull()) {
                return json.get(key).isJsonPrimitive() ? json.get(key).getAsString() : json.get(key).toString();
            }
            return query.get(key);
        }

        int i(String key, int otherwise) {
            String v = p(key);
            return v == null || v.isEmpty() ? otherwise : Integer.parseInt(v);
        }
    }

    static final class Part {
        String name;
        String filename;
        byte[] bytes;
    }

    static final class Res {
        final int status;
        final String type;
        final byte[] body;

        Res(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }
}
