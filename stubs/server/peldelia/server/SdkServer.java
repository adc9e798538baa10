package peldelia.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Stand-in for the SDK's account and payment server (https://api.sdk-host.example/v2.0/...) and
 * for the game's hot-update server (http://update.sandbox.example/currentversion/...). A run
 * reaches it as the HTTP proxy (http.proxyHost 127.0.0.1, http.proxyPort = port()) and as the
 * HTTPS proxy (https.proxyHost 127.0.0.1, https.proxyPort = tunnelPort()), whose tunnels end at
 * its TLS side with the certificate of sdk-host.p12; it answers by the request's path. Accounts,
 * tokens, codes, orders and notices live in memory; stop() forgets them. E-mailed codes are
 * printed, as a mail would arrive.
 */
public class SdkServer {
    /** PKCS#8 private half of the key whose public half is gamePublicKey in gameluneinit.properties. */
    private static final String PRIVATE_KEY =
            "MIIEvwIBADANBgkqhkiG9w0BAQEFAASCBKkwggSlAgEAAoIBAQDD5nUdXVR/cTsC"
            + "qMOSElaaZzgsKyoQALgYfGm6U1/230sH2A3lXx7l2HMX+Vh/eFK6mUHa6ZFyoUeB"
            + "MJZrxOHEMgc6KuPb+xarBXf9AI8q3RX2Ozm6Zzby/gPKsyShhM2mgf7SZxvelE/s"
            + "urSjApXvYdw2GOiW3kBvHEGrHh9+EdHV7nfpDqdqsSUZL8PvRdIIUbqiXzOi611t"
            + "Cpmc2J/krxXJy6HCiTyDrwLuscKbhjPA0RAmaiz50k9KBNlAyZng6g5kS+9HunEl"
            + "zNt9aKKTENEuS4jKao7gPl40RtuI7CTbSdxa/LkrrjBAXBEukJ8sCdrZfkB00Z32"
            + "MyQ0pGPnLfLGKFIVtfDGTx9K3nEya0UojCV/kSCfgSyyBLL03wAbVr48CeK0zjdM"
            + "04urI80a+TGFYHt2+UvL8ue849Hk8ZsYVvgz3T3msUQQo/rvJeKpFjFqit4qUvaU"
            + "ecriA58985GjBKr21wmgg6pPsSP05TZg4rGCqMtX5L75xFzWx9/iDTzwLczNTj75"
            + "OK7fNtF1M0KJTXzOTYEEwNx/6di19GW7cuG+VzcX1/RJGDJ6nqPadsuocBeMIkdE"
            + "o6O+MsNiljgeLLMDdKoO+mimzTCogBoOh+Iw6XYKq/J+hO1wlRFIpa9fA01e6/tM"
            + "5UltfQFy8LcTgcWTHFCADI5p/1Dk49bKXxX+m6NOrHIGbSZifZ2/AfipWvqJO/mM"
            + "G/hYA9RNI7gY/R+cWjy5UhOYHTDmG8EwmxPvFVmFXHniPF078kulrGK1NF/0tRDD"
            + "jvkDe50RH3pZKbvxj1rS6ID2FLiXoW+ojfbL4CBpuVfe3LCYtdJFAuRLRT1t+GQI"
            + "xcfQ1EErOwviBhLRPuoV1a0IDZVZvJNSa6/tu0CCJH6XTMrWiiQVbTTHyxbyghJP"
            + "bXMwOd64LDJDfxWVesZdYmHOs6fOrOAcpGkhxZq0Rzh6OxYiNTaPE5FeIPVbHQIh"
            + "BtVECYuQNiMHnscbCkMZx/g/hLuTtTRArMjNMgHWZXEk3tG2lg/d8tzICkEh6Rvi"
            + "Gks14z1VIHDJnLSLc7FqdiJi6v39OmOSPt9UONt04UE7DLXUZdxtXAzprxR6wGbr"
            + "/CqjIorQSy5OdRYTFR/I5+/f19RpOzqzIJf7vXE6klpcGmSaitFIPtoXxlsfdskT"
            + "+HKoxFQ0QDGvC1ij/+vDjSCVnbF7qD3RgMUhu4W9paxvEjANgDpx2NSLmPTNkCGX"
            + "7K1vol04QcISqSRx5iy6wRCO39zDE3OJEYDOQ1GZdAQ6uSnR9qd/ZYBe+8cq23QD"
            + "BwaRSGTEmhcPMn0X57iboIgw/ugl3Ay9QnrCBFtypHyAhWvcB6CCEhOR60+9pCGv"
            + "+1gNb3nnRmv2258jpouY6XDHeiKlni6BqDq5tVnPaTYSdWMGxRKnQ3hCQ2+cGCO0"
            + "/btX2yqXQrbIkSbX0jDlOZ3kdtHgI/U4diZQMOsY3+56YIjpuinhhtb7cyvyFrlx"
            + "Mt8+PQHOCP8k0k2UNl2EVluLk7E+zQjlEAwpdmAbnuWNK6yqT5mf46BkG+1WGRxV"
            + "FuM9p9Ah4ZZUjtUb3QuFa386ao==";
    private static final int ACCESS_EXPIRES = 7 * 24 * 3600;
    private static final int REFRESH_EXPIRES = 30 * 24 * 3600;
    private static final String API = "/v2.0/";
    private static final String UPDATE = "/currentversion/";

