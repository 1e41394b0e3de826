// Local stand-in for the app's web server (for tests and runs): the in-memory state it serves,
// seeded from stubs/server/data.txt. Tests may read and change every field.
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/*
 * Entities (all public lists/maps, ids are ints unless noted):
 *   experts       Expert: account + profile; password is kept PLAIN here (the server encrypts it when sending)
 *   sessions      Session(expert_id, mobile, device_id, key): made by login/signup, ended by logout
 *   views         View(device_id, src_id, dest_id, time ms): view log of view_expert (lastseens, views_count)
 *   images        Image(image_id, expert_id, filename, comment, image_confirmed): gallery images
 *   files         filename -> bytes of uploaded images (served under /android/job.vakil/images/)
 *   abilities     Ability(abilities_id, expert_id, qual_id, abilities_value)
 *   contacts      Contact(contact_id, expert_id, contact_type 0 phone/1 email, contact_name, contact_value)
 *   messages      Message(message_id, sender_id, receaver_id, title, message, image, date_created, read)
 *   news          News(news_id, title, explan, icon file name, link, date)
 *   supports      Support(support_id, expert_id, parent_id 0 = thread else thread id, subject, message, date,
 *                 checked 0 waiting / 1 answered / 2 closed)
 *   transactions  Transaction(id, expert_id 0 while signing up, device_id, slip, price, discp, date, signup, used)
 *   prices        Price(key, price, discp): keys signup<N>, changefield, publish
 *   tools         Tool(caption, pkg, directlink, needlogin, image)
 *   shopItems     ShopItem(name, title, image, price, discount, link, params field -> value)
 *   banners       Banner(tier 1 = advertisements / 2 = advertisements2, image, link, width, height, tag 0..3)
 *   rates         Rate(kind currency/gold/bource, name, buy, sell)
 *   takhirRows    "year;12 monthly values;avg;tavarrom", takhirVersion, takhirAppVersion
 *   provinces     id -> name; cities City(id, province_id, name)
 *   groups        FieldGroup(id, parent (top level 100003), name); fields Field(id, parent_id, name);
 *                 quals Qual(id, field_id, name)
 *   pages         file name (rules.htm, guide_usage.htm, guide_base.htm) -> HTML body
 *   lowest, current   version gate of check_lowestversion.php
 *   forgotCodes   mobile -> recovery code given by forgot.php
 */
public class Data {
    public static class Expert {
        public int id, gender, expert_group, field_code, file_no, city_id, province_id;
        public int expert_confirmed, expert_publishing_status, expert_type, weight, credit;
        public String mobile, password, name, family, date_start, date_created, location, location_latlong, explan;
        public String image = "blank_user.png";
    }
    public static class Session { public int expert_id; public String mobile, device_id, key; }
    public static class View { public String device_id; public int src_id, dest_id; public long time; }
    public static class Image { public int image_id, expert_id, image_confirmed; public String filename, comment; }
    public static class Ability { public int abilities_id, expert_id, qual_id, abilities_value; }
    public static class Contact { public int contact_id, expert_id, contact_type; public String contact_name, contact_value; }
    public static class Message {
        public int message_id, sender_id, receaver_id; public boolean read;
        public String title, message, image, date_created;
    }
    public static class News { public int news_id; public String title, explan, icon, link, date; }
    public static class Support {
        public int support_id, expert_id, parent_id, checked; public String subject, message, date;
    }
    public static class Transaction {
        public int id, expert_id, price; public boolean signup, used;
        public String device_id, slip, discp, date;
    }
    public static class Price { public String key, discp; public int price; }
    public static class Tool { public String caption, pkg, directlink, image; public int needlogin; }
    public static class ShopItem {
        public String name, title, image, link; public int price, discount;
        public Map<String, String> params = new LinkedHashMap<String, String>();
    }
    public static class Banner { public int tier, width, height, tag; public String image, link; }
    public static class Rate { public String kind, name; public long buy, sell; }
    public static class City { public int id, province_id; public String name; }
    public static class FieldGroup { public int id, parent; public String name; }
    public static class Field { public int id, parent_id; public String name; }
    public static class Qual { public int id, field_id; public String name; }

