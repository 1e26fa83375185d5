/*
 * Stand-in for the app's own server (the real one relays packets to other devices and is not
 * here). On one TLS port of this machine, with the certificate the app bundles
 * (res/raw/attend_it_prov, whose key is server.p12 beside this file), it serves the HTTPS endpoint
 * that registration packets are posted to and the web socket that carries the other packets.
 * A registration1 packet is answered with the registration text it makes from the number and
 * school it carries, registration4 with the text it holds for the sender's registration id, and
 * any other packet with an empty array. Socket packets are logged.
 */
package appserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppServer implements Closeable {
    private static final char[] PASSWORD = "changeit".toCharArray();
    /** The text packets that arrived over the web socket, in order. */
    public final List<String> socketPackets = new CopyOnWriteArrayList<>();
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    private final SSLServerSocket server;

    /** Listens on the loopback port given, or a free one for 0. */
    public AppServer(int port) throws IOException, GeneralSecurityException {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/appserver/server.p12")) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);
        server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread(this::accept, "app-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The value for the app's attendit.server setting. */
    public String url() {
        return "https://localhost:" + server.getLocalPort() + "/api/connectit";
    }

    @Override
    public void close() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Thread connection = new Thread(() -> serve(socket), "app-server-connection");
                connection.setDaemon(true);
                connection.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket open = socket) {
            InputStream in = new BufferedInputStream(open.getInputStream());
            OutputStream out = open.getOutputStream();
            readLine(in);
            Map<String, String> headers = new HashMap<>();
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
            }
            if ("websocket".equalsIgnoreCase(headers.get("upgrade"))) {
                webSocket(headers.get("sec-websocket-key"), in, out);
                return;
            }
            String packet = new String(in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0"))),
                    StandardCharsets.UTF_8);
            System.out.println("AppServer POST " + packet);
            byte[] reply = reply(new JSONObject(packet)).toString().getBytes(StandardCharsets.UTF_8);
            out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json\r\nContent-Length: " + reply.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(reply);
            out.flush();
        } catch (IOException | JSONException | GeneralSecurityException | RuntimeException e) {
            System.out.println("AppServer connection: " + e);
        }
    }

    /**
     * The registration text is a 40-digit registration id (its first two digits, 11, name the
     * student role), the display name, "_", then the school and the designation after "| ".
     */
    protected JSONArray reply(JSONObject packet) throws JSONException {
        JSONArray answer = new JSONArray();
        String receiver = packet.optString("receiver");
        if (receiver.equals("registration1")) {
            String value = packet.getString("value");
            String number = value.substring(0, Math.min(10, value.length()));
            String school = value.substring(number.length());
            String id = String.format("%-40s", "11" + number).replace(' ', '0');
            String text = id + "+92" + number + "_" + school + "| Student";
            registrations.put(id, text);
            answer.put(new JSONObject().put("receiver", "registration1").put("value", text)
                    .put("str", school.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "") + ".example"));
        } else if (receiver.equals("registration4") && registrations.containsKey(packet.optString("sender"))) {
            answer.put(new JSONObject().put("receiver", "registration4")
                    .put("value", registrations.get(packet.optString("sender"))));
        }
        return answer;
    }

    /** Answers the upgrade, then reads frames until the client closes (client frames are masked). */
    private void webSocket(String key, InputStream in, OutputStream out) throws IOException, GeneralSecurityException {
        String accept = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1")
                .digest((key + "258EAFA5-E914-47DA-95CA-C5AB0DC85B11").getBytes(StandardCharsets.UTF_8)));
        out.write(("HTTP/1.1 101 Switching Protocols\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Accept: " + accept + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        DataInputStream frames = new DataInputStream(in);
        while (true) {
            int first = frames.readUnsignedByte();
            long length = frames.readUnsignedByte() & 0x7f;
            if (length == 126) {
                length = frames.readUnsignedShort();
            } else if (length == 127) {
                length = frames.readLong();
            }
            byte[] mask = frames.readNBytes(4);
            byte[] payload = frames.readNBytes((int) length);
            for (int i = 0; i < payload.length; i++) {
                payload[i] ^= mask[i % 4];
            }
            int opcode = first & 0x0f;
            if (opcode == 1) {
                String packet = new String(payload, StandardCharsets.UTF_8);
                socketPackets.add(packet);
                System.out.println("AppServer socket " + packet);
            } else if (opcode == 8 || opcode == 9) {
                out.write(opcode == 8 ? 0x88 : 0x8A);
                out.write(opcode == 8 ? 0 : payload.length);
                out.write(opcode == 8 ? new byte[0] : payload);
                out.flush();
                if (opcode == 8) {
                    return;
                }
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new IOException("connection closed");
            }
            if (b != '\r') {
                line.write(b);
            }
        }
        return line.toString(StandardCharsets.UTF_8);
    }
}
