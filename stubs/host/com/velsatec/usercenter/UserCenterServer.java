/*
 * Stand-in for the user-center server, a sign-in service that can't be had here. It answers
 * /webapp/RlkAccount/userCenter/api?mcd=… with JSON {"code": …} as UserAccountStore's handlers
 * read it, keeping its users in memory from registration on. NanoHTTPD parses HTTP and the
 * multipart form. startLocal() also sets the JVM proxy settings, so the app's requests to its
 * configured host reach this server on this machine.
 */
package com.velsatec.usercenter;

import fi.iki.elonen.NanoHTTPD;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCenterServer extends NanoHTTPD {
    static final int DONE = 1;
    static final int UNKNOWN_USER = 6110;
    static final int EMAIL_TAKEN = 6111;
    static final int WRONG_PASSWORD = 6112;
    static final int NAME_TAKEN = 6113;

    private static class User {
        long uid;
        String name;
        String email;
        String passwordMd5;
        long registerDate;
    }

    private final Map<String, User> mUsers = new ConcurrentHashMap<String, User>();

    public UserCenterServer() {
        super("127.0.0.1", 0);
    }

    /** Starts on a free loopback port and points the JVM's HTTP proxy settings at it. */
    public static UserCenterServer startLocal() throws IOException {
        UserCenterServer server = new UserCenterServer();
        server.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getListeningPort()));
        return server;
    }

    @Override
    public Response serve(IHTTPSession session) {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> parts = new HashMap<String, String>();
        try {
            if (session.getMethod() == Method.POST) {
                session.parseBody(parts);
            }
            params.putAll(session.getParms());
            // NanoHTTPD keeps a part that has its own Content-Type (httpmime's text parts) in a
            // temporary file, named by the part's name.
            for (Map.Entry<String, String> part : parts.entrySet()) {
                params.put(part.getKey(), new String(Files.readAllBytes(Paths.get(part.getValue())),
                        StandardCharsets.ISO_8859_1));
            }
        } catch (IOException | ResponseException e) {
            return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.getMessage());
        }
        if (!session.getUri().endsWith("/webapp/RlkAccount/userCenter/api")) {
            return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, session.getUri());
        }
        try {
            // NanoHTTPD would write a body after a HEAD answer too, so HEAD gets none.
            String body = session.getMethod() == Method.HEAD ? "" : answer(params).toString();
            return newFixedLengthResponse(Response.Status.OK, "application/json", body);
        } catch (JSONException e) {
            return newFixedLengthResponse(Response.Status.INTERNAL_ERROR, MIME_PLAINTEXT, e.getMessage());
        }
    }

    private JSONObject answer(Map<String, String> params) throws JSONException {
        String name = params.get("username");
        String email = params.get("email");
        JSONObject reply = new JSONObject();
        switch (String.valueOf(params.get("mcd"))) {
            case "21002":
                return reply.put("code", register(name, email, params.get("password")));
            case "21006":
                return reply.put("code", findByEmail(email) != null ? EMAIL_TAKEN : DONE);
            case "21007":
                return reply.put("code", name != null && mUsers.containsKey(name) ? NAME_TAKEN : DONE);
            case "21008":
                return login(name, params.get("password"));
            default:
                return reply.put("code", 0);
        }
    }

    private synchronized int register(String name, String email, String password) {
        if (name == null || mUsers.containsKey(name)) {
            return NAME_TAKEN;
        }
        if (email == null || findByEmail(email) != null) {
            return EMAIL_TAKEN;
        }
        User user = new User();
        user.uid = mUsers.size() + 1;
        user.name = name;
        user.email = email;
        user.passwordMd5 = md5(String.valueOf(password));
        user.registerDate = System.currentTimeMillis();
        mUsers.put(name, user);
        return DONE;
    }

    /** The login name may be the user name or the e-mail; the password comes as its MD5. */
    private JSONObject login(String login, String passwordMd5) throws JSONException {
        User user = login == null ? null : mUsers.get(login);
        if (user == null) {
            user = findByEmail(login);
        }
        if (user == null) {
            return new JSONObject().put("code", UNKNOWN_USER);
        }
        if (!user.passwordMd5.equalsIgnoreCase(String.valueOf(passwordMd5))) {
            return new JSONObject().put("code", WRONG_PASSWORD);
        }
        JSONObject variables = new JSONObject()
                .put("uid", user.uid)
                .put("username", user.name)
                .put("email", user.email)
                .put("token", UUID.randomUUID().toString())
                .put("activeStatus", 1)
                .put("registerDate", user.registerDate);
        return new JSONObject().put("code", DONE).put("variables", variables);
    }

    private User findByEmail(String email) {
        for (User user : mUsers.values()) {
            if (user.email.equalsIgnoreCase(String.valueOf(email))) {
                return user;
            }
        }
        return null;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
