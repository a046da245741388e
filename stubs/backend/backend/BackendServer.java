/*
 * Stand-in for the vendor's backend at Constant.HTTP_SERVER_URL (https://app.service.example): the three
 * /api/ paths that LoginService calls, with the users of users.tsv beside it (username, password, user_id,
 * name, type, nick name, head photo, phone, gender; tab-separated). JDK only, on plain sockets (the JDK's
 * HttpServer would send Set-cookie, which the JDK's HttpURLConnection does not find as Set-Cookie). It listens
 * with TLS on 127.0.0.1:443, its key in target/backend.p12 (made by the build, which the tests trust); the JVM
 * maps the host name there with -Djdk.net.hosts.file=stubs/backend/hosts.
 * Alone, from the project's root after a build: java stubs/backend/backend/BackendServer.java
 */
package backend;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer implements Runnable {
    private static final int PORT = 443;
    private static final char[] KEY_PASSWORD = "backend".toCharArray();
    // columns of users.tsv
    private static final int PASSWORD = 1, USER_ID = 2, NAME = 3, TYPE = 4, NICK_NAME = 5, HEADPHOTO = 6, PHONE = 7, GENDER = 8;

    private final Map<String, String[]> users = new HashMap<>();
    private final Map<String, String[]> thirdPartUsers = new HashMap<>();
    private final Map<String, String[]> tickets = new HashMap<>();
    private final ServerSocket serverSocket;

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in on https://127.0.0.1:" + PORT);
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        new Thread(backend, "backend").start();
        return backend;
    }

    private BackendServer() throws IOException {
        for (String line : Files.readAllLines(Paths.get("stubs/backend/users.tsv"), StandardCharsets.UTF_8)) {
            String[] user = line.split("\t");
            users.put(user[0], user);
        }
        try (InputStream in = Files.newInputStream(Paths.get("target/backend.p12"))) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, KEY_PASSWORD);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, KEY_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(keys.getKeyManagers(), null, null);
            serverSocket = tls.getServerSocketFactory().createServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                serve(socket);
            } catch (IOException e) {
                // closed, or a broken request
            }
        }
    }

    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        URI uri = URI.create(readLine(in).split(" ")[1]);
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            String[] header = line.split(":", 2);
            headers.put(header[0].trim().toLowerCase(Locale.ROOT), header[1].trim());
        }
        byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
        new DataInputStream(in).readFully(body);
        Map<String, String> params = parse(uri.getRawQuery(), "&");
        params.putAll(parse(new String(body, StandardCharsets.UTF_8), "&"));
        StringBuilder cookie = new StringBuilder();
        String reply;
        switch (uri.getPath()) {
            case "/api/json_login/":
                reply = login(params, cookie);
                break;
            case "/api/userinfo/":
                String[] user = tickets.get(String.valueOf(parse(headers.get("cookie"), ";").get("ticket")));
                reply = user == null ? "{\"code\":1,\"msg\":\"未登录\"}"
                        : "{\"code\":0,\"data\":{\"name\":" + quote(user[NAME]) + ",\"nick_name\":" + quote(user[NICK_NAME])
                        + ",\"headphoto\":" + quote(user[HEADPHOTO]) + ",\"phone\":" + quote(user[PHONE]) + ",\"gender\":" + user[GENDER] + "}}";
                break;
            case "/api/thirdpart_login/":
                String key = params.get("plat_form") + "/" + params.get("openid");
                if (params.get("openid") == null) {
                    reply = "{\"code\":1,\"msg\":\"缺少openid\"}";
                } else {
                    String nickName = params.get("nick_name");
                    String[] thirdPartUser = {key, null, String.valueOf(thirdPartUsers.size() + 1000), nickName, "0", nickName,
                            params.get("headphoto_url"), "", "1".equals(params.get("gender")) ? "1" : "0"};
                    thirdPartUsers.putIfAbsent(key, thirdPartUser);
                    reply = "{\"code\":0}";
                    cookie.append(newTicket(thirdPartUsers.get(key)));
                }
                break;
            default:
                reply = null;
        }
        byte[] content = reply == null ? new byte[0] : reply.getBytes(StandardCharsets.UTF_8);
        String head = (reply == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK") + "\r\nConnection: close\r\n"
                + "Content-Type: application/json; charset=utf-8\r\nContent-Length: " + content.length + "\r\n"
                + (cookie.length() > 0 ? "Set-Cookie: ticket=" + cookie + "; Path=/\r\n" : "") + "\r\n";
        OutputStream out = socket.getOutputStream();
        out.write(head.getBytes(StandardCharsets.UTF_8));
        out.write(content);
        out.flush();
    }

    private String login(Map<String, String> params, StringBuilder cookie) {
        String username = params.get("username");
        String password = params.get("password");
        String[] user = users.get(String.valueOf(username));
        if (user == null || !user[PASSWORD].equals(password)) {
            return "{\"code\":1,\"msg\":\"用户名或密码错误\"}";
        }
        String today = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(System.currentTimeMillis());
        if (!md5(username + password + today).equals(params.get("certificate"))) {
            return "{\"code\":2,\"msg\":\"证书无效\"}";
        }
        cookie.append(newTicket(user));
        return "{\"code\":0,\"user\":{\"user_id\":" + user[USER_ID] + ",\"name\":" + quote(user[NAME]) + ",\"type\":" + user[TYPE]
                + "},\"configuration\":{\"server_ip\":\"127.0.0.1\",\"server_port\":" + PORT + "}}";
    }

    private String newTicket(String[] user) {
        String ticket = UUID.randomUUID().toString().replace("-", "");
        tickets.put(ticket, user);
        return ticket;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            line.append((char) c);
        }
        return line.toString().trim();
    }

    private static Map<String, String> parse(String pairs, String separator) throws IOException {
        Map<String, String> result = new HashMap<>();
        if (pairs != null) {
            for (String pair : pairs.split(separator)) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2) {
                    result.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
        }
        return result;
    }

    private static String quote(String s) {
        return s == null ? "null" : "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