    private static final SecureRandom random = new SecureRandom();
    private static HttpServer server;
    private static HttpsServer secureServer;
    private static ServerSocket tunnel;
    private static final List<String> requests = new ArrayList<>();

    private static final Map<String, Account> accounts = new LinkedHashMap<>();
    private static final Map<String, Session> sessions = new HashMap<>();
    private static final Map<String, String> deviceAccounts = new HashMap<>();
    private static final Map<String, String> thirdAccounts = new HashMap<>();
    private static final Set<String> authCodes = new HashSet<>();
    private static final Map<String, String> authorizations = new HashMap<>();
    private static final Map<String, String> mailCodes = new HashMap<>();
    private static final Map<String, String> resetKeys = new HashMap<>();
    private static final Map<String, Order> orders = new LinkedHashMap<>();
    private static final Map<String, String> logs = new HashMap<>();
    private static final List<Map<String, Object>> notices = new ArrayList<>();
    private static String noticeVersion;
    private static int nextUid;
    private static int nextOrder;
    private static int payType;
    private static Path updateDir;
    private static String updateVersion;

    static {
        reset();
    }

    public static void main(String[] args) throws Exception {
        System.out.println("SDK and update server stand-in on 127.0.0.1:" + start()
                + ", HTTPS proxy on 127.0.0.1:" + tunnelPort());
    }

