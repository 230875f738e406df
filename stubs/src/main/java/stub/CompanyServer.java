/*
 * Stand-in for the company server, which can't be had here. It runs on this machine and serves
 * the three URLs of res/lang.properties:
 *   /reg  registration: answers header id_phone with a new number each time;
 *   /prc  processing: msg_length messages msg0.., each "<company id> <phone id> <Base64>"; each
 *         is checked (MD5 of the ciphertext), decrypted (RC4, the company password) and printed;
 *         200 when all passed, 400 otherwise;
 *   /tpl  templates: the pictures (<name>.png with <name>.properties) and business cards
 *         (<name>.txt) of a folder, in the format the suite's TemplateDownloader reads.
 * Start: java -cp stubs/target/classes stub.CompanyServer --password P [--port 8765] [--templates stubs/templates]
 */
package stub;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class CompanyServer {
    /** What the server printed, in order. */
    public final List<String> printed = Collections.synchronizedList(new ArrayList<String>());
    private final String password;
    private final File templates;
    private final AtomicInteger phones = new AtomicInteger();
    private final HttpServer server;

    public CompanyServer(int port, String password, File templates) throws IOException {
        this.password = password;
        this.templates = templates;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/reg", this::register);
        server.createContext("/prc", this::process);
        server.createContext("/tpl", this::templates);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            options.put(args[i], args[i + 1]);
        }
        if (!options.containsKey("--password")) {
            System.err.println("usage: CompanyServer --password P [--port 8765] [--templates stubs/templates]");
            System.exit(2);
        }
        int port = Integer.parseInt(options.getOrDefault("--port", "8765"));
        new CompanyServer(port, options.get("--password"), new File(options.getOrDefault("--templates", "stubs/templates")));
        System.out.println("company server on port " + port);
    }

    public void stop() {
        server.stop(0);
    }

    private void print(String line) {
        printed.add(line);
        System.out.println(line);
    }

    private void register(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        int phone = phones.incrementAndGet();
        print("REG company=" + form.get("id_cmp") + " phone=" + phone + " screen=" + form.get("screen_width") + "x"
                + form.get("screen_height") + " platform=" + form.get("platform"));
        exchange.getResponseHeaders().add("id_phone", String.valueOf(phone));
        answer(exchange, 200, new byte[0]);
    }

    private void process(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        int status = 200;
        try {
            int count = Integer.parseInt(form.get("msg_length"));
            for (int i = 0; i < count; i++) {
                print(decode(form.get("msg" + i), password));
            }
        } catch (RuntimeException | GeneralSecurityException e) {
            print("REJECTED " + e);
            status = 400;
        }
        answer(exchange, status, new byte[0]);
    }

    /**
     * One message "<company id> <phone id> <Base64>" as the server prints it: the checksum is
     * checked, the text decrypted with the password and its fields read.
     */
    public static String decode(String message, String password) throws GeneralSecurityException {
        String[] parts = message.trim().split(" ");
        byte[] data = Base64.getDecoder().decode(parts[2]);
        int length = data.length - 16;
        byte[] digest = MessageDigest.getInstance("MD5").digest(Arrays.copyOf(data, length));
        if (!Arrays.equals(digest, Arrays.copyOfRange(data, length, data.length))) {
            throw new IllegalArgumentException("checksum of message from phone " + parts[1]);
        }
        Cipher rc4 = Cipher.getInstance("ARCFOUR");
        rc4.init(Cipher.DECRYPT_MODE, new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "ARCFOUR"));
        ByteBuffer plain = ByteBuffer.wrap(rc4.doFinal(data, 0, length));

        plain.getChar(); // version
        int group = plain.getInt();
        int item = plain.getInt();
        int category = plain.getInt();
        String value = text(plain, plain.get() & 0xff);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(new Date(plain.getLong()));
        String comment = text(plain, plain.get() & 0xff);
        return "MSG company=" + parts[0] + " phone=" + parts[1] + " group=" + group + " item=" + item
                + " category=" + category + " value=" + value + " date=" + date + " comment=" + comment;
    }

    private static String text(ByteBuffer buffer, int length) {
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private void templates(HttpExchange exchange) throws IOException {
        Map<String, String> form = readForm(exchange);
        print("TPL company=" + form.get("id_cmp") + " phone=" + form.get("id_phone"));
        File[] pictures = listFiles("pictures", ".png");
        File[] cards = listFiles("cards", ".txt");

        ByteArrayOutputStream body = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(body);
        out.writeInt(pictures.length);
        for (File picture : pictures) {
            writeEntry(out, picture, pictureData(picture));
        }
        out.writeInt(cards.length);
        for (File card : cards) {
            writeEntry(out, card, Files.readAllBytes(card.toPath()));
        }
        answer(exchange, 200, body.toByteArray());
    }

    /**
     * The frame delay, the background colour and the frame size from the picture's properties,
     * then the PNG.
     */
    private static byte[] pictureData(File picture) throws IOException {
        Properties frames = new Properties();
        try (FileInputStream in = new FileInputStream(picture.getPath().replaceAll("\\.png$", ".properties"))) {
            frames.load(in);
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(data);
        out.writeLong(Long.parseLong(frames.getProperty("delay")));
        out.writeByte(Integer.parseInt(frames.getProperty("red")));
        out.writeByte(Integer.parseInt(frames.getProperty("green")));
        out.writeByte(Integer.parseInt(frames.getProperty("blue")));
        out.writeShort(Integer.parseInt(frames.getProperty("frameWidth")));
        out.writeShort(Integer.parseInt(frames.getProperty("frameHeight")));
        out.write(Files.readAllBytes(picture.toPath()));
        return data.toByteArray();
    }

    private File[] listFiles(String folder, String suffix) {
        File[] files = new File(templates, folder).listFiles((dir, name) -> name.endsWith(suffix));
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    private static void writeEntry(DataOutputStream out, File file, byte[] data) throws IOException {
        out.writeUTF(file.getName().substring(0, file.getName().lastIndexOf('.')));
        out.writeInt(data.length);
        out.write(data);
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            int split = pair.indexOf('=');
            if (split > 0) {
                form.put(URLDecoder.decode(pair.substring(0, split), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(split + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
