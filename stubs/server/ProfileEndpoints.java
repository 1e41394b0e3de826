// Local stand-in for the app's web server (for tests and runs): own profile, support tickets,
// messages and admin moderation. Every endpoint checks the session block the app sends.
package stubs.server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import stubs.server.StubServer.Request;

import static stubs.server.Endpoints.JSON;
import static stubs.server.StubServer.json;
import static stubs.server.StubServer.obj;

class ProfileEndpoints {
    static void register(final StubServer s) {
        final Data d = s.data;

        // ---------------------------------------------------------------- own profile
        s.on("update_expert.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            // name, family and file number are sent (and may change) only while unconfirmed
            if (e.expert_confirmed < 1 && req.param("name") != null) {
                e.name = req.param("name");
                e.family = String.valueOf(req.param("family"));
                e.file_no = req.intParam("fileno", e.file_no);
            }
            e.date_start = String.valueOf(req.param("date_start"));
            e.gender = req.intParam("gender", e.gender);
            Data.City c = d.city(req.intParam("city_id", e.city_id));
            if (c != null) {
                e.city_id = c.id;
                e.province_id = c.province_id;
            }
            e.location = String.valueOf(req.param("location"));
            e.location_latlong = String.valueOf(req.param("location_latlong"));
            e.explan = String.valueOf(req.param("explan"));
            return "1";
        });
        s.on("contact_add.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            Data.Contact c = new Data.Contact();
            c.contact_id = Data.nextId(d.contacts, x -> x.contact_id);
            c.expert_id = e.id;
            c.contact_type = req.intParam("contact_type", 0);
            c.contact_name = String.valueOf(req.param("title"));
            c.contact_value = String.valueOf(req.param("value"));
            d.contacts.add(c);
            req.contentType = JSON;
            return json(Collections.singletonList(obj("contact_id", c.contact_id, "contact_type", c.contact_type,
                    "contact_name", c.contact_name, "contact_value", c.contact_value)));
        });
        s.on("contact_delete.php", req -> {
            Data.Expert e = s.auth(req);
            int id = req.intParam("contact_id", 0);
            for (Data.Contact c : d.contacts)
                if (e != null && c.contact_id == id && c.expert_id == e.id) {
                    d.contacts.remove(c);
                    return "1";
                }
            return "0";
        });
        s.on("ability_update.php", req -> {
            Data.Expert e = s.auth(req);
            int id = req.intParam("ability_id", 0);
            for (Data.Ability a : d.abilities)
                if (e != null && a.abilities_id == id && a.expert_id == e.id) {
                    a.abilities_value = "1".equals(req.param("value")) ? 1 : 0;
                    return "1";
                }
            return "0";
        });
        // Paid: needs the unused transaction of the fee (none when the fee is 0); the abilities
        // start again from the new field's qualifications, all off.
        s.on("manage/changefield.php", req -> {
            Data.Expert e = s.auth(req);
            int field = req.intParam("new", 0);
            if (e == null || d.fieldName(field).isEmpty() || !paid(d, e, "changefield")) return "0";
            e.field_code = field;
            for (Data.Ability a : new ArrayList<Data.Ability>(d.abilities))
                if (a.expert_id == e.id) d.abilities.remove(a);
            for (Data.Qual q : d.quals)
                if (q.field_id == field) {
                    Data.Ability a = new Data.Ability();
                    a.abilities_id = Data.nextId(d.abilities, x -> x.abilities_id);
                    a.expert_id = e.id;
                    a.qual_id = q.id;
                    d.abilities.add(a);
                }
            return "1";
        });
        // Unpublishing is free; publishing needs a confirmed expert and the paid fee.
        s.on("expert_publishing.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            if ("0".equals(req.param("value"))) e.expert_publishing_status = 0;
            else if ("1".equals(req.param("value")) && e.expert_confirmed > 0 && paid(d, e, "publish"))
                e.expert_publishing_status = 1;
            else return "0";
            return "1";
        });
        // Profile photo: clear=1 goes back to blank_user.png, else the Base64 image is stored; "1-<file>".
        s.on("uploadimage_profile.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            String old = e.image;
            if ("1".equals(req.param("clear"))) e.image = "blank_user.png";
            else {
                byte[] b = decode(req.param("image"));
                if (b == null) return "0";
                e.image = store(d, "p" + e.id, b);
            }
            if (!old.equals(e.image) && !used(d, old)) d.files.remove(old);
            return "1".equals(req.param("clear")) ? "1" : "1-" + e.image;
        });
        // Gallery: a new image waits for the admin ("<id>-<file>"); clear=1 deletes one (answers its id).
        s.on("uploadimage.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            if ("1".equals(req.param("clear"))) {
                int id = req.intParam("image_id", 0);
                for (Data.Image i : d.images)
                    if (i.image_id == id && i.expert_id == e.id) {
                        removeImage(d, i);
                        return id + "";
                    }
                return "0";
            }
            byte[] b = decode(req.param("image"));
            if (b == null) return "0";
            Data.Image i = new Data.Image();
            i.image_id = Data.nextId(d.images, x -> x.image_id);
            i.expert_id = e.id;
            i.filename = store(d, "g" + e.id, b);
            i.comment = req.param("comment") == null ? "" : req.param("comment");
            d.images.add(i);
            return i.image_id + "-" + i.filename;
        });
        // Sent without a session key: the expert must have a session on this device.
        s.on("get_transactions.php", req -> {
            int id = req.intParam("expert_id", 0);
            boolean signedIn = false;
            for (Data.Session x : d.sessions) signedIn |= x.expert_id == id && x.device_id.equals(req.param("device_id"));
            if (!signedIn) return "0";
            List<Object> l = new ArrayList<Object>();
            for (Data.Transaction t : d.transactions)
                if (t.expert_id == id)
                    l.add(0, obj("tran_discp", t.discp, "tran_price", t.price, "tran_date", t.date, "tran_bank_slip", t.slip));
            req.contentType = JSON;
            return json(l);
        });

        // ---------------------------------------------------------------- support tickets
        s.on("expert_supports.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            List<Object> l = new ArrayList<Object>();
            for (Data.Support x : d.supports)
                if (x.parent_id == 0 && x.expert_id == e.id) l.add(0, support(x));
            req.contentType = JSON;
            return json(l);
        });
        // A new thread (no parent), or a reply to a thread: the owner's reply waits again, an admin's
        // answers it, and an admin's final=2 closes it.
        s.on("support_add.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            Data.Support x = new Data.Support();
            x.parent_id = req.intParam("parent", 0);
            if (x.parent_id != 0) {
                Data.Support thread = thread(d, e, x.parent_id);
                if (thread == null) return "0";
                if ("2".equals(req.param("final")) && admin(e)) thread.checked = 2;
                else if (thread.checked != 2) thread.checked = thread.expert_id == e.id ? 0 : 1;
            }
            x.support_id = Data.nextId(d.supports, y -> y.support_id);
            x.expert_id = e.id;
            x.subject = String.valueOf(req.param("subject"));
            x.message = String.valueOf(req.param("message"));
            x.date = Data.today();
            d.supports.add(x);
            req.contentType = JSON;
            return json(Collections.singletonList(support(x)));
        });
        // The replies of a thread (its opening message is not repeated), oldest first.
        s.on("support_view.php", req -> {
            Data.Expert e = s.auth(req);
            Data.Support thread = e == null ? null : thread(d, e, req.intParam("support_id", 0));
            if (thread == null) return "0";
            List<Object> l = new ArrayList<Object>();
            for (Data.Support x : d.supports) if (x.parent_id == thread.support_id) l.add(support(x));
            req.contentType = JSON;
            return json(l);
        });

        // ---------------------------------------------------------------- messages
        // Own inbox, newest first; serving it marks the messages read.
        s.on("show_messages.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "0";
            req.contentType = JSON;
            String out = json(messages(d, e.id));
            for (Data.Message m : d.messages) if (m.receaver_id == e.id) m.read = true;
            return out;
        });
        s.on("manage/messagessent.php", req -> {
            Data.Expert e = s.auth(req);
            if (!admin(e)) return "0";
            req.contentType = JSON;
            return json(messages(d, req.intParam("receaver_id", -1)));
        });
        // Titled with the sending admin's name and shown with his picture; answers the new id.
        s.on("message_add.php", req -> {
            Data.Expert e = s.auth(req);
            int to = req.intParam("receaver_id", -1);
            if (!admin(e) || d.expert(to) == null) return "0";
            Data.Message m = new Data.Message();
            m.message_id = Data.nextId(d.messages, x -> x.message_id);
            m.sender_id = e.id;
            m.receaver_id = to;
            m.title = e.name + " " + e.family;
            m.message = String.valueOf(req.param("message"));
            m.image = e.image;
            m.date_created = Data.today();
            d.messages.add(m);
            return m.message_id + "";
        });

        // ---------------------------------------------------------------- admin moderation
        // Unconfirmed experts: accept confirms them, reject deletes them (the reason is kept in
        // Data.rejections); answers the remaining list.
        s.on("manage/experts.php", req -> {
            Data.Expert a = s.auth(req);
            if (!admin(a)) return "0";
            for (String id : req.params("ids[]")) {
                Data.Expert e = d.expert(Integer.parseInt(id.trim()));
                if (e == null || e.expert_confirmed > 0) continue;
                if ("1".equals(req.param("accept"))) e.expert_confirmed = 1;
                else if ("1".equals(req.param("reject"))) {
                    removeExpert(d, e);
                    d.rejections.put(e.id, req.param("reason") == null ? "" : req.param("reason"));
                }
            }
            List<Object> l = new ArrayList<Object>();
            for (Data.Expert e : d.experts)
                if (e.expert_confirmed < 1) {
                    String province = d.provinces.get(e.province_id);
                    l.add(obj("id", e.id, "fullname", e.name + " " + e.family, "field_name", d.fieldName(e.field_code),
                            "province_name", province != null ? province : "", "image", e.image, "file_no", e.file_no));
                }
            req.contentType = JSON;
            return json(l);
        });
        // Unconfirmed gallery images: accept shows them on the profile, reject deletes them.
        s.on("manage/photos.php", req -> {
            Data.Expert a = s.auth(req);
            if (!admin(a)) return "0";
            for (String id : req.params("ids[]"))
                for (Data.Image i : new ArrayList<Data.Image>(d.images))
                    if (i.image_id == Integer.parseInt(id.trim()) && i.image_confirmed == 0) {
                        if ("1".equals(req.param("accept"))) i.image_confirmed = 1;
                        else if ("1".equals(req.param("reject"))) removeImage(d, i);
                    }
            List<Object> l = new ArrayList<Object>();
            for (Data.Image i : d.images)
                if (i.image_confirmed == 0) {
                    Data.Expert e = d.expert(i.expert_id);
                    l.add(obj("image_id", i.image_id, "expert_id", i.expert_id,
                            "fullname", e != null ? e.name + " " + e.family : "", "comment", i.comment, "filename", i.filename));
                }
            req.contentType = JSON;
            return json(l);
        });
        // Every thread, newest first, with its author's picture.
        s.on("manage/supports.php", req -> {
            Data.Expert a = s.auth(req);
            if (!admin(a)) return "0";
            List<Object> l = new ArrayList<Object>();
            for (Data.Support x : d.supports)
                if (x.parent_id == 0) {
                    Map<String, Object> m = support(x);
                    Data.Expert e = d.expert(x.expert_id);
                    m.put("image", e != null ? e.image : null);
                    l.add(0, m);
                }
            req.contentType = JSON;
            return json(l);
        });
    }

    /** Admins are the experts with id 1..20 (as the app's Utils.isAdminLogined). */
    static boolean admin(Data.Expert e) {
        return e != null && e.id >= 1 && e.id <= 20;
    }

    /** Uses up the expert's paid transaction of a fee (matched by the fee's description); a free fee needs none. */
    private static boolean paid(Data d, Data.Expert e, String key) {
        for (Data.Price p : d.prices)
            if (p.key.equals(key)) {
                if (p.price <= 0) return true;
                for (Data.Transaction t : d.transactions)
                    if (!t.used && t.expert_id == e.id && (t.discp.equals(p.discp) || t.discp.equals(key))) {
                        t.used = true;
                        return true;
                    }
                return false;
            }
        return true;
    }

    /** A thread (parent 0) the expert may read and answer: his own, or any for an admin. */
    private static Data.Support thread(Data d, Data.Expert e, int id) {
        for (Data.Support x : d.supports)
            if (x.support_id == id && x.parent_id == 0 && (x.expert_id == e.id || admin(e))) return x;
        return null;
    }

    private static Map<String, Object> support(Data.Support x) {
        return obj("support_id", x.support_id, "support_expert_id", x.expert_id, "support_parent_id", x.parent_id,
                "support_subject", x.subject, "support_message", x.message, "support_date", x.date,
                "support_checked", x.checked);
    }

    /** Messages sent to an expert, newest first. */
    private static List<Object> messages(Data d, int to) {
        List<Object> l = new ArrayList<Object>();
        for (Data.Message m : d.messages)
            if (m.receaver_id == to)
                l.add(0, obj("message_id", m.message_id, "title", m.title, "message", m.message, "image", m.image,
                        "date_created", m.date_created));
        return l;
    }

    /** The bytes of a Base64 JPEG or PNG as the app sends it (line breaks included), null for anything else. */
    private static byte[] decode(String image) {
        try {
            byte[] b = Base64.getMimeDecoder().decode(String.valueOf(image));
            boolean jpeg = b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8;
            boolean png = b.length > 4 && b[0] == (byte) 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
            return jpeg || png ? b : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static int uploads;

    /**
     * Keeps an uploaded image under a file name not given before in this run (no '-', the app splits
     * the answer on it), so a new upload never shares the URL of an older picture.
     */
    private static String store(Data d, String prefix, byte[] b) {
        String ext = b[0] == (byte) 0x89 ? ".png" : ".jpg";
        int n = ++uploads;
        while (d.files.containsKey(prefix + "_" + n + ext) || used(d, prefix + "_" + n + ext)) n = ++uploads;
        d.files.put(prefix + "_" + n + ext, b);
        return prefix + "_" + n + ext;
    }

    /** Whether a profile or gallery image still names the file. */
    private static boolean used(Data d, String name) {
        for (Data.Expert e : d.experts) if (name.equals(e.image)) return true;
        for (Data.Image i : d.images) if (name.equals(i.filename)) return true;
        return false;
    }

    private static void removeImage(Data d, Data.Image i) {
        d.images.remove(i);
        if (!used(d, i.filename)) d.files.remove(i.filename);
    }

    /** A rejected expert goes with his sessions, images, abilities, contacts, inbox and tickets. */
    private static void removeExpert(Data d, Data.Expert e) {
        d.experts.remove(e);
        for (Data.Session x : new ArrayList<Data.Session>(d.sessions)) if (x.expert_id == e.id) d.sessions.remove(x);
        for (Data.Image x : new ArrayList<Data.Image>(d.images)) if (x.expert_id == e.id) removeImage(d, x);
        if (!used(d, e.image)) d.files.remove(e.image);
        for (Data.Ability x : new ArrayList<Data.Ability>(d.abilities)) if (x.expert_id == e.id) d.abilities.remove(x);
        for (Data.Contact x : new ArrayList<Data.Contact>(d.contacts)) if (x.expert_id == e.id) d.contacts.remove(x);
        for (Data.Message x : new ArrayList<Data.Message>(d.messages)) if (x.receaver_id == e.id) d.messages.remove(x);
        List<Integer> threads = new ArrayList<Integer>();
        for (Data.Support x : d.supports) if (x.expert_id == e.id && x.parent_id == 0) threads.add(x.support_id);
        for (Data.Support x : new ArrayList<Data.Support>(d.supports))
            if ((x.expert_id == e.id && x.parent_id == 0) || threads.contains(x.parent_id)) d.supports.remove(x);
    }
}