    /**
     * Starts on 127.0.0.1 with ephemeral ports and returns the HTTP one.
     */
    public static synchronized int start() throws IOException {
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        server = HttpServer.create(loopback, 0);
        server.createContext("/", SdkServer::handle);
        server.start();
        secureServer = HttpsServer.create(loopback, 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        secureServer.createContext("/", SdkServer::handle);
        secureServer.start();
        tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        ServerSocket socket = tunnel;
        int securePort = secureServer.getAddress().getPort();
        daemon(() -> tunnel(socket, securePort));
        return port();
    }

    public static synchronized int port() {
        return server.getAddress().getPort();
    }

    /** The port that answers CONNECT, as an HTTPS proxy does. */
    public static synchronized int tunnelPort() {
        return tunnel.getLocalPort();
    }

    /**
     * TLS with the stand-in's certificate (api.sdk-host.example, in sdk-host.p12), trusting only
     * that certificate: the server side of the TLS part, and what a run's client trusts.
     */
    public static SSLContext sslContext() {
        try (InputStream in = Files.newInputStream(Paths.get("stubs", "server", "sdk-host.p12"))) {
            char[] password = "peldelia".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Each request the server got, as "http " or "https " and the request's URI, oldest first. */
    public static synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * Stops the server and forgets all state and every switch.
     */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            secureServer.stop(0);
            secureServer = null;
            try {
                tunnel.close();
            } catch (IOException ignored) {
            }
            tunnel = null;
        }
        reset();
    }

    /**
     * The last code mailed to this e-mail address, or null.
     */
    public static synchronized String lastCode(String email) {
        return mailCodes.get(email);
    }

    /**
     * The logs this uid last uploaded with sendLog, as JSON text, or null.
     */
    public static synchronized String lastLogs(String uid) {
        return logs.get(uid);
    }

    /**
     * The notice list getnoticeslist answers; each notice is {title, time, img, url}.
     */
    public static synchronized void setNotices(String version, String[]... list) {
        noticeVersion = version;
        notices.clear();
        for (String[] notice : list) {
            notices.add(map("title", notice[0], "time", notice[1], "img", notice[2], "url", notice[3]));
        }
    }

    /**
     * What checkPayType answers: 0 Google pay at once, 1 a dialog with Google, 2 both options.
     */
    public static synchronized void setPayType(int type) {
        payType = type;
    }

    /**
     * The folder served under /currentversion/ (version.txt, md5manifest.json, game/...).
     */
    public static synchronized void setUpdateDir(Path dir) {
        updateDir = dir.toAbsolutePath().normalize();
    }

    /**
     * The version version.txt answers in place of the folder's file; null serves the file.
     */
    public static synchronized void setUpdateVersion(String version) {
        updateVersion = version;
    }

    /**
     * Registers a Normal account as register does, and returns its uid.
     */
    public static synchronized String addAccount(String user, String password, String email) {
        checkNameFree(user);
        return newAccount("Normal", user, password, email).uid;
    }

    /**
     * Creates an order of the account as createOrder does, and returns its orderId.
     */
    public static synchronized String addOrder(String uid, String itemId) {
        return newOrder(accounts.get(uid), itemId).orderId;
    }

    private static void reset() {
        accounts.clear();
        sessions.clear();
        deviceAccounts.clear();
        thirdAccounts.clear();
        authCodes.clear();
        authorizations.clear();
        mailCodes.clear();
        resetKeys.clear();
        orders.clear();
        logs.clear();
        requests.clear();
        nextUid = 10001;
        nextOrder = 1;
        payType = 0;
        setNotices("1",
                new String[]{"Welcome to the game", "1714564800", "", "http://api.sdk-host.example/notice/1"},
                new String[]{"Server maintenance on Friday", "1714737600", "", "http://api.sdk-host.example/notice/2"});
        setUpdateDir(Paths.get("stubs", "server", "update"));
        updateVersion = null;
    }

    private static synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        requests.add((exchange instanceof HttpsExchange ? "https " : "http ") + exchange.getRequestURI());
        if (path.startsWith(UPDATE)) {
            serveUpdate(exchange, path.substring(UPDATE.length()));
            return;
        }
        if (!path.startsWith(API)) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        Object data;
        int res = 0;
        String msg = "";
        try {
            Request request = new Request(exchange.getRequestURI().getRawQuery(), body);
            data = answer(path.substring(API.length()), request);
            if (data instanceof String) {
                send(exchange, 200, "text/html; charset=utf-8", (String) data);
                return;
            }
        } catch (ApiException e) {
            res = e.res;
            msg = e.getMessage();
            data = map();
        } catch (RuntimeException e) {
            e.printStackTrace();
            res = 1000;
            msg = "Bad request: " + e;
            data = map();
        }
        if (data == null) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", JSON.toJSONString(map("res", res, "msg", msg,
                "time", String.valueOf(System.currentTimeMillis() / 1000), "data", data)));
    }

    /**
     * The data of one call (a Map), a page (a String), or null for an unknown path.
     */
    private static Object answer(String name, Request request) {
        Map<String, Object> p = request.params;
        Account account;
        switch (name) {
            case "auth/getAuthCode":
                String authCode = newCode();
                authCodes.add(authCode);
                return map("authCode", authCode);
            case "login/bydevice":
                useAuthCode(p);
                String uid = deviceAccounts.get(text(p, "device"));
                if (uid == null) {
                    uid = newAccount("Guest", "", "", "").uid;
                    deviceAccounts.put(text(p, "device"), uid);
                }
                return login(accounts.get(uid));
            case "login/bypwd":
                useAuthCode(p);
                return login(checkPassword(text(p, "user"), decrypt(text(p, "pwd"))));
            case "login/bytoken":
                return userData(auth(request), request.session);
            case "login/byreflushtoken":
                Session old = null;
                for (Session session : sessions.values()) {
                    if (session.refreshToken.equals(text(p, "refreshToken"))) {
                        old = session;
                    }
                }
                if (old == null) {
                    throw new ApiException(1, "Refresh token is unknown");
                }
                sessions.remove(old.accessToken);
                return login(accounts.get(old.uid));
            case "login/byThird":
                useAuthCode(p);
                String third = text(p, "third");
                String thirdKey = third + ":" + text(p, "thirdInfo");
                if (!thirdAccounts.containsKey(thirdKey)) {
                    account = newAccount(third, "", "", "");
                    account.bind.add(third);
                    thirdAccounts.put(thirdKey, account.uid);
                }
                return login(accounts.get(thirdAccounts.get(thirdKey)));
            case "user/register":
                checkNameFree(text(p, "user"));
                return login(newAccount("Normal", text(p, "user"), decrypt(text(p, "pwd")), text(p, "email")));
            case "user/getcodeforforgotpwd":
                mailCode(accountByEmail(text(p, "email")).email);
                return map();
            case "user/exchangeforforgotpwd":
                account = accountByEmail(text(p, "email"));
                checkCode(account.email, text(p, "code"));
                String key = newCode();
                resetKeys.put(key, account.uid);
                return map("key", key, "username", account.user);
            case "user/forgotpwd":
                account = accountByEmail(text(p, "email"));
                if (!account.uid.equals(resetKeys.remove(text(p, "key")))) {
                    throw new ApiException(1004, "Verification code is wrong");
                }
                account.password = decrypt(text(p, "pwd"));
                return login(account);
            case "user/complete":
                account = auth(request);
                if (!account.type.equals("Guest")) {
                    throw new ApiException(1007, "Only a guest account can be upgraded");
                }
                checkNameFree(text(p, "user"));
                account.type = "Normal";
                account.user = text(p, "user");
                account.nickName = account.user;
                account.password = decrypt(text(p, "pwd"));
                account.email = text(p, "email");
                return userData(account, request.session);
            case "user/completeByPwd":
                String guestUid = auth(request).uid;
                Account oldAccount = checkPassword(text(p, "user"), decrypt(text(p, "pwd")));
                deviceAccounts.replaceAll((device, owner) -> owner.equals(guestUid) ? oldAccount.uid : owner);
                return login(oldAccount);
            case "auth/authorization":
                account = auth(request);
                if (!account.password.equals(decrypt(text(p, "pwd")))) {
                    throw new ApiException(1001, "Password is wrong");
                }
                String authorization = newCode();
                authorizations.put(authorization, account.uid);
                return map("authorizationCode", authorization);
            case "user/bindThird":
                account = useAuthorization(auth(request), p);
                thirdKey = text(p, "third") + ":" + text(p, "thirdInfo");
                String owner = thirdAccounts.get(thirdKey);
                if (owner != null && !owner.equals(account.uid)) {
                    throw new ApiException(3001, "This " + text(p, "third") + " account is bound to another account");
                }
                thirdAccounts.put(thirdKey, account.uid);
                account.bind.add(text(p, "third"));
                return userData(account, request.session);
            case "user/unbindThird":
                account = useAuthorization(auth(request), p);
                third = text(p, "third");
                if (!account.bind.remove(third)) {
                    throw new ApiException(3001, "No " + third + " account is bound to this account");
                }
                String unboundUid = account.uid;
                String unboundPrefix = third + ":";
                thirdAccounts.entrySet().removeIf(entry ->
                        entry.getValue().equals(unboundUid) && entry.getKey().startsWith(unboundPrefix));
                return userData(account, request.session);
            case "user/getCodeForChangeEmail":
                mailCode(auth(request).email);
                return map();
            case "user/changeemail":
                account = auth(request);
                checkCode(account.email, text(p, "code"));
                account.email = text(p, "email");
                return userData(account, request.session);
            case "user/setnickname":
                account = auth(request);
                account.nickName = text(p, "nickName");
                return userData(account, request.session);
            case "user/changepwd":
                account = auth(request);
                if (!account.password.equals(decrypt(text(p, "oldPwd")))) {
                    throw new ApiException(1001, "Old password is wrong");
                }
                account.password = decrypt(text(p, "newPwd"));
                return userData(account, request.session);
            case "game/getnoticeslist":
                auth(request);
                return map("ver", noticeVersion, "conf", new ArrayList<>(notices));
            case "game/clauseView":
                return page("Terms of service", "<p>By playing you accept these terms of service.</p>");
            case "pay/checkPayType":
                payer(request);
                return map("res", payType);
            case "pay/createOrder":
                return map("orderId", newOrder(payer(request), text(p, "itemId")).orderId);
            case "pay/createOrderView":
                Order order = newOrder(payer(request), text(p, "itemId"));
                return page("Payment", "<p>Order " + html(order.orderId) + "</p><p>Item "
                        + html(order.itemId) + "</p>");
            case "pay/completePayment":
                order = order(auth(request), text(p, "orderId"));
                if (order.paid) {
                    throw new ApiException(4002, "Order is already completed");
                }
                @SuppressWarnings("unchecked")
                Map<String, Object> payment = (Map<String, Object>) p.get("payment");
                order.payType = payment == null ? "" : text(payment, "payType");
                order.paid = true;
                return map("res", true, "isSandbox", false, "orderId", order.orderId,
                        "itemId", order.itemId, "payType", order.payType);
            case "pay/getOrderInfo":
                order = order(auth(request), text(p, "orderId"));
                return map("orderId", order.orderId, "itemId", order.itemId, "payType", order.payType,
                        "paid", order.paid);
            case "pay/getorderlistviewV":
            case "pay/getorderlistviewH":
                account = auth(request);
                StringBuilder rows = new StringBuilder("<ul>");
                for (Order each : orders.values()) {
                    if (each.uid.equals(account.uid)) {
                        rows.append("<li>").append(html(each.orderId)).append(" ").append(html(each.itemId))
                                .append(each.paid ? " paid" : " unpaid").append("</li>");
                    }
                }
                return page("Orders", rows.append("</ul>").toString());
            case "log/sendLog":
                account = auth(request);
                logs.put(account.uid, JSON.toJSONString(p.get("logs")));
                System.out.println("logs from " + account.uid + ": " + logs.get(account.uid));
                return map();
            default:
                return null;
        }
    }

    private static void serveUpdate(HttpExchange exchange, String name) throws IOException {
        if (name.equals("version.txt") && updateVersion != null) {
            send(exchange, 200, "text/plain", updateVersion);
            return;
        }
        Path file = updateDir.resolve(name).normalize();
        if (!file.startsWith(updateDir) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "Not found");
            return;
        }
        send(exchange, 200, "application/octet-stream", Files.readAllBytes(file));
    }

    /**
     * Answers each CONNECT on the socket with a tunnel to the TLS side's port, whatever host it
     * names, until the socket is closed.
     */
    private static void tunnel(ServerSocket socket, int securePort) {
        while (!socket.isClosed()) {
            try {
                Socket client = socket.accept();
                daemon(() -> {
                    try (Socket c = client; Socket target = new Socket(InetAddress.getLoopbackAddress(), securePort)) {
                        InputStream in = c.getInputStream();
                        // The CONNECT request's head ends with an empty line.
                        for (int last = 0, b; last != 0x0d0a0d0a && (b = in.read()) != -1; ) {
                            last = (last << 8) | b;
                        }
                        OutputStream out = c.getOutputStream();
                        // This reply goes out whatever the head held, even for a request other
                        // than CONNECT, which a real proxy would forward or refuse instead of
                        // tunnelling.
                        out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                        Thread back = daemon(() -> pipe(target, c));
                        pipe(c, target);
                        back.join();
                    } catch (Exception ignored) {
                    }
                });
            } catch (IOException closed) {
                return;
            }
        }
    }

    private static Thread daemon(Runnable work) {
        Thread thread = new Thread(work);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static Account newAccount(String type, String user, String password, String email) {
        Account account = new Account();
        account.uid = String.valueOf(nextUid++);
        account.type = type;
        account.user = user;
        account.password = password;
        account.email = email;
        account.nickName = user.isEmpty() ? type + account.uid : user;
        accounts.put(account.uid, account);
        return account;
    }

    /**
     * A new session for the account, answered as a user.
     */
    private static Map<String, Object> login(Account account) {
        Session session = new Session();
        session.uid = account.uid;
        session.accessToken = newToken();
        session.refreshToken = newToken();
        sessions.put(session.accessToken, session);
        return userData(account, session);
    }

    private static Map<String, Object> userData(Account account, Session session) {
        return map("openId", "open" + account.uid,
                "token", map("accessToken", session.accessToken, "refreshToken", session.refreshToken,
                        "accessExpires", ACCESS_EXPIRES, "refreshExpires", REFRESH_EXPIRES),
                "userInfo", map("uid", account.uid, "type", account.type, "nickName", account.nickName,
                        "email", account.email, "user", account.user, "bind", String.join(",", account.bind),
                        "avatar", ""));
    }

    /**
     * The account of the request's uid and token; res 1 when the token is unknown.
     */
    private static Account auth(Request request) {
        Session session = sessions.get(request.token);
        if (session == null || !session.uid.equals(request.uid)) {
            throw new ApiException(1, "Token is unknown");
        }
        request.session = session;
        return accounts.get(session.uid);
    }

    private static Account payer(Request request) {
        Account account = auth(request);
        if (account.type.equals("Guest")) {
            throw new ApiException(4004, "A guest account cannot pay");
        }
        return account;
    }

    private static void useAuthCode(Map<String, Object> p) {
        if (!authCodes.remove(text(p, "code"))) {
            throw new ApiException(1005, "Auth code is invalid");
        }
    }

    private static Account useAuthorization(Account account, Map<String, Object> p) {
        if (!account.uid.equals(authorizations.remove(text(p, "authorization")))) {
            throw new ApiException(1006, "Authorization is invalid");
        }
        return account;
    }

    private static Account checkPassword(String user, String password) {
        for (Account account : accounts.values()) {
            if (!user.isEmpty() && account.user.equals(user) && account.password.equals(password)) {
                return account;
            }
        }
        throw new ApiException(1001, "Account or password is wrong");
    }

    private static void checkNameFree(String user) {
        for (Account account : accounts.values()) {
            if (account.user.equals(user)) {
                throw new ApiException(1002, "Account " + user + " is taken");
            }
        }
    }

    private static Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (!email.isEmpty() && account.email.equals(email)) {
                return account;
            }
        }
        throw new ApiException(1003, "E-mail " + email + " is not registered");
    }

    private static void mailCode(String email) {
        String code = String.format("%06d", random.nextInt(1000000));
        mailCodes.put(email, code);
        System.out.println("code for " + email + ": " + code);
    }

    private static void checkCode(String email, String code) {
        if (code.isEmpty() || !code.equals(mailCodes.get(email))) {
            throw new ApiException(1004, "Verification code is wrong");
        }
        mailCodes.remove(email);
    }

    private static Order newOrder(Account account, String itemId) {
        Order order = new Order();
        order.orderId = String.format("GL%08d", nextOrder++);
        order.uid = account.uid;
        order.itemId = itemId;
        order.payType = "";
        orders.put(order.orderId, order);
        return order;
    }

    private static Order order(Account account, String orderId) {
        Order order = orders.get(orderId);
        if (order == null || !order.uid.equals(account.uid)) {
            throw new ApiException(4001, "Order " + orderId + " is unknown");
        }
        return order;
    }

    /**
     * The password sent as Base64 of RSA/ECB/PKCS1Padding with the public key.
     */
    private static String decrypt(String encrypted) {
        try {
            PrivateKey key = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.getDecoder().decode(PRIVATE_KEY)));
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(encrypted)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new ApiException(1000, "Password cannot be read");
        }
    }

    private static String newCode() {
        return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
    }

    private static String newToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String text(Map<String, Object> p, String key) {
        Object value = p.get(key);
        return value == null ? "" : value.toString();
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + content + "</body></html>";
    }

    private static String html(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * One call: its JSON (the Base64 "data" form field) and the uid and token of the caller (form
     * fields, or the query of createOrder and completePayment).
     */
    private static class Request {
        final Map<String, Object> params;
        final String uid;
        final String token;
        Session session;

        Request(String query, String body) {
            Map<String, String> form = new HashMap<>();
            for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
                int equals = part.indexOf('=');
                if (equals > 0) {
                    form.put(decode(part.substring(0, equals)), decode(part.substring(equals + 1)));
                }
            }
            String data = form.getOrDefault("data", "");
            String json = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
            params = json.trim().isEmpty() ? new JSONObject() : JSON.parseObject(json);
            uid = form.getOrDefault("uid", "");
            token = form.getOrDefault("token", "");
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }
    }

    private static class Account {
        String uid;
        String type;
        String user;
        String password;
        String email;
        String nickName;
        final Set<String> bind = new LinkedHashSet<>();
    }

    private static class Session {
        String uid;
        String accessToken;
        String refreshToken;
    }

    private static class Order {
        String orderId;
        String uid;
        String itemId;
        String payType;
        boolean paid;
    }

    private static class ApiException extends RuntimeException {
        final int res;

        ApiException(int res, String message) {
            super(message);
            this.res = res;
        }
    }
}
