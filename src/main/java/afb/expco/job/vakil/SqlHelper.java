/*
 * Wraps a local SQLite file, experts.db, that holds lookup tables of provinces, cities, field
 * groups, fields and qualifications. openDB must be called before any other method, because it
 * creates the helper and the writable database that every query and write uses; closeDB closes
 * them. Each read method queries one table, walks its cursor from the first row to past the last,
 * and builds Province, City, Field or Ability objects. addAllFields refreshes one of the three
 * field-related tables by fetching a JSON array, clearing the table and inserting each record.
 * DbHelper creates no tables, so every query relies on the tables already being present in the
 * file.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Ability;
import afb.expco.job.vakil.classes.City;
import afb.expco.job.vakil.classes.Field;
import afb.expco.job.vakil.classes.Province;
import afb.expco.job.vakil.classes.TaskReader;
import afb.expco.job.vakil.classes.URLs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SqlHelper {
    public static final String DB_NAME_EXPERTS = "experts.db";
    public static final String DB_TABLE_PROVINCE = "province";
    public static final String DB_TABLE_CITY = "city";
    public static final String DB_TABLE_FIELDSGROUPS = "fields_group";
    public static final String DB_TABLE_FIELDS = "fields";
    public static final String DB_TABLE_QUALIFICATIONS = "qualifications";
    /**
     * Passed to SQLiteOpenHelper. Because onUpgrade is empty, raising this value only changes the
     * stored version and alters no table.
     */
    public static final int DB_VERSION = 1;
    private Context ourContext;
    private SQLiteDatabase ourDB;
    private SqlHelper.DbHelper ourhelper;
    /**
     * Every query replaces readingCursor.
     */
    private Cursor readingCursor_90, readingCursor;

    public SqlHelper(Context context) {
        ourContext = context;
    }

    /**
     * Returns this so calls can be chained, e.g. new SqlHelper(ctx).openDB().getProvinces(). Each
     * call builds a new DbHelper and replaces both ourhelper and ourDB. It throws SQLException
     * when the database can't be opened.
     */
    public SqlHelper openDB() throws SQLException {
        ourhelper = new SqlHelper.DbHelper(ourContext);
        ourDB = ourhelper.getWritableDatabase();
        return this;
    }

    /**
     * Valid only after openDB. Closing the helper closes the database that ourDB points to, so
     * further calls fail until openDB runs again.
     */
    public void closeDB() {
        ourhelper.close();
    }

    /**
     * LIKE without wildcards matches the whole name, case-insensitively for ASCII letters in
     * SQLite, while % or _ in cityname still act as wildcards. The first match's city_id is
     * returned, or -1 when no row matches.
     */
    public int getCityId(String cityname) {
        String[] columns = new String[]{"city_id", "city_name"};
        String select = "(city_name like ?)";
        String[] arg = new String[]{cityname};
        readingCursor = ourDB.query(DB_TABLE_CITY, columns, select, arg, null, null, null);
        readingCursor.moveToFirst();
        int id = -1;

        if (!readingCursor.isAfterLast()) {
            id = readingCursor.getInt(0);

        }
        return id;
    }

    public Province[] getProvinces() {
        // The comma-separated names form one entry, which SQLite receives verbatim in its SELECT
        // list. It therefore still yields two columns, read at indices 0 and 1.
        String[] columns = new String[]{"province_id,province_name"};
        readingCursor = ourDB.query(DB_TABLE_PROVINCE, columns, null, null, null, null, null);
        List<Province> data = new ArrayList<Province>();
        readingCursor.moveToFirst();
        while (!readingCursor.isAfterLast()) {
            int id = readingCursor.getInt(0);

            String name = readingCursor.getString(1);

            Province current_province = new Province(id, name);
            data.add(current_province);
            readingCursor.moveToNext();
        }
        // Arrays.copyOf with Province[].class converts the Object[] from toArray into a typed
        // Province[]. An empty table gives a zero-length array.
        return Arrays.copyOf(data.toArray(), data.size(), Province[].class);


    }

    /**
     * Returns null when no row has this id. If several rows matched, the last one read would win,
     * since each row overwrites current_province.
     */
    public Province getProvinceById(int id) {
        String[] columns = new String[]{"province_id,province_name"};
        readingCursor = ourDB.query(DB_TABLE_PROVINCE, columns, "province_id=" + id, null, null, null, null);

        readingCursor.moveToFirst();
        Province current_province = null;

        while (!readingCursor.isAfterLast()) {
            id = readingCursor.getInt(0);
            String name = readingCursor.getString(1);

            current_province = new Province(id, name);

            readingCursor.moveToNext();
        }
        return current_province;


    }

    /**
     * Returns an empty list, not null, when the province has no cities.
     */
    public ArrayList<City> getCities(int prov_id) {
        String[] columns = new String[]{"city_id", "province_id", "city_name"};

        readingCursor = ourDB.query(DB_TABLE_CITY, columns, "province_id=" + prov_id, null, null, null, null);
        ArrayList<City> cities_data = new ArrayList<City>();
        readingCursor.moveToFirst();
        while (!readingCursor.isAfterLast()) {

            City current_city = new City(readingCursor.getInt(0), readingCursor.getInt(1), readingCursor.getString(2));
            cities_data.add(current_city);

            readingCursor.moveToNext();
        }

        return cities_data;
    }

    /**
     * With all=true, an Ability with id -1 comes first, ahead of the table rows. For example, two
     * matching rows give three entries. -1 is also the value Show_Experts leaves out as an unset
     * abilities_qual_id.
     */
    public ArrayList<Ability> getQualifications(int field_id, boolean all) {
        String[] columns = new String[]{"qual_id", "qual_field_id", "qual_name"};

        readingCursor = ourDB.query(DB_TABLE_QUALIFICATIONS, columns, "qual_field_id=" + field_id, null, null, null, null);
        ArrayList<Ability> data = new ArrayList<Ability>();

        // optional leading "none" entry
        if (all) {
            Ability temp = new Ability();
            temp.id = -1;
            temp.name = "هیچکدام";
            data.add(temp);
        }
        readingCursor.moveToFirst();
        while (!readingCursor.isAfterLast()) {

            Ability qualification = new Ability();
            qualification.id = readingCursor.getInt(0);
            qualification.field_id = readingCursor.getInt(1);
            qualification.name = readingCursor.getString(2);

            data.add(qualification);

            readingCursor.moveToNext();
        }

        return data;
    }

    /**
     * Returns the cursor over the matching city names, placed on its first row; the caller reads
     * and closes it.
     */
    public Cursor startReadWithSearchCity(String search_text) {
        String[] columns = new String[]{"city_name"};
        String select = "(city_name like ?)";
        // The search text is wrapped in %, so it matches anywhere in a name: "ab" matches every
        // city whose name contains "ab". As a bound argument it is never parsed as SQL, though %
        // and _ inside it still act as wildcards.
        String[] arg = new String[]{"%" + search_text + "%"};
        readingCursor = ourDB.query(DB_TABLE_CITY, columns, select, arg, null, null, null);
        readingCursor.moveToFirst();
        return readingCursor;
    }

    public ArrayList<Field> getFields(int parent) {
        String[] columns = new String[]{"field_id", "field_parent_id", "field_name"};

        readingCursor = ourDB.query(DB_TABLE_FIELDS, columns, "field_parent_id=" + parent, null, null, null, null);
        ArrayList<Field> data = new ArrayList<Field>();

        readingCursor.moveToFirst();
        while (!readingCursor.isAfterLast()) {

            Field field = new Field(readingCursor.getInt(0),
                    readingCursor.getInt(1),
                    readingCursor.getString(2));


            data.add(field);

            readingCursor.moveToNext();
        }

        return data;
    }

    public ArrayList<Field> getFieldsGroups(int parent) {
        String[] columns = new String[]{"fields_group_id", "fields_group_name", "fields_group_parent"};

        // Groups are read into the same Field type as fields. parent selects the children of one
        // group id.
        readingCursor = ourDB.query(DB_TABLE_FIELDSGROUPS, columns, "fields_group_parent=" + parent, null, null, null, null);

        ArrayList<Field> data = new ArrayList<Field>();

        readingCursor.moveToFirst();
        while (!readingCursor.isAfterLast()) {

            // column order differs from Field(id, parent, name)
            Field temp = new Field(readingCursor.getInt(0), readingCursor.getInt(2), readingCursor.getString(1));

            data.add(temp);
            readingCursor.moveToNext();
        }

        return data;
    }

    /**
     * An empty where clause deletes every row in the table. This method and the two below return
     * true whatever was deleted.
     */
    public boolean deleteGroups() {
        ourDB.delete(DB_TABLE_FIELDSGROUPS, "", null);
        return true;
    }

    public boolean deleteFields() {
        ourDB.delete(DB_TABLE_FIELDS, "", null);
        return true;
    }

    public boolean deleteQuals() {
        ourDB.delete(DB_TABLE_QUALIFICATIONS, "", null);
        return true;
    }


    /**
     * Only the names DB_TABLE_FIELDSGROUPS, DB_TABLE_FIELDS and DB_TABLE_QUALIFICATIONS do
     * anything, and any other string is ignored. true is returned in every case, including parse
     * failures.
     */
    public boolean addAllFields(String table) {


        if (table.equals(DB_TABLE_FIELDSGROUPS)) {
            TaskReader reader = new TaskReader(URLs.temp_readallgroups);
            // run() is called directly, so the response is in hand before parsing begins on this
            // same thread.
            String result = reader.run();
            try {
                JSONArray jsonarray = new JSONArray(result);
                // The table is cleared only after the response parses as a JSON array, so a
                // malformed response keeps the old rows. A record missing a key throws after the
                // earlier records were inserted, leaving the table partly filled.
                deleteGroups();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject rec = jsonarray.getJSONObject(i);
                    int id = rec.getInt("fields_group_id");
                    int parent = rec.getInt("fields_group_parent");
                    String name = rec.getString("fields_group_name");

                    ContentValues cv = new ContentValues();

                    cv.put("fields_group_id", id);
                    cv.put("fields_group_parent", parent);
                    cv.put("fields_group_name", name);
                    // insert signals a rejected row by returning -1 rather than throwing, so the
                    // loop continues with the next record.
                    ourDB.insert(DB_TABLE_FIELDSGROUPS, null, cv);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (table.equals(DB_TABLE_FIELDS)) {
            TaskReader reader = new TaskReader(URLs.temp_readallfields);
            String result = reader.run();
            try {
                JSONArray jsonarray = new JSONArray(result);
                // Same order as the groups branch: parse first, then clear, then insert record by
                // record.
                deleteFields();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject rec = jsonarray.getJSONObject(i);
                    int id = rec.getInt("field_id");
                    int parent = rec.getInt("field_parent_id");
                    String name = rec.getString("field_name");

                    ContentValues cv = new ContentValues();

                    cv.put("field_id", id);
                    cv.put("field_parent_id", parent);
                    cv.put("field_name", name);
                    ourDB.insert(DB_TABLE_FIELDS, null, cv);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (table.equals(DB_TABLE_QUALIFICATIONS)) {
            TaskReader reader = new TaskReader(URLs.temp_readallquals);
            String result = reader.run();
            try {
                JSONArray jsonarray = new JSONArray(result);
                // Same parse, clear and insert order, applied to qualifications keyed by
                // qual_field_id.
                deleteQuals();
                for (int i = 0; i < jsonarray.length(); i++) {
                    JSONObject rec = jsonarray.getJSONObject(i);
                    int id = rec.getInt("qual_id");
                    int field_id = rec.getInt("qual_field_id");
                    String name = rec.getString("qual_name");

                    ContentValues cv = new ContentValues();

                    cv.put("qual_id", id);
                    cv.put("qual_field_id", field_id);
                    cv.put("qual_name", name);
                    ourDB.insert(DB_TABLE_QUALIFICATIONS, null, cv);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * SQLiteOpenHelper calls onCreate only for a new file, and onUpgrade only when DB_VERSION
     * exceeds the stored version.
     */
    private class DbHelper extends SQLiteOpenHelper {

        public DbHelper(Context context) {
            super(context, DB_NAME_EXPERTS, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

}
