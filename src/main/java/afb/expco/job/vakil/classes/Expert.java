/*
 * Data holder for one expert, filled from a JSON object by one constructor or left empty by the
 * other. The JSON constructor copies only keys that are present, so absent ones keep Java defaults
 * (0, null, empty lists). It builds the images, abilities and contacts lists from nested arrays.
 * getLatLong parses the stored coordinate text, and getLatLng turns that result into a map LatLng.
 * The list element types are Serializable too, so a whole expert can go through Java
 * serialization.
 */
package afb.expco.job.vakil.classes;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One expert as the server sends it (view_expert's "expert" object, check's LoginInfo).
 */
public class Expert implements Serializable {

    public int id;
    public String name;
    public String family;
    public String mobile;
    public String province;
    public int province_id;
    public String city;
    public int city_id;
    public int expert_group;
    public String password;
    public String field_name;
    public int field_code;
    public int file_no;
    public int weight;
    public int credit;
    public String date_created;
    public String date_started;
    public int gender;
    public int expert_publishing_status;
    public int expert_confirmed;
    public int expert_type;
    public String location_latlong;
    public String location;
    public String explan;
    public int views_count;
    public String profile_image;
    /**
     * The lists start empty, and the JSON constructor only appends to them.
     */
    public ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();
    public ArrayList<Ability> abilities = new ArrayList<Ability>();
    public ArrayList<Contact> contacts = new ArrayList<Contact>();

    public Expert() {
    }

    /**
     * Throws JSONException in two cases: a present key has the wrong type, or a nested entry lacks
     * a key that is read without a has check. Either way no object is returned.
     */
    public Expert(JSONObject item) throws JSONException {
        if (item.has("id"))
            this.id = item.getInt("id");
        if (item.has("name"))
            this.name = item.getString("name");
        if (item.has("family"))
            this.family = item.getString("family");
        if (item.has("province_name"))
            this.province = item.getString("province_name");
        if (item.has("mobile"))
            this.mobile = item.getString("mobile");
        if (item.has("province_id"))
            this.province_id = item.getInt("province_id");
        if (item.has("city_name"))
            this.city = item.getString("city_name");
        // The city comes as city_id or, failing that, as city_code. city_id wins when both are
        // present.
        if (item.has("city_id"))
            this.city_id = item.getInt("city_id");
        else if (item.has("city_code"))
            this.city_id = item.getInt("city_code");
        if (item.has("expert_group"))
            this.expert_group = item.getInt("expert_group");
        if (item.has("password"))
            this.password = item.getString("password");
        if (item.has("field_name"))
            this.field_name = item.getString("field_name");
        if (item.has("field_code"))
            this.field_code = item.getInt("field_code");
        if (item.has("file_no"))
            this.file_no = item.getInt("file_no");
        if (item.has("weight"))
            this.weight = item.getInt("weight");
        if (item.has("credit"))
            this.credit = item.getInt("credit");
        if (item.has("date_created"))
            this.date_created = item.getString("date_created");
        // The server key date_start fills date_started.
        if (item.has("date_start"))
            this.date_started = item.getString("date_start");
        if (item.has("gender"))
            this.gender = item.getInt("gender");
        if (item.has("expert_publishing_status"))
            this.expert_publishing_status = item.getInt("expert_publishing_status");
        if (item.has("expert_confirmed"))
            this.expert_confirmed = item.getInt("expert_confirmed");
        if (item.has("expert_type"))
            this.expert_type = item.getInt("expert_type");
        if (item.has("location_latlong"))
            this.location_latlong = item.getString("location_latlong");
        if (item.has("location"))
            this.location = item.getString("location");
        if (item.has("explan"))
            this.explan = item.getString("explan");
        // views_count may be JSON null. The isNull check stops getInt from throwing, and the field
        // stays 0.
        if (item.has("views_count") && !item.isNull("views_count"))
            this.views_count = item.getInt("views_count");
        // The key image (singular) fills profile_image; the array images below fills the gallery
        // list.
        if (item.has("image"))
            this.profile_image = item.getString("image");
        // Each entry must have image_id, expert_id, filename and comment. image_confirmed is
        // optional, and only 1 counts as confirmed, so 0, 2 or an absent key all give false.
        JSONArray files = item.has("images") ? item.getJSONArray("images") : null;
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject item2 = files.getJSONObject(i);
                ImageInfo image = new ImageInfo();
                image.id = item2.getInt("image_id");
                image.expert_id = item2.getInt("expert_id");
                image.filename = item2.getString("filename");
                image.comment = item2.getString("comment");
                if (item2.has("image_confirmed"))
                    image.confirmed = item2.getInt("image_confirmed") == 1;
                images.add(image);
            }
        }
        JSONArray abilitiesv = item.has("abilities") ? item.getJSONArray("abilities") : null;
        if (abilitiesv != null) {
            for (int i = 0; i < abilitiesv.length(); i++) {
                JSONObject item2 = abilitiesv.getJSONObject(i);
                Ability ability = new Ability();
                // field_id is not read here, so abilities built from this JSON keep field_id 0.
                ability.id = item2.getInt("abilities_id");
                ability.name = item2.getString("qual_name");
                ability.value = item2.getInt("abilities_value");
                abilities.add(ability);
            }
        }
        JSONArray contactsv = item.has("contacts") ? item.getJSONArray("contacts") : null;
        if (contactsv != null) {
            for (int i = 0; i < contactsv.length(); i++) {
                JSONObject item2 = contactsv.getJSONObject(i);
                Contact contact = new Contact();
                // contact_type goes into Contact.type, where 1 selects the email icon.
                contact.type = item2.getInt("contact_type");
                contact.id = item2.getInt("contact_id");
                contact.name = item2.getString("contact_name");
                contact.value = item2.getString("contact_value");
                contacts.add(contact);
            }
        }
    }

    /**
     * location_latlong is "lat,lng"; a missing or unreadable value gives {0, 0}, which callers
     * treat as no location.
     */
    public double[] getLatLong() {
        // For example, "35.7, 51.4" splits into "35.7" and " 51.4". trim removes the space, giving
        // {35.7, 51.4}. Any parts after the second are ignored.
        double[] latlong = new double[]{0, 0};
        if (location_latlong != null) {
            String[] parts = location_latlong.split(",");
            if (parts.length > 1) {
                try {
                    latlong[0] = Double.parseDouble(parts[0].trim());
                    latlong[1] = Double.parseDouble(parts[1].trim());
                } catch (NumberFormatException e) {
                    // The whole array is reset because the latitude may already be parsed when the
                    // longitude fails, as with "35.7,abc".
                    latlong = new double[]{0, 0};
                }
            }
        }
        return latlong;
    }

    /**
     * Null when the expert has no location ("0,0"), so the map falls back to its default.
     */
    public LatLng getLatLng() {
        double[] latlong = getLatLong();
        // The product is 0 when either value is 0, so a latitude or a longitude of exactly 0 on
        // its own is enough to return null.
        if (latlong[0] * latlong[1] == 0)
            return null;
        return new LatLng(latlong[0], latlong[1]);
    }

    @Override
    public String toString() {
        // A null part prints as "null", so name X with no family gives "X null".
        return name + " " + family;
    }
}
