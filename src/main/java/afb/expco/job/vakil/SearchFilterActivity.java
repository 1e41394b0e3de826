/*
 * Shows a search-filter screen whose four switch-controlled sections (field, province, gender,
 * group) slide open or shut and feed a Filter result. Spinner lists come from the local SqlHelper
 * database opened in onCreate and closed in finish or onDestroy. Selecting a field group reloads
 * fields, a field reloads abilities, and a province reloads cities, each by refilling the list an
 * adapter already wraps. A Filter passed in the intent is replayed onto the controls, and the
 * cascading listeners honour its saved positions for one second before it is cleared. On OK the
 * screen either returns the built Filter to its caller or, in random mode, sends its values to a
 * web service and opens the first expert returned.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Ability;
import afb.expco.job.vakil.classes.City;
import afb.expco.job.vakil.classes.Field;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity that collects filter choices; it also serves as the click listener for the OK, cancel
 * and clear buttons, dispatched by view id in onClick.
 */
public class SearchFilterActivity extends AppCompatActivity implements View.OnClickListener {


    /**
     * Cascading spinners: the field group drives the field spinner, the field drives the ability
     * spinner, and the province drives the city spinner.
     */
    Spinner sp_fieldgroup, sp_field, sp_province, sp_city, sp_ability;

    /**
     * Lists backing the spinner adapters. Listeners clear and refill these same instances rather
     * than replacing them, so each adapter keeps pointing at live data and only needs
     * notifyDataSetChanged.
     */
    ArrayList<Field> groupfields = null, fields = null;
    ArrayList<City> cities = null;
    ArrayList<Ability> abilities = null;

    /**
     * Entry with id -1 that fills the ability list before any field is selected; -1 is also the
     * value that keeps abilities_qual_id out of the random-search request.
     */
    Ability nothing;


    ArrayAdapter<Field> groupsArrayAdapter, fieldsArrayAdapter;
    ArrayAdapter<City> citiesArrayAdapter;
    ArrayAdapter<Ability> abilityArrayAdapter;

    SwitchCompat sc_field, sc_province, sc_gender, sc_group;

    LinearLayout ll_field, ll_province, ll_gender, ll_group;

    /**
     * Current selections, written by the spinner listeners and read when OK builds a Filter. An
     * ability id of -1 means none, and a city id of 0 is what onNothingSelected falls back to.
     */
    int selectedFieldId = 101, selectedAbilityId = -1, selectedCityId = 0, selectedProvinceId = 0;

    SqlHelper db;

