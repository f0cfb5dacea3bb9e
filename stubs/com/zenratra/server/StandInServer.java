// Stand-in for the company's servers (auth, cloud archive, data acquisition, remote config, server
// time), which can't be had here: one local HTTP server, state in memory. HttpUtils sends every
// request here when the system property "zenratra.server" holds the address start() returns.
// Wire format as the app's callers build and parse it: a body sent as application/octet-stream with
// an x-ass-bid header is xor-ed with that bid (and gzip-ed first when content-encoding is gzip) and
// answered xor-ed the same way; an application/x-protobuf body and its answer are plain. A body
// with an x-ass-sn header must match it (the MD5 of the body as sent and the x-ass-nid). The old
// archive calls (/archives/*) keep one archive per user under archive id 0.
package com.zenratra.server;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenratra.auth.r.Auth;
import com.zenratra.storage.proto.Storage;
import com.zenratra.tools.SignTools;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.GZIPInputStream;

public class StandInServer {
    public static final String CONFIG_FILE = "stubs/remote_config.json";

    private static String address;
    private static final Map<String, User> USERS = new HashMap<>();
    private static final Map<String, Archive> ARCHIVES = new HashMap<>();
    private static final Random RANDOM = new Random();
    private static int lastUser;
    private static int lastArchive;

    private static class User {
        String id;
        String socialId = "";
        int archiveId;
        int abnormal;
    }

    private static class Archive {
        final Map<String, ByteString> values = new HashMap<>();
        long time;
    }

    private static class Reply {
        int code = 200;
        byte[] body = new byte[0];
        String log;
    }

