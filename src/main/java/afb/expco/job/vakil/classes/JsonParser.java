package afb.expco.job.vakil.classes;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

public class JsonParser {

    /**
     * Reads the VIP list (a JSON array of experts). VIP entries are marked weight 1, as in the
     * search results. A body that does not parse gives the entries read before the error.
     */
    public static ArrayList<Expert> readVIPExperts(String json) {
        ArrayList<Expert> experts = new ArrayList<Expert>();
        if (json == null)
            return experts;
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                Expert expert = new Expert(array.getJSONObject(i));
                expert.weight = 1;
                experts.add(expert);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return experts;
    }
}
