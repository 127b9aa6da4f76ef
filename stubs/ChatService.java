/*
 * Answers each screenType request from in-memory maps under the handler's monitor: 1 registers the
 * caller and lists the others, 2 opens a session and records an invite, 0 hands that invite over
 * once, and 3 stores a non-empty message and returns the other side's messages after
 * lastReceivedchatID, joined by "~~~". Types 0 and 3 wait on the monitor, releasing it, until
 * notifyAll or HOLD_MILLIS; any other path gets 404.
 */
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the chat service, which cannot be had here: a plain JDK HTTP server on a loopback
 * port that the MIDlet reaches as its HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
 * It serves /chat/chatlink.txt, the chat address, and the chat address with screenType 0 to 3,
 * keeping the users signed in, their chats and messages. A poll with nothing new waits a while.
 * Usage: java ChatService [port]
 */
public class ChatService implements HttpHandler {

    static final String CHAT_ADDRESS = "http://chatlinks.example/chat/service";
    static final long HOLD_MILLIS = 1000;

    Map<String, String[]> users = new LinkedHashMap<>();   // appcode: nickname, sex
    Map<String, String[]> sessions = new HashMap<>();      // sessionid: appcodes of the two sides
    Map<String, String> invites = new HashMap<>();         // invited appcode: sessionid
    List<String[]> messages = new ArrayList<>();           // id, sessionid, appcode, text
    int lastSessionId = 0;
    int lastMessageId = 0;

    public static HttpServer start(int port, Executor executor) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/chat/", new ChatService());
        server.setExecutor(executor);
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080, Executors.newCachedThreadPool());
        System.out.println("chat service stand-in on port " + server.getAddress().getPort());
    }

    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String reply = null;
        try {
            if (path.equals("/chat/chatlink.txt")) {
                reply = CHAT_ADDRESS;
            } else if (path.equals("/chat/service")) {
                reply = answer(query(exchange.getRequestURI().getRawQuery()));
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] body = reply == null ? new byte[0] : reply.getBytes("UTF-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : (rawQuery == null ? "" : rawQuery).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return values;
    }

    synchronized String answer(Map<String, String> q) throws InterruptedException {
        String appcode = q.get("appcode");
        long end = System.currentTimeMillis() + HOLD_MILLIS;
        switch (q.getOrDefault("screenType", "")) {
            case "1": {
                users.put(appcode, new String[] {q.get("nickname"), q.get("sex")});
                StringBuilder list = new StringBuilder();
                int i = 0;
                for (Map.Entry<String, String[]> user : users.entrySet()) {
                    if (!user.getKey().equals(appcode)) {
                        list.append("appcode" + i + "=" + user.getKey() + "\nnickname" + i + "=" + user.getValue()[0]
                                + "\nsex" + i + "=" + user.getValue()[1] + "\n");
                        i++;
                    }
                }
                return "lengthoflist=" + i + "\n" + list;
            }
            case "2": {
                String sessionId = String.valueOf(++lastSessionId);
                sessions.put(sessionId, new String[] {appcode, q.get("nameappcode")});
                invites.put(q.get("nameappcode"), sessionId);
                notifyAll();
                return "sessionid=" + sessionId + "\n";
            }
            case "0": {
                // a chat is reported to the invited user once
                String sessionId;
                while ((sessionId = invites.remove(appcode)) == null && System.currentTimeMillis() < end) {
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                if (sessionId == null) {
                    return "sessionid=null\nothernickname=\n";
                }
                return "sessionid=" + sessionId + "\nothernickname=" + nickname(sessions.get(sessionId)[0]) + "\n";
            }
            case "3": {
                String sessionId = q.get("sessionid");
                String text = q.getOrDefault("talkstring", "");
                if (text.length() > 0) {
                    messages.add(new String[] {String.valueOf(++lastMessageId), sessionId, appcode, text});
                    notifyAll();
                }
                String received = q.get("lastReceivedchatID");
                StringBuilder talk = new StringBuilder();
                while (true) {
                    for (String[] m : messages) {
                        if (m[1].equals(sessionId) && !m[2].equals(appcode)
                                && Integer.parseInt(m[0]) > Integer.parseInt(received)) {
                            talk.append(talk.length() == 0 ? "" : "~~~").append(nickname(m[2]) + "-" + m[3]);
                            received = m[0];
                        }
                    }
                    if (talk.length() > 0 || text.length() > 0 || System.currentTimeMillis() >= end) {
                        break;
                    }
                    wait(Math.max(1, end - System.currentTimeMillis()));
                }
                return "sessionid=" + sessionId + "\nReceivedChatID=" + received + "\ntalkstring=" + talk + "\n";
            }
            default:
                return null;
        }
    }

    String nickname(String appcode) {
        String[] user = users.get(appcode);
        return user == null ? "" : user[0];
    }
}
