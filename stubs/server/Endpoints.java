// Local stand-in for the app's web server (for tests and runs): start-up and account, browsing and
// search, prices, bank page and shop, tools, static files and images, and the takhir index.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubs.server.StubServer.Request;

import static stubs.server.StubServer.json;
import static stubs.server.StubServer.obj;

class Endpoints {
    static final String JSON = "application/json; charset=utf-8", HTML = "text/html; charset=utf-8";
    private static final SecureRandom random = new SecureRandom();

    static void register(final StubServer s) {
        final Data d = s.data;

        // ---------------------------------------------------------------- start-up and account
        s.on("check_lowestversion.php", req -> {
            req.contentType = JSON;
            return json(obj("lowest", d.lowest, "current", d.current));
        });
        s.on("temp_readallgroups.php", req -> {
            req.contentType = JSON;
            List<Object> l = new ArrayList<Object>();
            for (Data.FieldGroup g : d.groups)
                l.add(obj("fields_group_id", g.id, "fields_group_parent", g.parent, "fields_group_name", g.name));
            return json(l);
        });
        s.on("temp_readallfields.php", req -> {
            req.contentType = JSON;
            List<Object> l = new ArrayList<Object>();
            for (Data.Field f : d.fields) l.add(obj("field_id", f.id, "field_parent_id", f.parent_id, "field_name", f.name));
            return json(l);
        });
        s.on("temp_readallquals.php", req -> {
            req.contentType = JSON;
            List<Object> l = new ArrayList<Object>();
            for (Data.Qual q : d.quals) l.add(obj("qual_id", q.id, "qual_field_id", q.field_id, "qual_name", q.name));
            return json(l);
        });
        s.on("signup/check.php", req -> {
            Data.Expert e = s.auth(req);
            if (e == null) return "[null]";
            req.contentType = JSON;
            return "[" + json(s.expertJson(e, true)) + "]";
        });
        s.on("signup/login.php", req -> {
            Data.Expert e = d.expertByMobile(String.valueOf(req.param("mobile")));
            if (e == null || !StubServer.decrypt(req.param("password")).equals(e.password)) return "0";
            req.contentType = JSON;
            return json(Collections.singletonList(session(s, e, req.param("device_id"))));
        });
        s.on("signup/signup.php", req -> {
            req.contentType = JSON;
            String mobile = String.valueOf(req.param("mobile"));
            Data.Expert old = d.expertByMobile(mobile);
            if (old != null)
                return json(Collections.singletonList(obj("session_expert_id", "0", "expert_name", old.name + " " + old.family)));
            Data.Transaction paid = null;
            for (Data.Transaction t : d.transactions)
                if (!t.used && t.expert_id == 0 && t.slip.equals(req.param("tran_bank_slip"))) paid = t;
            boolean free = false;
            for (Data.Price p : d.prices) free |= p.key.startsWith("signup") && p.price <= 0;
            if (paid == null && !(free && "0".equals(req.param("tran_bank_slip")))) return "0";
            Data.Expert e = new Data.Expert();
            e.id = Data.nextId(d.experts, x -> x.id);
            while (e.id == 100) e.id++;
            e.mobile = mobile;
            e.password = StubServer.decrypt(req.param("password"));
            e.name = String.valueOf(req.param("name"));
            e.family = String.valueOf(req.param("family"));
            e.gender = req.intParam("gender", 0);
            e.field_code = req.intParam("field_code", 0);
            e.city_id = req.intParam("city", 0);
            Data.City c = d.city(e.city_id);
            e.province_id = c != null ? c.province_id : 0;
            e.file_no = req.intParam("file_no", 0);
            e.expert_group = req.intParam("expert_group", 0);
            e.date_start = "";
            e.date_created = Data.today();
            e.location = e.explan = "";
            e.location_latlong = "0,0";
            d.experts.add(e);
            for (Data.Qual q : d.quals)
                if (q.field_id == e.field_code) {
                    Data.Ability a = new Data.Ability();
                    a.abilities_id = Data.nextId(d.abilities, x -> x.abilities_id);
                    a.expert_id = e.id;
                    a.qual_id = q.id;
                    d.abilities.add(a);
                }
            if (paid != null) {
                paid.expert_id = e.id;
                paid.used = true;
            } else {
                Data.Transaction t = new Data.Transaction();
                t.id = Data.nextId(d.transactions, x -> x.id);
                t.expert_id = e.id;
                t.device_id = req.param("device_id");
                t.slip = "0";
                t.discp = String.valueOf(req.param("tran_discp"));
                t.date = Data.today();
                t.signup = t.used = true;
                d.transactions.add(t);
            }
            return json(Collections.singletonList(session(s, e, req.param("device_id"))));
        });
        s.on("signup/forgot.php", req -> {
            String mobile = String.valueOf(req.param("mobile"));
            if (d.expertByMobile(mobile) == null) return "0";
            String code = String.valueOf(10000 + random.nextInt(90000));
            d.forgotCodes.put(mobile, code);
            return code;
        });
        s.on("signup/changepass.php", req -> {
            String mobile = String.valueOf(req.param("mobile"));
            Data.Expert e = d.expertByMobile(mobile), signedIn = s.auth(req);
            if (e == null || (signedIn != e && d.forgotCodes.remove(mobile) == null)) return "0";
            String pass = StubServer.decrypt(req.param("password"));
            if (pass.isEmpty()) return "0";
            e.password = pass;
            return "1";
        });
        s.on("signup/logout.php", req -> {
            int n = d.sessions.size();
            for (Data.Session x : new ArrayList<Data.Session>(d.sessions))
                if (x.key.equals(req.param("session_key")) && x.mobile.equals(req.param("session_mobile"))
                        && x.device_id.equals(req.param("device_id")))
                    d.sessions.remove(x);
            return n == d.sessions.size() ? "0" : "1";
        });

        // ---------------------------------------------------------------- browse, search and view
        s.on("homepage.php", req -> {
            req.contentType = JSON;
            List<Object> ads = new ArrayList<Object>(), ads2 = new ArrayList<Object>();
            for (Data.Banner b : d.banners)
                (b.tier == 1 ? ads : ads2).add(obj("advertise_image", b.image, "advertise_link", b.link,
                        "advertise_width", b.width, "advertise_height", b.height, "advertise_tag", b.tag));
            List<Object> seen = new ArrayList<Object>();
            List<Integer> seenIds = new ArrayList<Integer>();
            int count = req.intParam("count", 15);
            for (int i = d.views.size() - 1; i >= 0 && seenIds.size() < count; i--) {
                Data.View v = d.views.get(i);
                Data.Expert e = d.expert(v.dest_id);
                if (v.device_id.equals(req.param("device_id")) && e != null && visible(e) && !seenIds.contains(e.id)) {
                    seenIds.add(e.id);
                    seen.add(row(d, e));
                }
            }
            List<Data.Expert> newest = filter(s, req, false);
            Collections.reverse(newest);
            return json(obj("advertisements", ads, "advertisements2", ads2, "lastseens", seen,
                    "lastmembers", rows(d, page(newest, req))));
        });
        StubServer.Handler vips = req -> {
            req.contentType = JSON;
            List<Data.Expert> l = filter(s, req, true);
            if (req.param("page") != null) l = page(l, req);
            List<Object> out = new ArrayList<Object>();
            for (Data.Expert e : l) out.add(s.expertJson(e, false));
            return json(out);
        };
        s.on("vip_all.php", vips);
        s.on("kanoon_vip.php", req -> {
            req.params.put("group", Collections.singletonList("0"));
            return vips.handle(req);
        });
        s.on("markaz_vip.php", req -> {
            req.params.put("group", Collections.singletonList("1"));
            return vips.handle(req);
        });
        s.on("show_experts.php", req -> {
            req.contentType = JSON;
            List<Data.Expert> l = filter(s, req, false);
            Collections.reverse(l);
            return json(rows(d, page(l, req)));
        });
        s.on("search_experts.php", req -> {
            req.contentType = JSON;
            List<Data.Expert> vip = new ArrayList<Data.Expert>(), general = new ArrayList<Data.Expert>();
            for (Data.Expert e : filter(s, req, false)) (e.weight > 0 ? vip : general).add(e);
            Collections.reverse(general);
            return json(obj("vip", rows(d, req.intParam("page", 0) == 0 ? vip : new ArrayList<Data.Expert>()),
                    "general", rows(d, page(general, req))));
        });
        s.on("random_expert.php", req -> {
            req.contentType = JSON;
            List<Data.Expert> l = filter(s, req, false);
            List<Object> out = new ArrayList<Object>();
            if (!l.isEmpty()) out.add(row(d, l.get(new Random().nextInt(l.size()))));
            return json(out);
        });
        s.on("view_expert.php", req -> {
            req.contentType = JSON;
            Data.Expert e = d.expert(req.intParam("dest_id", 0));
            if (e == null) return "{}";
            int src = req.intParam("src_id", 0);
            if (src != e.id) {
                Data.View v = new Data.View();
                v.device_id = String.valueOf(req.param("device_id"));
                v.src_id = src;
                v.dest_id = e.id;
                v.time = System.currentTimeMillis();
                d.views.add(v);
            }
            return json(obj("expert", s.expertJson(e, false)));
        });
        s.on("news.php", req -> {
            req.contentType = JSON;
            List<Object> l = new ArrayList<Object>();
            for (int i = d.news.size() - 1; i >= 0; i--) {
                Data.News n = d.news.get(i);
                l.add(obj("news_id", n.news_id, "news_title", n.title, "news_explan", n.explan,
                        "news_icon", n.icon.isEmpty() ? "" : req.base() + "/android/job.vakil/images/" + n.icon,
                        "news_link", n.link, "news_date", n.date));
            }
            return json(l);
        });

        // ---------------------------------------------------------------- prices, bank page, shop
        s.on("prices.php", req -> {
            req.contentType = JSON;
            Map<String, Object> m = obj();
            for (Data.Price p : d.prices) {
                m.put(p.key, p.price);
                if (!p.discp.isEmpty()) m.put(p.key + "_discp", p.discp);
            }
            return json(m);
        });
        // Billing stand-in: it never takes a payment, every visit ends unpaid.
        s.on("pay.php", req -> {
            req.contentType = HTML;
            return "<html><body>er-unpaid-" + req.intParam("price", 0) + "</body></html>";
        });
        s.on("trans_add.php", req -> {
            Data.Expert e = s.auth(req);
            Data.Transaction t = new Data.Transaction();
            t.id = Data.nextId(d.transactions, x -> x.id);
            t.expert_id = e != null ? e.id : 0;
            t.device_id = req.param("device_id");
            t.slip = String.valueOf(req.param("tran_bank_slip"));
            t.price = req.intParam("tran_price", 0);
            t.discp = String.valueOf(req.param("tran_discp"));
            t.signup = "1".equals(req.param("signup"));
            t.date = Data.today();
            d.transactions.add(t);
            return "1";
        });
        s.on("shop.php", req -> {
            req.contentType = JSON;
            List<Object> l = new ArrayList<Object>();
            for (Data.ShopItem i : d.shopItems)
                l.add(obj("name", i.name, "title", i.title, "image", i.image, "price", i.price,
                        "discount", i.discount, "link", i.link, "params", i.params));
            return json(l);
        });

        // ---------------------------------------------------------------- tools
        s.on("tools.php", req -> {
            req.contentType = JSON;
            List<Object> l = new ArrayList<Object>();
            for (Data.Tool t : d.tools)
                l.add(obj("caption", t.caption, "package", t.pkg, "directlink", t.directlink,
                        "needlogin", t.needlogin, "image", t.image));
            return json(l);
        });
        StubServer.Handler rates = req -> {
            req.contentType = HTML;
            String kind = req.path.substring(req.path.lastIndexOf("tool_") + 5, req.path.length() - 4);
            DecimalFormat f = new DecimalFormat("#,###");
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\">"
                    + "<h3>نرخ زنده " + (kind.equals("gold") ? "طلا و سکه" : kind.equals("currency") ? "ارز" : "بورس")
                    + " - " + Data.today() + "</h3><table border=\"1\"><tr><th>نام</th><th>خرید</th><th>فروش</th></tr>");
            for (Data.Rate r : d.rates)
                if (r.kind.equals(kind))
                    sb.append("<tr><td>").append(r.name).append("</td><td>").append(f.format(r.buy))
                            .append("</td><td>").append(f.format(r.sell)).append("</td></tr>");
            if (!sb.toString().contains("<td>")) // no stored rates of this kind: the prices are being updated
                return "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\">قیمت ها در حال بروزرسانی است</body></html>";
            return sb.append("</table></body></html>").toString();
        };
        s.on("tool_currency.php", rates);
        s.on("tool_gold.php", rates);
        s.on("tool_bource.php", rates);

