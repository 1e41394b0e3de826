/*
 * Shows and edits an expert's base profile: name, family, mobile, file number, address,
 * explanation, gender, start date, province, city and a map location. onCreateView builds the
 * views and opens a SqlHelper that feeds the city spinner, and onDestroyView closes it. setExpert
 * must run after onCreateView, because it fills the views, attaches change listeners and selects
 * the province, which fires the province listener to reload cities and reselect the saved city.
 * Edits call showOption(R.id.action_save) on the hosting Profile activity; spinner changes do so
 * only once loadCompelete turns true, one second after setExpert.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.SqlHelper;
import afb.expco.job.vakil.calendar.SolarDateDialog;
import afb.expco.job.vakil.classes.City;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

/**
 * A fragment to handle user profile data
 */

public class Profile_Base extends Fragment implements View.OnClickListener {

    View view;
    Vibrator vibrate;
    SqlHelper sqlHelper;
    public EditText etName, etFamily, etMobile, etAddress, etFileno, etExplan;
    public RadioButton radio01, radio02;
    public TextView tvDate;
    ImageView placePicker;
    Dialog ld;
    final static int PLACE_PICKER_REQUEST = 20006;
    /**
     * Location chosen for the expert; null means none is set, and the place picker button switches
     * between picking one and clearing it.
     */
    public LatLng locationlatlong = null;
    /**
     * Centre passed to Utils.getLatLngBounds when the picker opens; it keeps the last real
     * location even after locationlatlong is cleared.
     */
    public LatLng lastlocationlatlong=null;
    Spinner sp_province, sp_city;
    View ll_loading;
    /**
     * City id to keep selected; it is set from the expert before the province spinner reloads
     * cities, and the city spinner updates it.
     */
    public int selectedCityId=0;
    /**
     * Stays false while setExpert selects spinner items, so those selections don't show the save
     * option; a delayed runnable sets it true.
     */
    boolean loadCompelete=false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.profile_base, container, false);
        ll_loading = Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout) view.findViewById(R.id.root)).addView(ll_loading);
        vibrate = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvDate.setOnClickListener(this);
        etMobile = (EditText) view.findViewById(R.id.etMobile);
        etAddress = (EditText) view.findViewById(R.id.etAddress);
        etExplan = (EditText) view.findViewById(R.id.etExplan);
        etName = (EditText) view.findViewById(R.id.etName);
        etFamily = (EditText) view.findViewById(R.id.etFamily);
        etFileno = (EditText) view.findViewById(R.id.etFileno);
        placePicker = (ImageView) view.findViewById(R.id.placePicker);
        placePicker.setOnClickListener(this);
        ld=Utils.prepareLoadingDialog(getActivity(),true);
        radio01 = (RadioButton) view.findViewById(R.id.radio01);
        radio02 = (RadioButton) view.findViewById(R.id.radio02);
        sp_province = (Spinner) view.findViewById(R.id.sp_provinces);
        sp_city = (Spinner) view.findViewById(R.id.sp_cities);

        // The fragment keeps the database helper open for the province listener until its view is
        // destroyed. Cities start as the list for province 0.
        sqlHelper = new SqlHelper(getActivity());
        sqlHelper.openDB();
        cities = sqlHelper.getCities(0);
        // The adapter wraps the same list object that the province listener clears and refills, so
        // notifyDataSetChanged refreshes it without a new adapter.
        citiesArrayAdapter = new ArrayAdapter<City>(getActivity(),
                android.R.layout.simple_spinner_item, cities);
        citiesArrayAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_city.setAdapter(citiesArrayAdapter);

        sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                cities.clear();
                // The spinner position is used as the province id; setExpert relies on the same
                // mapping when it calls setSelection(expert.province_id).
                cities.addAll(sqlHelper.getCities(sp_province.getSelectedItemPosition()));
                citiesArrayAdapter.notifyDataSetChanged();

                // Keeps the saved city if it is in the new list: with selectedCityId 12 and ids
                // [10, 12, 15], mark is 1; if 12 is absent, the first city is selected and its id
                // becomes selectedCityId.
                int mark=getCityPosition(selectedCityId);

                if (mark>-1){
                    sp_city.setSelection(mark);}
                else {
                    sp_city.setSelection(0);
                selectedCityId=citiesArrayAdapter.getItem(0).city_id;

                    }

                if (loadCompelete){
                ((Profile) getActivity()).showOption(R.id.action_save);}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Records the id of the adapter item at the chosen position.
                selectedCityId=citiesArrayAdapter.getItem(position).city_id;
                if (loadCompelete){
                ((Profile) getActivity()).showOption(R.id.action_save);}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedCityId=0;
            }
        });
        return view;
    }
    ArrayList<City> cities=null;
    ArrayAdapter<City> citiesArrayAdapter;

    /**
     * Linear search of the current city list; returns the index of the first city with the given
     * id, or -1 when none matches or the list is empty.
     */
    private int getCityPosition(int city_id){
        for (int i=0;i<cities.size();i++){
            if (cities.get(i).city_id==city_id){
                return i;
            }
        }
        return  -1;
    }

    /**
     * Creates the fragment with an empty arguments bundle; data arrives later through setExpert.
     */
    public static Profile_Base newInstance() {
        Bundle args = new Bundle();
        Profile_Base fragment = new Profile_Base();
        fragment.setArguments(args);
        return fragment;
    }

    public void setExpert(Expert expert) {
        // Set first so that the province selection near the end of this method can find and
        // reselect this city after the city list reloads.
        selectedCityId=expert.city_id;
        etName.setText(expert.name);
        etFamily.setText(expert.family);
        etMobile.setText(expert.mobile);
        // Concatenation turns the numeric file number into text for the field.
        etFileno.setText(expert.file_no + "");
        etAddress.setText(expert.location);
        etExplan.setText(expert.explan);
        // A null or empty start date leaves tvDate's existing text in place.
        if (expert.date_started!=null && !expert.date_started.isEmpty()){
        tvDate.setText(expert.date_started);}
        if (expert.gender == 0)
            radio01.setChecked(true);
        else
            radio02.setChecked(true);

        double[] latLong = expert.getLatLong();
        // A product of zero means latitude or longitude is zero, which counts as no location:
        // locationlatlong becomes null and the picker centres on MapFragment.iran_latlong. For
        // example, 35.7 and 51.4 give a nonzero product and set both fields.
        if (latLong[0] * latLong[1]!=0){
        locationlatlong = new LatLng(latLong[0], latLong[1]);
            lastlocationlatlong=locationlatlong;
            placePicker.setImageResource(R.drawable.map_enable);

        }else {
            locationlatlong=null;
            lastlocationlatlong=MapFragment.iran_latlong;
        }


        // Listeners are attached after the fields are filled, so the setText and setChecked calls
        // above don't show the save option; only later edits do.
        TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ((Profile) getActivity()).showOption(R.id.action_save);
            }
        };
        CompoundButton.OnCheckedChangeListener check=new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                ((Profile) getActivity()).showOption(R.id.action_save);
            }
        };
        radio01.setOnCheckedChangeListener(check);
        radio02.setOnCheckedChangeListener(check);
        etExplan.addTextChangedListener(textWatcher);
        etAddress.addTextChangedListener(textWatcher);
        etFileno.addTextChangedListener(textWatcher);
        etName.addTextChangedListener(textWatcher);
        etFamily.addTextChangedListener(textWatcher);
        // Mobile can never be edited here; name, family and file number are also locked when
        // expert_confirmed is positive.
        etMobile.setEnabled(false);
        if (expert.expert_confirmed>0){
            etFileno.setEnabled(false);
            etName.setEnabled(false);
            etFamily.setEnabled(false);

        }
        // Reads the coordinates again and rebuilds both fields only when their product is
        // positive; a zero or negative product leaves the values set above.
        double[] coordinate = expert.getLatLong();
        if (coordinate[0] * coordinate[1] > 0) {
            locationlatlong = new LatLng(coordinate[0], coordinate[1]);
            lastlocationlatlong = new LatLng(coordinate[0], coordinate[1]);
            placePicker.setImageResource(R.drawable.map_enable);
        }
        // Selecting by province id fires the province listener, which reloads cities and reselects
        // selectedCityId.
        sp_province.setSelection(expert.province_id);
        ll_loading.setVisibility(View.GONE);
        // The one-second delay lets the spinner callbacks caused by loading run while
        // loadCompelete is still false.
        sp_city.postDelayed(new Runnable() {
            @Override
            public void run() {
                loadCompelete=true;
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        // Every click vibrates for 50 ms before dispatching on the view id.
        vibrate.vibrate(50);
        switch (v.getId()) {
            case R.id.placePicker:
                ((Profile) getActivity()).showOption(R.id.action_save);
                // With no location, opens the place picker bounded around lastlocationlatlong and
                // shows the loading dialog until onActivityResult; with a location, clears it and
                // switches the icon to the disabled image.
                if (locationlatlong==null){
                try {
                    ld.show();
                    PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                    builder.setLatLngBounds(Utils.getLatLngBounds(lastlocationlatlong));
                    Intent intent = builder.build(getActivity());
                    startActivityForResult(intent, PLACE_PICKER_REQUEST);

                } catch (GooglePlayServicesRepairableException e) {
                    // When Play services are missing or need repair, the error is only printed and
                    // no picker starts.
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                } else {
                    placePicker.setImageResource(R.drawable.map_disable);
                    locationlatlong=null;
                }
                break;
            case R.id.tvDate:
                SolarDateDialog solarDateDialog = new SolarDateDialog(getActivity());
                // Only text of exactly 10 characters is passed to the dialog as the starting date;
                // any other text leaves setPersianDate uncalled.
                if (tvDate.getText().toString().length()==10){
                    solarDateDialog.setPersianDate(tvDate.getText().toString());
                }
                solarDateDialog.setOnSublitListener(new SolarDateDialog.onSubmitListener() {
                    @Override
                    public void onSubmit(String date) {
                        // The picked date replaces the text and marks the form as changed.
                        tvDate.setText(date);
                        ((Profile) getActivity()).showOption(R.id.action_save);
                    }
                });
                solarDateDialog.show();
                break;

        }
    }


    @Override
    public void onDestroyView() {
        // Closes the database opened in onCreateView, which the province listener reads from.
        sqlHelper.closeDB();
        super.onDestroyView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Dismisses the loading dialog shown before the picker started, for every result,
        // including cancel and other request codes.
        ld.dismiss();
        if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
            Place place = PlacePicker.getPlace(data, getActivity());
            // Copies the picked point into both the current location and the picker centre, then
            // switches the icon to enabled.
            locationlatlong = new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
            lastlocationlatlong=new LatLng(place.getLatLng().latitude, place.getLatLng().longitude);
            placePicker.setImageResource(R.drawable.map_enable);
        }
    }

}
