// Stand-in for Firebase Realtime Database: one in-memory tree per process (per FirebaseApp),
// shared by every reference. Leaves are String, Long, Double or Boolean; nodes are HashMaps.
// Value listeners get the current data at once and again after each change that alters it,
// always on the main thread. ".info/connected" reads true.
// It also does the one part of the app's backend the app relies on: a JSON message written to
// users/<me>/send_activity {id, message} or to group_key/<gid>/gMember/<me>/msg is put into each
// recipient's users/<r>/for_myself/real_time/<sender>/<id_no> as {id, message}.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    private final FirebaseApp app;
    private Object root;
    private final List<Registration> registrations = new ArrayList<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public FirebaseApp getApp() {
        return app;
    }

    /**
     * Does nothing in this stub, unlike Firebase, where enabling persistence keeps cached data and
     * queued writes on disk across restarts.
     */
    public void setPersistenceEnabled(boolean enabled) {
        // The tree lives in memory for the life of the process.
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    // ---- the tree ----

    synchronized Object read(String path) {
        // Always true in this stub, unlike Firebase, where this path follows the live connection
        // state and turns false when the client goes offline.
        if (path.equals(".info/connected")) {
            return Boolean.TRUE;
        }
        return copy(at(root, path));
    }

    // Writes every (relative path -> value) of the update below base, then tells the listeners.
    void update(String base, Map<String, Object> update) {
        Map<String, Object> converted = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            converted.put(join(base, e.getKey()), toData(e.getValue()));
        }
        List<Registration> affected = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<String, Object> e : converted.entrySet()) {
                root = setAt(root, segments(e.getKey()), 0, e.getValue());
            }
            for (Registration r : registrations) {
                for (String p : converted.keySet()) {
                    if (related(r.ref.path, p)) {
                        affected.add(r);
                        break;
                    }
                }
            }
        }
        for (Registration r : affected) {
            post(r);
        }
        Set<String> sent = new LinkedHashSet<>();
        for (String p : converted.keySet()) {
            String[] s = segments(p);
            if (s.length >= 3 && s.length <= 4 && s[0].equals("users") && s[2].equals("send_activity")
                    && sent.add(s[1])) {
                Object id = read("users/" + s[1] + "/send_activity/id");
                deliver(String.valueOf(id).split(","), s[1], read("users/" + s[1] + "/send_activity/message"));
            } else if (s.length >= 4 && s.length <= 5 && s[0].equals("group_key") && s[2].equals("gMember")
                    && (s.length == 4 || s[4].equals("msg")) && sent.add(s[1] + "/" + s[3])) {
                Object members = read("group_key/" + s[1] + "/gMember");
                List<String> to = new ArrayList<>();
                for (Object m : members instanceof Map ? ((Map<?, ?>) members).keySet() : Collections.emptySet()) {
                    if (!m.equals(s[3])) {
                        to.add((String) m);
                    }
                }
                deliver(to.toArray(new String[0]), s[1], read("group_key/" + s[1] + "/gMember/" + s[3] + "/msg"));
            }
        }
    }

    // The backend's delivery: a JSON message goes to each recipient's real_time/<sender>/<id_no>.
    private void deliver(String[] recipients, String sender, Object message) {
        JSONObject json;
        try {
            json = new JSONObject(String.valueOf(message));
        } catch (JSONException | RuntimeException e) {
            return;
        }
        String idNo = json.optString("id_no", "");
        if (idNo.isEmpty()) {
            idNo = String.valueOf(System.currentTimeMillis());
        }
        for (String r : recipients) {
            if (!r.isEmpty() && !r.equals("null")) {
                Map<String, Object> wire = new HashMap<>();
                wire.put("id", r);
                wire.put("message", message);
                update("users/" + r + "/for_myself/real_time/" + sender + "/" + idNo, Collections.singletonMap("", (Object) wire));
            }
        }
    }

    void transaction(DatabaseReference ref, final Transaction.Handler handler) {
        for (int i = 0; i < 25; i++) {
            Object current = read(ref.path);
            Transaction.Result result = handler.doTransaction(new MutableData(current));
            if (!result.success) {
                finish(handler, null, false, ref);
                return;
            }
            synchronized (this) {
                if (Objects.equals(read(ref.path), current)) {
                    update(ref.path, Collections.singletonMap("", result.value));
                    finish(handler, null, true, ref);
                    return;
                }
            }
        }
        finish(handler, new DatabaseError(DatabaseError.MAX_RETRIES, "The transaction had too many retries"), false, ref);
    }

    private void finish(final Transaction.Handler handler, final DatabaseError error, final boolean committed,
                        final DatabaseReference ref) {
        final DataSnapshot snapshot = new DataSnapshot(ref, read(ref.path));
        onMain(new Runnable() {
            public void run() {
                handler.onComplete(error, committed, snapshot);
            }
        });
    }

    void complete(final DatabaseReference.CompletionListener listener, final DatabaseReference ref) {
        if (listener != null) {
            // The error passed here is always null, unlike Firebase, which passes a DatabaseError
            // when the server rejects a write, for example under security rules.
            onMain(new Runnable() {
                public void run() {
                    listener.onComplete(null, ref);
                }
            });
        }
    }

    // ---- listeners ----

    void listen(DatabaseReference ref, ValueEventListener listener, boolean single) {
        // onCancelled is never called in this stub, unlike Firebase, which calls it when a listen
        // is refused, for example for lack of permission.
        Registration r = new Registration(ref, listener, single);
        if (!single) {
            synchronized (this) {
                registrations.add(r);
            }
        }
        post(r);
    }

    synchronized void unlisten(String path, ValueEventListener listener) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.listener == listener && r.ref.path.equals(path)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    private void post(final Registration r) {
        onMain(new Runnable() {
            public void run() {
                deliver(r);
            }
        });
    }

    // Sends the data at the listener's path unless it is what the listener last got.
    private void deliver(Registration r) {
        Object value;
        synchronized (this) {
            if (!r.active) {
                return;
            }
            value = read(r.ref.path);
            if (r.delivered && Objects.equals(value, r.last)) {
                return;
            }
            r.delivered = true;
            r.last = value;
            if (r.single) {
                r.active = false;
            }
        }
        r.listener.onDataChange(new DataSnapshot(r.ref, value));
    }

    static void onMain(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class Registration {
        final DatabaseReference ref;
        final ValueEventListener listener;
        final boolean single;
        boolean active = true;
        boolean delivered;
        Object last;

        Registration(DatabaseReference ref, ValueEventListener listener, boolean single) {
            this.ref = ref;
            this.listener = listener;
            this.single = single;
        }
    }

    // ---- helpers on paths and values ----

    static String normalize(String path) {
        StringBuilder sb = new StringBuilder();
        for (String s : path.split("/")) {
            if (!s.isEmpty()) {
                sb.append(sb.length() == 0 ? "" : "/").append(s);
            }
        }
        return sb.toString();
    }

    static String join(String base, String path) {
        return normalize(base + "/" + path);
    }

    private static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    // True when a change at one path can alter the data at the other.
    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object at(Object node, String path) {
        for (String s : segments(path)) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object setAt(Object node, String[] segs, int i, Object value) {
        if (i == segs.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new HashMap<String, Object>();
        Object child = setAt(map.get(segs[i]), segs, i + 1, value);
        if (child == null) {
            map.remove(segs[i]);
        } else {
            map.put(segs[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> map = new HashMap<>();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    // Turns what the app writes into stored data: whole numbers become Long, empty nodes vanish.
    static Object toData(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
        }
        Map<String, Object> map = new HashMap<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                Object child = toData(e.getValue());
                if (child != null) {
                    map.put(String.valueOf(e.getKey()), child);
                }
            }
        } else if (value instanceof List) {
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                Object child = toData(list.get(i));
                if (child != null) {
                    map.put(String.valueOf(i), child);
                }
            }
        } else {
            // Any other type is refused here, unlike Firebase, which turns an object with public
            // fields or getters into a map of its properties.
            throw new DatabaseException("Failed to convert value of type " + value.getClass().getName());
        }
        return map.isEmpty() ? null : map;
    }

    static <T> T convert(Object value, Class<T> type) {
        if (value == null) {
            return null;
        }
        Object v = copy(value);
        if (type.isInstance(v)) {
            return type.cast(v);
        }
        if (v instanceof Number) {
            Number n = (Number) v;
            if (type == Integer.class) {
                return type.cast(n.intValue());
            } else if (type == Long.class) {
                return type.cast(n.longValue());
            } else if (type == Double.class) {
                return type.cast(n.doubleValue());
            } else if (type == Float.class) {
                return type.cast(n.floatValue());
            }
        }
        // Only the stored type or a boxed number is accepted here, unlike Firebase, which also
        // maps stored data onto a class with a no-argument constructor.
        throw new DatabaseException("Failed to convert value of type " + v.getClass().getName() + " to " + type.getSimpleName());
    }

    // Children in Firebase key order: integer keys by number first, then the rest as strings.
    static List<String> sortedKeys(Map<?, ?> map) {
        List<String> keys = new ArrayList<>();
        for (Object k : map.keySet()) {
            keys.add((String) k);
        }
        Collections.sort(keys, new Comparator<String>() {
            public int compare(String a, String b) {
                Integer ia = intKey(a);
                Integer ib = intKey(b);
                if (ia != null && ib != null) {
                    return ia.compareTo(ib);
                }
                if (ia != null || ib != null) {
                    return ia != null ? -1 : 1;
                }
                return a.compareTo(b);
            }
        });
        return keys;
    }

    private static Integer intKey(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        try {
            return Integer.valueOf(key);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