        // ---------------------------------------------------------------- files, images, apk
        for (final String page : new String[]{"rules.htm", "guide_usage.htm", "guide_base.htm"})
            s.on("files/" + page, req -> {
                req.contentType = HTML;
                return "<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\">"
                        + d.pages.getOrDefault(page, "") + "</body></html>";
            });
        s.on("show_prices.php", req -> {
            req.contentType = HTML;
            StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body dir=\"rtl\">"
                    + "<h3>تعرفه ها</h3><table border=\"1\">");
            DecimalFormat f = new DecimalFormat("#,###");
            for (Data.Price p : d.prices)
                sb.append("<tr><td>").append(p.discp.isEmpty() ? p.key : p.discp).append("</td><td>")
                        .append(f.format(p.price)).append(" ریال</td></tr>");
            return sb.append("</table></body></html>").toString();
        });
        s.on("apk/vakil.apk", req -> {
            req.contentType = "application/vnd.android.package-archive";
            // The body is a ZIP archive holding only a version.txt entry with d.current, not an
            // installable Android package, although the content type above announces one; the app
            // gets no manifest or code from it, only a readable archive whose one entry carries
            // the version string.
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ZipOutputStream z = new ZipOutputStream(b);
            z.putNextEntry(new ZipEntry("version.txt"));
            z.write(d.current.getBytes("UTF-8"));
            z.close();
            req.bytes = b.toByteArray();
            return null;
        });
        // ---------------------------------------------------------------- takhir index
        s.on("takhir.xml", req -> {
            req.contentType = "text/xml; charset=utf-8";
            StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><takhir><ver>")
                    .append(d.takhirVersion).append("</ver><appversion>").append(d.takhirAppVersion).append("</appversion>");
            for (String r : d.takhirRows) sb.append("<record>").append(r).append("</record>");
            return sb.append("</takhir>").toString();
        });

        // Anything else: images under .../images/<file>, and each shop item's <link>.php.
        s.on("*", req -> {
            int at = req.path.indexOf("/images/");
            if (at >= 0) return image(d, req, req.path.substring(at + 8));
            for (Data.ShopItem i : d.shopItems)
                if (req.path.endsWith("/" + i.link + ".php")) return buy(s, i, req);
            req.status = 404;
            return "not found: " + req.path;
        });
    }

    /** A new session of the expert for this device, as login and signup answer it. */
    private static Map<String, Object> session(StubServer s, Data.Expert e, String device) {
        Data.Session x = new Data.Session();
        x.expert_id = e.id;
        x.mobile = e.mobile;
        x.device_id = String.valueOf(device);
        x.key = new java.math.BigInteger(128, random).toString(16);
        s.data.sessions.add(x);
        return obj("session_mobile", Long.parseLong(e.mobile), "session_expert_id", e.id, "session_key", x.key,
                "expert_image", e.image, "expert_name", e.name + " " + e.family, "expert", s.expertJson(e, true),
                "messages", s.unread(e.id));
    }

    /** Confirmed and published: shown to the public. */
    static boolean visible(Data.Expert e) {
        return e.expert_confirmed > 0 && e.expert_publishing_status == 1;
    }

    /** Visible experts (only VIPs when vipOnly) matching the filter parameters the app sends, oldest first. */
    private static List<Data.Expert> filter(StubServer s, Request req, boolean vipOnly) {
        String name = req.param("name") == null ? "" : req.param("name").trim();
        int province = req.intParam("province_id", -1), city = req.intParam("city_id", -1),
                gender = req.intParam("gender", -1), group = req.intParam("group", -1),
                field = req.intParam("field_code", -1), qual = req.intParam("abilities_qual_id", -1);
        List<Data.Expert> l = new ArrayList<Data.Expert>();
        for (Data.Expert e : s.data.experts) {
            if (!visible(e) || (vipOnly && e.weight <= 0)) continue;
            if (!name.isEmpty() && !(e.name + " " + e.family).contains(name)) continue;
            // province 32 (city 3200) is the lists' "all provinces" entry
            if ((province > -1 && province != 32 && e.province_id != province) || (city > 0 && city != 3200 && e.city_id != city)
                    || (gender > -1 && e.gender != gender) || (group > -1 && e.expert_group != group)
                    || (field > -1 && e.field_code != field))
                continue;
            boolean has = qual < 0;
            for (Data.Ability a : s.data.abilities)
                has |= a.expert_id == e.id && a.qual_id == qual && a.abilities_value > 0;
            if (has) l.add(e);
        }
        return l;
    }

    private static List<Data.Expert> page(List<Data.Expert> l, Request req) {
        int count = req.intParam("count", 15), from = req.intParam("page", 0) * count;
        return from >= l.size() || from < 0 ? new ArrayList<Data.Expert>() : l.subList(from, Math.min(l.size(), from + count));
    }

    private static Map<String, Object> row(Data d, Data.Expert e) {
        String province = d.provinces.get(e.province_id);
        return obj("id", e.id, "name", e.name, "family", e.family, "mobile", Long.parseLong(e.mobile),
                "expert_group", e.expert_group, "province_id", e.province_id,
                "province_name", province != null ? province : "", "field_name", d.fieldName(e.field_code),
                "image", e.image, "weight", e.weight);
    }

    private static List<Object> rows(Data d, List<Data.Expert> l) {
        List<Object> out = new ArrayList<Object>();
        for (Data.Expert e : l) out.add(row(d, e));
        return out;
    }

    /** A shop item's completion script: needs an unused paid transaction of the item; sets the item's fields. */
    private static String buy(StubServer s, Data.ShopItem item, Request req) throws Exception {
        Data.Expert e = s.auth(req);
        if (e == null) return "0";
        Data.Transaction paid = null;
        for (Data.Transaction t : s.data.transactions)
            if (!t.used && t.expert_id == e.id && item.title.equals(t.discp)) paid = t;
        if (paid == null) return "0";
        paid.used = true;
        List<String> fields = req.params("fields[]"), values = req.params("values[]");
        for (int i = 0; i < fields.size() && i < values.size(); i++) {
            if (!item.params.containsKey(fields.get(i))) continue;
            java.lang.reflect.Field f = Data.Expert.class.getField(fields.get(i));
            f.set(e, f.getType() == int.class ? (Object) Integer.parseInt(values.get(i)) : values.get(i));
        }
        return "1";
    }

    /** An uploaded image, or a plain placeholder for a name the seed data uses. */
    private static String image(Data d, Request req, String name) {
        byte[] b = d.files.get(name);
        if (b != null) {
            req.contentType = b.length > 1 && b[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            req.bytes = b;
            return null;
        }
        List<String> known = new ArrayList<String>();
        known.add("blank_user.png");
        for (Data.Expert e : d.experts) known.add(e.image);
        for (Data.Image i : d.images) known.add(i.filename);
        for (Data.Tool t : d.tools) known.add(t.image);
        for (Data.ShopItem i : d.shopItems) known.add(i.image);
        for (Data.Banner x : d.banners) known.add(x.image);
        for (Data.News n : d.news) known.add(n.icon);
        for (Data.Message m : d.messages) known.add(m.image);
        if (!known.contains(name)) {
            req.status = 404;
            return "not found: " + name;
        }
        // Names that the seed data mentions but no upload supplied get a generated 64x64 PNG of
        // one colour from png(name.hashCode()), not a real picture. Each colour channel is 64 plus
        // seven bits of the hash, so every value falls in 64..191, and the same name always gives
        // the same colour.
        req.contentType = "image/png";
        req.bytes = png(name.hashCode());
        return null;
    }

    /** A 64x64 PNG of one colour taken from the seed. */
    static byte[] png(int seed) {
        try {
            int w = 64;
            byte[] raw = new byte[w * (1 + w * 3)];
            for (int y = 0; y < w; y++)
                for (int x = 0; x < w; x++) {
                    int o = y * (1 + w * 3) + 1 + x * 3;
                    raw[o] = (byte) (64 + (seed & 0x7f));
                    raw[o + 1] = (byte) (64 + ((seed >> 8) & 0x7f));
                    raw[o + 2] = (byte) (64 + ((seed >> 16) & 0x7f));
                }
            Deflater def = new Deflater();
            def.setInput(raw);
            def.finish();
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            while (!def.finished()) z.write(buf, 0, def.deflate(buf));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 2, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws java.io.IOException {
        byte[] t = type.getBytes("US-ASCII");
        out.write(int4(data.length));
        out.write(t);
        out.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(int4((int) crc.getValue()));
    }

    private static byte[] int4(int v) {
        return new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v};
    }
}
