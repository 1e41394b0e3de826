/*
 * Builds a logged-in expert's profile from a server JSON object, adding an unread message count to
 * the fields inherited from Expert. The constructor copies each top-level key only when it is
 * present, so an absent key leaves the field as it already was. It then rebuilds the images,
 * abilities and contacts lists from nested arrays. A type mismatch, or a missing key inside any
 * nested element, throws JSONException out of the constructor.
 */
package afb.expco.job.vakil.classes;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginInfo extends Expert {


    public int newMessages=0;

    public LoginInfo() {
        newMessages=0;
    }

    public LoginInfo(JSONObject item) throws JSONException {
        // The three lists are replaced with fresh ones before the loops below append to them.
        // expert_type and credit start at 0, and only expert_type can be changed by the JSON.
        newMessages=0;
        expert_type=0;
        this.credit=0;
        this.images = new ArrayList<ImageInfo>();
        this.abilities = new ArrayList<Ability>();
        this.contacts = new ArrayList<Contact>();
        DecimalFormat formatter = new DecimalFormat("#,###");
        // messages and views_count also skip an explicit JSON null, which getInt would reject; any
        // other integer key that is present with a null value makes the constructor throw.
        if (item.has("messages")&& !(item.isNull("messages")))
            newMessages=item.getInt("messages");
        if (item.has("id"))
            this.id = item.getInt("id");
        if (item.has("name"))
            this.name = item.getString("name");
        if (item.has("family"))
            this.family = item.getString("family");
        // Several server keys differ from the field names: province_name fills province, city_code
        // fills city_id, date_start fills date_started and image fills profile_image.
        if (item.has("province_name"))
            this.province = item.getString("province_name");
        // getLong accepts a JSON number or a numeric string, and the result is rendered as plain
        // decimal digits; for example, 9121234567 becomes "9121234567".
        if (item.has("mobile"))
            this.mobile =  item.getLong("mobile")+"";
        if (item.has("province_id"))
            this.province_id = item.getInt("province_id");
        if (item.has("city_name"))
            this.city = item.getString("city_name");
        if (item.has("city_code"))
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
        if (item.has("date_created"))
            this.date_created = item.getString("date_created");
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
        if (item.has("views_count")&& !(item.isNull("views_count")))
            this.views_count = item.getInt("views_count");
        if (item.has("image"))
            this.profile_image = item.getString("image");
        // images holds gallery entries, separate from the single image key above. Each element
        // must carry image_id, expert_id, filename and comment, or the constructor throws.
        JSONArray files = item.has("images") ? item.getJSONArray("images") : null;
        if (files != null) {
            for (int i = 0; i < files.length(); i++) {
                JSONObject item2 = files.getJSONObject(i);

                ImageInfo _item = new ImageInfo();
                _item.id = item2.getInt("image_id");
                _item.expert_id =item2.getInt("expert_id");
                _item.filename = item2.getString("filename");
                _item.comment = item2.getString("comment");
                images.add(_item);
            }
        }
        // abilities_id, qual_name and abilities_value map to an Ability's id, name and value, and
        // array order is kept.
        JSONArray abilitiesv = item.has("abilities") ? item.getJSONArray("abilities") : null;
        if (abilitiesv != null) {
            for (int i = 0; i < abilitiesv.length(); i++) {
                JSONObject item2 = abilitiesv.getJSONObject(i);
                Ability ability=new Ability();
                ability.id=item2.getInt("abilities_id");
                ability.name=item2.getString("qual_name");
                ability.value=item2.getInt("abilities_value");
                abilities.add(ability);
            }
        }
        // Each contact element needs all four keys; contact_type and contact_id must be integers.
        JSONArray contactsv = item.has("contacts") ? item.getJSONArray("contacts") : null;
        if (contactsv != null) {
            for (int i = 0; i < contactsv.length(); i++) {
                JSONObject item2 = contactsv.getJSONObject(i);
                Contact contact=new Contact();
                contact.type=item2.getInt("contact_type");
                contact.id=item2.getInt("contact_id");
                contact.name=item2.getString("contact_name");
                contact.value=item2.getString("contact_value");
                contacts.add(contact);
            }
        }
    }
}
