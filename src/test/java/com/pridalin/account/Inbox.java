/*
 * Writes, through Db.write, the chat message another phone would send, so tests can make messages
 * arrive for a user. A JSONException is rethrown as IllegalStateException, so callers need no try
 * block.
 */
package com.pridalin.account;

import com.pridalin.Db;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** What another phone writes to send a chat message: users/<to>/for_myself/real_time/<from>/<id>. */
class Inbox {

    static void send(String from, String name, String to, String subject, String text, String id) {
        try {
            // Only the text, subject, id, name and sender vary between calls; every other field is
            // a fixed empty string or a fixed time.
            JSONObject json = new JSONObject().put("complete_mess", text).put("image_url", "").put("subject", subject)
                    .put("id_no", id).put("time", "10:00 AM").put("extraStr", "").put("file_size", "")
                    .put("bmpstring", "").put("viral_name", name).put("a", "").put("sender_id", from);
            Map<String, Object> message = new HashMap<>();
            message.put("id", to);
            message.put("message", json.toString());
            Db.write("users/" + to + "/for_myself/real_time/" + from + "/" + id, message);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