    public final List<Expert> experts = new ArrayList<Expert>();
    public final List<Session> sessions = new ArrayList<Session>();
    public final List<View> views = new ArrayList<View>();
    public final List<Image> images = new ArrayList<Image>();
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    public final List<Ability> abilities = new ArrayList<Ability>();
    public final List<Contact> contacts = new ArrayList<Contact>();
    public final List<Message> messages = new ArrayList<Message>();
    public final List<News> news = new ArrayList<News>();
    public final List<Support> supports = new ArrayList<Support>();
    public final List<Transaction> transactions = new ArrayList<Transaction>();
    public final List<Price> prices = new ArrayList<Price>();
    public final List<Tool> tools = new ArrayList<Tool>();
    public final List<ShopItem> shopItems = new ArrayList<ShopItem>();
    public final List<Banner> banners = new ArrayList<Banner>();
    public final List<Rate> rates = new ArrayList<Rate>();
    public final List<String> takhirRows = new ArrayList<String>();
    public String takhirVersion = "1", takhirAppVersion = "1";
    public final Map<Integer, String> provinces = new LinkedHashMap<Integer, String>();
    public final List<City> cities = new ArrayList<City>();
    public final List<FieldGroup> groups = new ArrayList<FieldGroup>();
    public final List<Field> fields = new ArrayList<Field>();
    public final List<Qual> quals = new ArrayList<Qual>();
    public final Map<String, String> pages = new LinkedHashMap<String, String>();
    public String lowest = "", current = "";
    public final Map<String, String> forgotCodes = new HashMap<String, String>();
    /** Expert id -> reason given by manage/experts.php when it rejected (deleted) that expert. */
    public final Map<Integer, String> rejections = new HashMap<Integer, String>();

    public Expert expert(int id) {
        for (Expert e : experts) if (e.id == id) return e;
        return null;
    }

    public Expert expertByMobile(String mobile) {
        for (Expert e : experts) if (e.mobile.equals(mobile)) return e;
        return null;
    }

    public String fieldName(int id) {
        for (Field f : fields) if (f.id == id) return f.name;
        return "";
    }

    public City city(int id) {
        for (City c : cities) if (c.id == id) return c;
        return null;
    }

    public String qualName(int id) {
        for (Qual q : quals) if (q.id == id) return q.name;
        return "";
    }

    /** Next free id of a list, read through the given id getter. */
    public static <T> int nextId(List<T> list, java.util.function.ToIntFunction<T> id) {
        int max = 0;
        for (T t : list) max = Math.max(max, id.applyAsInt(t));
        return max + 1;
    }

    /** Today's Persian (solar) date as yyyy/mm/dd, the 10-character form the app accepts. */
    public static String today() {
        return solar(LocalDate.now());
    }

    public static String solar(LocalDate date) {
        long days = date.toEpochDay() - LocalDate.of(2024, 3, 20).toEpochDay(); // 1403/01/01
        int y = 1403;
        while (days < 0) { y--; days += yearLength(y); }
        while (days >= yearLength(y)) { days -= yearLength(y); y++; }
        int m = 1;
        while (true) {
            int len = m <= 6 ? 31 : m <= 11 ? 30 : yearLength(y) - 336;
            if (days < len) break;
            days -= len;
            m++;
        }
        return String.format("%04d/%02d/%02d", y, m, days + 1);
    }

    private static int yearLength(int y) {
        int r = ((y % 33) + 33) % 33;
        return (r == 1 || r == 5 || r == 9 || r == 13 || r == 17 || r == 22 || r == 26 || r == 30) ? 366 : 365;
    }