    /**
     * Non-null only while a Filter from the intent is being restored; the listeners check it to
     * keep the saved positions instead of resetting to the first entries.
     */
    Filter filter = null;
    /**
     * Set when the intent asks for random mode; OK then runs a server search instead of returning
     * a result.
     */
    boolean isRandom = false;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchfilter);

        // The database must be open before the lookups below fill the initial spinner lists.
        db = new SqlHelper(SearchFilterActivity.this);
        db.openDB();

        sp_fieldgroup = (Spinner) findViewById(R.id.sp_fieldgroup);
        sp_field = (Spinner) findViewById(R.id.sp_field);
        sp_province = (Spinner) findViewById(R.id.sp_provinces);
        sp_city = (Spinner) findViewById(R.id.sp_cities);
        sp_ability = (Spinner) findViewById(R.id.sp_ability);

        // Initial lists: field groups, the fields for group 1, and the cities for province 0. The
        // listeners replace the fields and cities once the spinners report their first selection.
        groupfields = db.getFieldsGroups(100003);
        fields =  db.getFields(1);
        cities = db.getCities(0);

        // The ability list starts with only the none entry, so the ability spinner is never empty
        // before a field is chosen.
        abilities = new ArrayList<>();

        nothing = new Ability();
        nothing.id = -1;
        nothing.name = "هیچکدام";

        abilities.add(nothing);


        sc_field = (SwitchCompat) findViewById(R.id.sc_field);
        sc_province = (SwitchCompat) findViewById(R.id.sc_province);
        sc_gender = (SwitchCompat) findViewById(R.id.sc_gender);
        sc_group = (SwitchCompat) findViewById(R.id.sc_group);

        ll_field = (LinearLayout) findViewById(R.id.ll_field);
        ll_province = (LinearLayout) findViewById(R.id.ll_province);
        ll_gender = (LinearLayout) findViewById(R.id.ll_gender);
        ll_group = (LinearLayout) findViewById(R.id.ll_group);

        // Each switch animates its section open when checked and closed when unchecked. Checking a
        // switch in code during restore runs the same animation.
        sc_field.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    expand(ll_field);
                else
                    collapse(ll_field);
            }
        });

        sc_province.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    expand(ll_province);
                else
                    collapse(ll_province);
            }
        });

        sc_gender.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    expand(ll_gender);
                else
                    collapse(ll_gender);
            }
        });
        sc_group.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    expand(ll_group);
                else
                    collapse(ll_group);
            }
        });


        //setup cities spinner
        citiesArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, cities);
        citiesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_city.setAdapter(citiesArrayAdapter);

        //setup fields groups spinner
        groupsArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, groupfields);
        groupsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fieldgroup.setAdapter(groupsArrayAdapter);

        //setup fields spinner
        fieldsArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, fields);
        fieldsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_field.setAdapter(fieldsArrayAdapter);

        //setup abilities spinner
        abilityArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, abilities);
        abilityArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_ability.setAdapter(abilityArrayAdapter);
        // Stores the id of whichever ability is chosen; position 0 after a reload may be a real
        // qualification or, for the initial list, the none entry with id -1.
        sp_ability.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedAbilityId = abilities.get(position).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        sp_field.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                           {
                                               @Override
                                               public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                                                   // Refills the ability list in place for the chosen
                                                   // field and remembers that field's id for the
                                                   // Filter.
                                                   abilities.clear();
                                                   abilities.addAll(db.getQualifications(fields.get(position).id, true));
                                                   abilityArrayAdapter.notifyDataSetChanged();
                                                   selectedFieldId = fields.get(position).id;

                                                   // While a saved filter with the field section on is
                                                   // being restored, its ability position and id win.
                                                   // Otherwise a new field always resets the ability to
                                                   // the first entry, with id -1.
                                                   if (filter != null && filter.sc_field) {
                                                       sp_ability.setSelection(filter.abilities_pos);
                                                       selectedAbilityId = filter.abilities_qual_id;
                                                   } else {
                                                       sp_ability.setSelection(0);
                                                       selectedAbilityId = -1;


                                                   }




                                               }

                                               @Override
                                               public void onNothingSelected(AdapterView<?> parent) {

                                               }
                                           }

        );


        sp_fieldgroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                                {
                                                    @Override
                                                    public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {
                                                        // Changing the field group reloads the fields for
                                                        // that group. When no filter with the field section
                                                        // on is being restored, the field and ability
                                                        // selections are then reset to the first entries.
                                                        fields.clear();
                                                        fields.addAll(db.getFields(groupfields.get(position).id));
                                                        fieldsArrayAdapter.notifyDataSetChanged();



                                                        // Restore path: the saved field position and code
                                                        // are applied to the freshly loaded field list of
                                                        // the saved group.
                                                        if (filter != null && filter.sc_field) {
                                                            sp_field.setSelection(filter.field_pos);
                                                            selectedFieldId = filter.field_code;

                                                           //if filter field position is 0, the sp_field
                                                            //listener may not run again, so the
                                                            //abilities are initialized here
                                                            if(filter.field_pos == 0) {


                                                                //Init ability combobox
                                                                abilities.clear();
                                                                abilities.addAll(db.getQualifications(fields.get(0).id, true));
                                                                abilityArrayAdapter.notifyDataSetChanged();
                                                                sp_ability.setSelection(filter.abilities_pos);
                                                                selectedAbilityId = filter.abilities_qual_id;


                                                            }


                                                        } else {
                                                            // Non-restore path: with the example of a new group
                                                            // whose first field has id 7, the field id becomes
                                                            // 7, the ability id becomes -1, and the abilities
                                                            // for field 7 are shown from position 0.
                                                            sp_field.setSelection(0);
                                                            selectedFieldId = fields.get(0).id;
                                                            selectedAbilityId = -1;


                                                            //Init ability combobox
                                                            abilities.clear();
                                                            abilities.addAll(db.getQualifications(fields.get(0).id, true));
                                                            abilityArrayAdapter.notifyDataSetChanged();
                                                            sp_ability.setSelection(0);


                                                        }


                                                    }

                                                    @Override
                                                    public void onNothingSelected(AdapterView<?> parent) {

                                                    }
                                                }

        );

        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                              {
                                                  @Override
                                                  public void onItemSelected(AdapterView<?> parent, View view, final int position, long id) {


                                                      // The province spinner position itself is passed as
                                                      // the province id when loading cities, and the OK
                                                      // handler also stores that position as province_id.
                                                      cities.clear();
                                                      cities.addAll(db.getCities(sp_province.getSelectedItemPosition()));

                                                      // Defaults the city to the first city of the new
                                                      // province. The sp_city listener overwrites this
                                                      // once the city spinner reports its selection.
                                                      selectedCityId = cities.get(0).city_id;
                                                      citiesArrayAdapter.notifyDataSetChanged();

                                                      // During restore, the saved city position is
                                                      // reselected in the new list; its id then reaches
                                                      // selectedCityId through the sp_city listener.
                                                      if (filter != null && filter.sc_province) {
                                                          sp_city.setSelection(filter.city_pos);

                                                      }


                                                  }

                                                  @Override
                                                  public void onNothingSelected(AdapterView<?> parent) {

                                                  }
                                              }

        );

        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()

                                          {
                                              @Override
                                              public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                                  // The id is read from the adapter item at the chosen
                                                  // position, which is the refilled cities list.
                                                  selectedCityId = citiesArrayAdapter.getItem(position).city_id;
                                                  Log.e("selectedCityId", "" + citiesArrayAdapter.getItem(position).city_id);
                                              }

                                              @Override
                                              public void onNothingSelected(AdapterView<?> parent) {
                                                  // With no city selected the id falls back to 0,
                                                  // which still passes the greater-than -1 check when
                                                  // a random search builds its parameters.
                                                  selectedCityId = 0;

                                              }
                                          }

        );


        // Random mode hides the clear button, relabels OK with the random string and shows the
        // title, turning the screen into a search form.
        if (getIntent().getBooleanExtra("random", false)) {
            ((Button) findViewById(R.id.bClear)).setVisibility(View.GONE);
            ((Button) findViewById(R.id.bOk)).setText(getString(R.string.random_short));
            ((TextView) findViewById(R.id.title)).setVisibility(View.VISIBLE);
            isRandom = true;


        }


        // Replays a saved Filter: each section is restored only when its flag or value shows it
        // was set, and each restored section also has its switch turned on so the section expands.
        if (getIntent().getSerializableExtra("filter") != null) {
            filter = (Filter) getIntent().getSerializableExtra("filter");

            if (filter.sc_province) {
                sc_province.setChecked(filter.sc_province);
                // The saved city id is set first so it is in place even if the city spinner
                // reports no selection, though the province listener may overwrite it later.
                selectedCityId = filter.city_id;
                sp_province.setSelection(filter.province_pos);


            }

            if (filter.sc_field) {
                // Only the group position is set here; the sp_fieldgroup listener then reads
                // filter to select the saved field and ability.
                sp_fieldgroup.setSelection(filter.field_group_pos);
                sc_field.setChecked(filter.sc_field);


            }

            // Gender 0 checks the first radio button and 1 the second; any other non-negative
            // value only turns the switch on.
            if (filter.gender > -1) {
                if (filter.gender == 0)
                    ((RadioButton) findViewById(R.id.radio01)).setChecked(true);
                if (filter.gender == 1)
                    ((RadioButton) findViewById(R.id.radio02)).setChecked(true);

                sc_gender.setChecked(true);

            }

            // Group follows the same mapping as gender with its own pair of radio buttons.
            if (filter.group > -1) {

                if (filter.group == 0)
                    ((RadioButton) findViewById(R.id.radio_group1)).setChecked(true);
                if (filter.group == 1)
                    ((RadioButton) findViewById(R.id.radio_group2)).setChecked(true);

                sc_group.setChecked(true);

            }
            // Spinner selection callbacks run later, after layout, not inside setSelection.
            // Clearing filter after one second leaves time for the restore callbacks to read it,
            // while later user changes fall back to resetting selections.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    filter = null;
                }
            }, 1000);



        }

    }


    @Override
    protected void onStart() {
        super.onStart();


    }

    @Override
    public void onBackPressed() {
        // Reports cancellation explicitly; finish then closes the database.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Every exit through finish() closes the database opened in onCreate here; onDestroy closes it
     * when the system destroys the screen without finish().
     */
    @Override
    public void finish() {
        db.closeDB();
        super.finish();


    }

    @Override
    protected void onDestroy() {
        db.closeDB();
        super.onDestroy();
    }

    /**
     * Measures the view's natural height, shrinks it to 1 pixel, makes it visible and then grows
     * it over the animation. At the last frame the height becomes WRAP_CONTENT so later content
     * changes can still resize it.
     */
    public static void expand(final View v) {
        v.measure(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();

        v.getLayoutParams().height = 1;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1
                        ? LinearLayout.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        // 1dp/ms
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }

    /**
     * Shrinks the view from its current measured height towards zero and hides it with GONE at the
     * last frame, so it takes no layout space afterwards. At halfway, a 200-pixel view is 100
     * pixels tall.
     */
    public static void collapse(final View v) {
        final int initialHeight = v.getMeasuredHeight();

        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        // 1dp/ms
        a.setDuration((int) (initialHeight / v.getContext().getResources().getDisplayMetrics().density));
        v.startAnimation(a);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bOk:
                if (isRandom) {

                    loadRandom();

                } else {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    Filter filter = new Filter();

                    // With every switch off no Filter is made, and none of the blocks below run,
                    // so the caller receives RESULT_OK with a null filter, the same as the clear
                    // button.
                    if (!sc_province.isChecked() && !sc_field.isChecked() && !sc_gender.isChecked() && !sc_group.isChecked())
                        filter = null;


                    // Each checked section copies its values; unchecked sections keep the -1
                    // defaults. Both the id and the position are stored so that the screen can be
                    // restored and the search can use the ids.
                    if (sc_province.isChecked()) {
                        filter.city_id = selectedCityId;
                        filter.city_pos = sp_city.getSelectedItemPosition();
                        // The province spinner position is stored as the province id, matching how
                        // cities are looked up by position.
                        filter.province_id = sp_province.getSelectedItemPosition();
                        filter.province_pos = sp_province.getSelectedItemPosition();
                        filter.sc_province = true;
                    }

                    if (sc_field.isChecked()) {

                        filter.field_group_pos = sp_fieldgroup.getSelectedItemPosition();
                        filter.field_pos = sp_field.getSelectedItemPosition();
                        filter.abilities_pos = sp_ability.getSelectedItemPosition();
                        filter.sc_field = true;

                        filter.field_code = selectedFieldId;
                        filter.abilities_qual_id = selectedAbilityId;

                    }

                    if (sc_gender.isChecked()) {
                        // Only two radio choices exist, so anything other than the first button
                        // counts as 1.
                        if (((RadioButton) findViewById(R.id.radio01)).isChecked())
                            filter.gender = 0;
                        else
                            filter.gender = 1;

                    }

                    if (sc_group.isChecked()) {
                        if (((RadioButton) findViewById(R.id.radio_group1)).isChecked())
                            filter.group = 0;
                        else
                            filter.group = 1;

                    }


                    // The caller reads the Filter from the key filter in the result extras.
                    bundle.putSerializable("filter", filter);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);

                    finish();
                }
                break;

            case R.id.bCancel:
                finish();
                break;

            case R.id.bClear:
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("filter", null);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    /**
     * Builds the same Filter as the non-random OK path, turns its set values into POST-style
     * name-value pairs, and asks the random-expert service for a match while a loading dialog is
     * shown.
     */
    private void loadRandom() {
        // The device's ANDROID_ID is sent along with the token in every request.
        final String deviceId = Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        new ServiceHandler();
        List<NameValuePair> parameters = new ArrayList<NameValuePair>(8);

        parameters.add(new BasicNameValuePair("token", "token"));
        parameters.add(new BasicNameValuePair("device_id", deviceId));

        Filter filter1 = new Filter();

        if (!sc_province.isChecked() && !sc_field.isChecked() && !sc_gender.isChecked() && !sc_group.isChecked())
            filter1 = null;


        if (sc_province.isChecked()) {
            filter1.city_id = selectedCityId;
            filter1.city_pos = sp_city.getSelectedItemPosition();
            filter1.province_id = sp_province.getSelectedItemPosition();
            filter1.province_pos = sp_province.getSelectedItemPosition();
            filter1.sc_province = true;
        }

        if (sc_field.isChecked()) {

            filter1.field_group_pos = sp_fieldgroup.getSelectedItemPosition();
            filter1.field_pos = sp_field.getSelectedItemPosition();
            filter1.abilities_pos = sp_ability.getSelectedItemPosition();
            filter1.sc_field = true;

            filter1.field_code = selectedFieldId;
            filter1.abilities_qual_id = selectedAbilityId;

        }

        if (sc_gender.isChecked()) {
            if (((RadioButton) findViewById(R.id.radio01)).isChecked())
                filter1.gender = 0;
            else
                filter1.gender = 1;

        }

        if (sc_group.isChecked()) {
            if (((RadioButton) findViewById(R.id.radio_group1)).isChecked())
                filter1.group = 0;
            else
                filter1.group = 1;

        }


        // Only values above -1 are sent. With just the gender switch on and the second radio
        // button checked, the request carries token, device_id and gender=1 and nothing else.
        if (filter1 != null) {
            if (filter1.province_id > -1)
                parameters.add(new BasicNameValuePair("province_id", "" + filter1.province_id));
            if (filter1.city_id > -1)
                parameters.add(new BasicNameValuePair("city_id", "" + filter1.city_id));
            if (filter1.field_code > -1)
                parameters.add(new BasicNameValuePair("field_code", "" + filter1.field_code));
            if (filter1.abilities_qual_id > -1)
                parameters.add(new BasicNameValuePair("abilities_qual_id", "" + filter1.abilities_qual_id));
            if (filter1.gender > -1)
                parameters.add(new BasicNameValuePair("gender", "" + filter1.gender));
            if (filter1.group > -1)
                parameters.add(new BasicNameValuePair("group", "" + filter1.group));

        }
        // The dialog is dismissed on both the success and the JSON-error path of the callback.
        final Dialog dg = Utils.prepareLoadingDialog(this, true);
        dg.show();

        final TaskRunner task = new TaskRunner(URLs.random_expert, 2, parameters, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                try {

                    Log.e("showexperts", result);
                    // The reply must be a JSON array; its first object's id opens the expert
                    // screen. An empty array or a non-array reply makes the JSON calls throw
                    // JSONException, which shows the not-found toast instead.
                    JSONArray json = new JSONArray(result);
                    JSONObject expert = json.getJSONObject(0);


                    // The expert screen opens on top of this one; this activity is not finished,
                    // so going back returns to the filter.
                    Intent intent = new Intent(SearchFilterActivity.this, View_Expert.class);
                    intent.putExtra("dest_id", expert.getInt("id"));
                    startActivity(intent);


                    // runOnUiThread makes the toast safe to show whichever thread delivers the
                    // callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SearchFilterActivity.this, "...در حال بارگذاری...", Toast.LENGTH_SHORT).show();
                        }
                    });
                    dg.dismiss();

                } catch (JSONException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SearchFilterActivity.this, "موردی یافت نشد", Toast.LENGTH_LONG).show();
                        }
                    });
                    e.printStackTrace();
                    dg.dismiss();


                }

            }
        });
        // The request starts here; everything after it happens in the completion callback.
        task.execute();


    }

    /**
     * Serializable so it can travel in intent extras both to this screen, for restoring, and back
     * to the caller as the result. Every int defaults to -1, meaning not set.
     */
    public static class Filter implements Serializable {

        public int province_id = -1, province_pos = -1, city_id = -1, city_pos = -1, field_code = -1, field_group_pos = -1, field_pos = -1, abilities_qual_id = -1, abilities_pos = -1, gender = -1, group = -1;

        /**
         * These flags record which sections were switched on; gender and group use their -1
         * default for that instead.
         */
        boolean sc_field = false, sc_province = false;

        public Filter() {
        }

        /**
         * Copies all eleven int values and both flags from the given filter, so the new object is
         * independent of it.
         */
        public Filter(Filter filter) {
            this.province_id = filter.province_id;
            this.province_pos = filter.province_pos;
            this.city_id = filter.city_id;
            this.city_pos = filter.city_pos;
            this.field_code = filter.field_code;
            this.field_group_pos = filter.field_group_pos;
            this.field_pos = filter.field_pos;
            this.abilities_qual_id = filter.abilities_qual_id;
            this.abilities_pos = filter.abilities_pos;
            this.sc_field = filter.sc_field;
            this.gender = filter.gender;
            this.group = filter.group;
            this.sc_province = filter.sc_province;


        }

        @Override
        public String toString() {
            // Only the city position appears in the text form.
            return "" + city_pos;
        }
    }
}