    /** Starts the server once (127.0.0.1, a free port) and returns its address, e.g. http://127.0.0.1:PORT. */
    public static synchronized String start() {
        if (address == null) {
            try {
                // Listens only on the loopback address, on a port the system picks afresh each
                // run, so only this machine can reach it and the address differs between runs.
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
                server.createContext("/", new HttpHandler() {
                    @Override
                    public void handle(HttpExchange exchange) throws IOException {
                        serve(exchange);
                    }
                });
                server.start();
                address = "http://127.0.0.1:" + server.getAddress().getPort();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return address;
    }

    private static synchronized void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Headers headers = exchange.getRequestHeaders();
        String bid = headers.getFirst("x-ass-bid");
        boolean xor = bid != null && !"application/x-protobuf".equals(headers.getFirst("Content-Type"));
        Reply reply;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String sign = headers.getFirst("x-ass-sn");
            if (sign != null && !sign.equals(SignTools.getMD5Byte(body, headers.getFirst("x-ass-nid")))) {
                throw new IllegalArgumentException("x-ass-sn does not sign the body");
            }
            if (xor) {
                body = SignTools.simple_xor(body, bid);
            }
            if ("gzip".equals(headers.getFirst("content-encoding"))) {
                body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
            }
            reply = answer(path, body);
        } catch (Exception e) {
            reply = fail(400, "bad request: " + e);
        }
        System.out.println("[server] " + (reply.log.startsWith("event ") ? reply.log : path + " -> " + reply.log));
        byte[] out = xor ? SignTools.simple_xor(reply.body, bid) : reply.body;
        exchange.getResponseHeaders().set("Content-Type", path.startsWith("/v1/") ? "application/json"
                : xor ? "application/octet-stream" : "application/x-protobuf");
        exchange.sendResponseHeaders(reply.code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Reply answer(String path, byte[] body) throws Exception {
        switch (path) {
            // auth
            case "/v2/reg": {
                Auth.DeviceRegReq q = Auth.DeviceRegReq.parseFrom(body);
                User u = newUser(null);
                return ok(Auth.DeviceRegResp.newBuilder().setUserId(u.id).setArchiveId(u.archiveId)
                        .setUserToken(RANDOM.nextInt(Integer.MAX_VALUE)).build(), "user " + u.id + " archive " + u.archiveId + " for device " + q.getDeviceId());
            }
            case "/v2/login": {
                Auth.UserLoginReq q = Auth.UserLoginReq.parseFrom(body);
                // Only the user id is looked at: login succeeds for any id registered during this
                // run, and no other field of the request is checked.
                return USERS.containsKey(q.getUserId()) ? ok(null, "user " + q.getUserId() + " logged in") : noUser(q.getUserId());
            }
            case "/v2/move": {
                Auth.UserMoveReq q = Auth.UserMoveReq.parseFrom(body);
                User u = USERS.get(q.getUserId());
                if (u == null) {
                    u = newUser(q.getUserId());
                    u.socialId = q.getSocialId();
                }
                return ok(Auth.UserMoveResp.newBuilder().setUserId(u.id).setArchiveId(u.archiveId).build(),
                        "user " + u.id + " archive " + u.archiveId);
            }
            case "/v2/sreg": {
                Auth.SocialRegReq q = Auth.SocialRegReq.parseFrom(body);
                User u = bySocial(q.getNewSocialId());
                boolean isNew = u == null;
                if (isNew) {
                    u = USERS.containsKey(q.getUserId()) ? USERS.get(q.getUserId()) : newUser(null);
                    u.socialId = q.getNewSocialId();
                }
                return ok(Auth.SocialRegResp.newBuilder().setUserId(u.id).setArchiveId(u.archiveId).setIsNew(isNew).build(),
                        "user " + u.id + " archive " + u.archiveId + (isNew ? " (new social account)" : " (known social account)"));
            }
            case "/users/sociallogin": {
                Auth.AuthSocialRequest q = Auth.AuthSocialRequest.parseFrom(body);
                User u = bySocial(SignTools.getMD5(q.getSocialAccount()));
                return ok(Auth.AuthUserInfo.newBuilder().setUserId(u == null ? "" : u.id).setCountryCode(q.getCountryCode()).build(),
                        u == null ? "no user for this social account" : "user " + u.id);
            }
            case "/v2/abnormal": {
                Auth.AbnormalUserReq q = Auth.AbnormalUserReq.parseFrom(body);
                User u = USERS.get(q.getUserId());
                if (u == null) {
                    return noUser(q.getUserId());
                }
                if (q.getActionType() == 1) {
                    u.abnormal = 1;
                } else if (q.getActionType() != 2) {
                    return fail(400, "unknown action_type " + q.getActionType());
                }
                return ok(Auth.AbnormalUserResp.newBuilder().setAbnormalUser(u.abnormal).build(),
                        "user " + u.id + " abnormal " + u.abnormal);
            }
            case "/v2/verifycode": {
                Auth.FetchDestroyVerifyCodeReq q = Auth.FetchDestroyVerifyCodeReq.parseFrom(body);
                if (!USERS.containsKey(q.getUserId())) {
                    return noUser(q.getUserId());
                }
                // A random six-digit code is made here and returned in the reply itself; nothing
                // is delivered anywhere else.
                String code = String.format("%06d", RANDOM.nextInt(1000000));
                return ok(Auth.FetchDestroyVerifyCodeResp.newBuilder().setVerifyCode(code).build(), "user " + q.getUserId() + " code " + code);
            }
            case "/v2/deluser":
                return deleteUser(Auth.DestroyUserReq.parseFrom(body).getUserId());
            case "/v2/destroy":
                return deleteUser(Auth.AuthDestroyRequest.parseFrom(body).getUserId());
            // cloud archive
            case "/v2/getver": {
                Storage.ArchiveVerReq q = Storage.ArchiveVerReq.parseFrom(body);
                long time = archive(q.getUserId(), q.getArchiveId()).time;
                return ok(Storage.ArchiveVerResp.newBuilder().setArchiveTime(time).build(), "archive time " + time);
            }
            case "/v2/update": {
                Storage.UpdateArchiveReq q = Storage.UpdateArchiveReq.parseFrom(body);
                String key = q.getUserId() + "#" + q.getArchiveId();
                Archive a = ARCHIVES.containsKey(key) ? ARCHIVES.get(key) : new Archive();
                a.values.putAll(q.getArchiveMap());
                // The archive time comes from this machine's clock in seconds, raised to one past
                // the stored time when needed, so two updates within the same second still give t
                // and then t+1.
                a.time = Math.max(System.currentTimeMillis() / 1000, a.time + 1); // archive times are seconds
                ARCHIVES.put(key, a);
                return ok(Storage.UpdateArchiveResp.newBuilder().setArchiveTime(a.time).build(),
                        "stored " + q.getArchiveMap().keySet() + " for " + key + ", time " + a.time);
            }
            case "/v2/fetch": {
                Storage.FetchArchiveReq q = Storage.FetchArchiveReq.parseFrom(body);
                Archive a = archive(q.getUserId(), q.getArchiveId());
                Map<String, ByteString> values = pick(a, q.getArchiveKeyList());
                return ok(Storage.FetchArchiveResp.newBuilder().putAllArchive(values).setArchiveTime(a.time).build(),
                        values.size() + " values, time " + a.time);
            }
            case "/v2/delete": {
                Storage.DeleteArchiveReq q = Storage.DeleteArchiveReq.parseFrom(body);
                return ok(null, (ARCHIVES.remove(q.getUserId() + "#" + q.getArchiveId()) != null ? "deleted " : "nothing at ")
                        + q.getUserId() + "#" + q.getArchiveId());
            }
            case "/archives/fetch": {
                Storage.StorageFetchRequest q = Storage.StorageFetchRequest.parseFrom(body);
                Map<String, ByteString> values = pick(archive(q.getUserId(), 0), q.getArchiveKeysList());
                return ok(Storage.StorageFetchResponse.newBuilder().putAllArchive(values).build(), values.size() + " values");
            }
            case "/archives/delete": {
                Storage.StorageDeleteRequest q = Storage.StorageDeleteRequest.parseFrom(body);
                return ok(null, (ARCHIVES.remove(q.getUserId() + "#0") != null ? "deleted " : "nothing at ") + q.getUserId() + "#0");
            }
            // data acquisition, remote config, time
            case "/v1/track": {
                JSONObject q = json(body);
                JSONObject properties = q.optJSONObject("properties");
                return json(new JSONObject().put("code", 0), "event " + q.optString("type") + " " + q.optString("name") + " "
                        + (properties == null ? "{}" : properties.toString()));
            }
            case "/v1/region": {
                // The region is only the request's own country, trimmed and upper-cased, with US
                // when it is empty or absent; no other lookup is done.
                String country = json(body).optString("country").trim().toUpperCase();
                String region = country.isEmpty() ? "US" : country;
                return json(new JSONObject().put("region", region), "region " + region);
            }
            case "/v1/config": {
                JSONArray keys = json(body).optJSONArray("keys");
                File file = new File(CONFIG_FILE);
                // Remote config values come from a local JSON file, resolved against the working
                // directory; without the file every requested key is left out of the answer, as
                // are keys the file lacks.
                JSONObject all = file.exists() ? json(Files.readAllBytes(file.toPath())) : new JSONObject();
                JSONObject values = new JSONObject();
                for (int i = 0; keys != null && i < keys.length(); i++) {
                    if (all.has(keys.getString(i))) {
                        values.put(keys.getString(i), all.get(keys.getString(i)));
                    }
                }
                return json(values, values.toString());
            }
            case "/v1/time": {
                // Server time is simply this machine's clock, in milliseconds.
                long now = System.currentTimeMillis();
                return json(new JSONObject().put("time", now), "time " + now);
            }
            default:
                return fail(404, "no such path");
        }
    }

    private static User newUser(String id) {
        User u = new User();
        if (id == null) {
            do {
                id = String.valueOf(++lastUser);
            } while (USERS.containsKey(id));
        }
        u.id = id;
        u.archiveId = ++lastArchive;
        USERS.put(id, u);
        return u;
    }

    private static User bySocial(String socialId) {
        for (User u : USERS.values()) {
            if (!socialId.isEmpty() && socialId.equals(u.socialId)) {
                return u;
            }
        }
        return null;
    }

    /** Deletes the user and the user's archives. */
    private static Reply deleteUser(String userId) {
        if (USERS.remove(userId) == null) {
            return noUser(userId);
        }
        for (Iterator<String> it = ARCHIVES.keySet().iterator(); it.hasNext(); ) {
            if (it.next().startsWith(userId + "#")) {
                it.remove();
            }
        }
        return ok(null, "user " + userId + " deleted");
    }

    /** The stored archive, or an empty one with time 0. */
    private static Archive archive(String userId, int archiveId) {
        Archive a = ARCHIVES.get(userId + "#" + archiveId);
        return a != null ? a : new Archive();
    }

    /** The values of the given keys, or all values when no key is given. */
    private static Map<String, ByteString> pick(Archive a, List<String> keys) {
        Map<String, ByteString> values = new HashMap<>(a.values);
        if (!keys.isEmpty()) {
            values.keySet().retainAll(keys);
        }
        return values;
    }

    private static Reply ok(MessageLite message, String log) {
        Reply r = new Reply();
        if (message != null) {
            r.body = message.toByteArray();
        }
        r.log = log;
        return r;
    }

    private static Reply json(JSONObject answer, String log) {
        Reply r = new Reply();
        r.body = answer.toString().getBytes(StandardCharsets.UTF_8);
        r.log = log;
        return r;
    }

    private static Reply fail(int code, String message) {
        Reply r = new Reply();
        r.code = code;
        r.body = message.getBytes(StandardCharsets.UTF_8);
        r.log = code + " " + message;
        return r;
    }

    private static Reply noUser(String userId) {
        return fail(404, "no user '" + userId + "'");
    }

    private static JSONObject json(byte[] body) throws Exception {
        return new JSONObject(new String(body, StandardCharsets.UTF_8));
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] chunk = new byte[8192];
        for (int n; (n = in.read(chunk)) != -1; ) {
            out.write(chunk, 0, n);
        }
        return out.toByteArray();
    }
}