    /** Reads the seed file: one record a line, fields split by '|', '#' starts a comment line. */
    public static Data load(InputStream file) throws IOException {
        Data d = new Data();
        BufferedReader in = new BufferedReader(new InputStreamReader(file, "UTF-8"));
        try {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.trim().isEmpty() || line.startsWith("#")) continue;
                d.add(line.split("\\|", -1));
            }
        } finally {
            in.close();
        }
        return d;
    }

    private void add(String[] f) {
        String k = f[0];
        if (k.equals("version")) { lowest = f[1]; current = f[2]; }
        else if (k.equals("province")) provinces.put(i(f[1]), f[2]);
        else if (k.equals("city")) { City c = new City(); c.id = i(f[1]); c.province_id = i(f[2]); c.name = f[3]; cities.add(c); }
        else if (k.equals("group")) { FieldGroup g = new FieldGroup(); g.id = i(f[1]); g.parent = i(f[2]); g.name = f[3]; groups.add(g); }
        else if (k.equals("field")) { Field x = new Field(); x.id = i(f[1]); x.parent_id = i(f[2]); x.name = f[3]; fields.add(x); }
        else if (k.equals("qual")) { Qual q = new Qual(); q.id = i(f[1]); q.field_id = i(f[2]); q.name = f[3]; quals.add(q); }
        else if (k.equals("expert")) {
            Expert e = new Expert();
            e.id = i(f[1]); e.mobile = f[2]; e.password = f[3]; e.name = f[4]; e.family = f[5]; e.gender = i(f[6]);
            e.expert_group = i(f[7]); e.field_code = i(f[8]); e.file_no = i(f[9]); e.city_id = i(f[10]);
            e.province_id = i(f[11]); e.date_start = f[12]; e.date_created = f[13]; e.location = f[14];
            e.location_latlong = f[15]; e.explan = f[16]; e.image = f[17]; e.expert_confirmed = i(f[18]);
            e.expert_publishing_status = i(f[19]); e.expert_type = i(f[20]); e.weight = i(f[21]); e.credit = i(f[22]);
            experts.add(e);
        }
        else if (k.equals("image")) {
            Image x = new Image(); x.image_id = i(f[1]); x.expert_id = i(f[2]); x.filename = f[3]; x.comment = f[4];
            x.image_confirmed = i(f[5]); images.add(x);
        }
        else if (k.equals("ability")) {
            Ability a = new Ability(); a.abilities_id = i(f[1]); a.expert_id = i(f[2]); a.qual_id = i(f[3]);
            a.abilities_value = i(f[4]); abilities.add(a);
        }
        else if (k.equals("contact")) {
            Contact c = new Contact(); c.contact_id = i(f[1]); c.expert_id = i(f[2]); c.contact_type = i(f[3]);
            c.contact_name = f[4]; c.contact_value = f[5]; contacts.add(c);
        }
        else if (k.equals("message")) {
            Message m = new Message(); m.message_id = i(f[1]); m.sender_id = i(f[2]); m.receaver_id = i(f[3]);
            m.title = f[4]; m.message = f[5]; m.image = f[6].isEmpty() ? null : f[6]; m.date_created = f[7];
            m.read = f[8].equals("1"); messages.add(m);
        }
        else if (k.equals("news")) {
            News n = new News(); n.news_id = i(f[1]); n.title = f[2]; n.explan = f[3]; n.icon = f[4]; n.link = f[5];
            n.date = f[6]; news.add(n);
        }
        else if (k.equals("support")) {
            Support s = new Support(); s.support_id = i(f[1]); s.expert_id = i(f[2]); s.parent_id = i(f[3]);
            s.subject = f[4]; s.message = f[5]; s.date = f[6]; s.checked = i(f[7]); supports.add(s);
        }
        else if (k.equals("tran")) {
            Transaction t = new Transaction(); t.id = i(f[1]); t.expert_id = i(f[2]); t.device_id = f[3]; t.slip = f[4];
            t.price = i(f[5]); t.discp = f[6]; t.date = f[7]; t.used = true; transactions.add(t);
        }
        else if (k.equals("price")) { Price p = new Price(); p.key = f[1]; p.price = i(f[2]); p.discp = f[3]; prices.add(p); }
        else if (k.equals("tool")) {
            Tool t = new Tool(); t.caption = f[1]; t.pkg = f[2]; t.directlink = f[3]; t.needlogin = i(f[4]); t.image = f[5];
            tools.add(t);
        }
        else if (k.equals("shop")) {
            ShopItem s = new ShopItem(); s.name = f[1]; s.title = f[2]; s.image = f[3]; s.price = i(f[4]);
            s.discount = i(f[5]); s.link = f[6];
            for (String kv : f[7].split(",")) if (kv.contains("=")) s.params.put(kv.split("=")[0], kv.split("=")[1]);
            shopItems.add(s);
        }
        else if (k.equals("banner")) {
            Banner b = new Banner(); b.tier = i(f[1]); b.image = f[2]; b.link = f[3]; b.width = i(f[4]);
            b.height = i(f[5]); b.tag = i(f[6]); banners.add(b);
        }
        else if (k.equals("rate")) {
            Rate r = new Rate(); r.kind = f[1]; r.name = f[2]; r.buy = Long.parseLong(f[3]); r.sell = Long.parseLong(f[4]);
            rates.add(r);
        }
        else if (k.equals("takhir")) { takhirVersion = f[1]; takhirAppVersion = f[2]; }
        else if (k.equals("takhirrow")) takhirRows.add(f[1]);
        else if (k.equals("page")) pages.put(f[1], f[2]);
        else throw new IllegalArgumentException("unknown record " + k);
    }

    private static int i(String s) {
        return Integer.parseInt(s.trim());
    }
}
