/*
 * Lets the user pick a field group and a field from the local database, then routes the change
 * through PayActivity before sending it to the server. Choosing a group reloads the field list in
 * place and resets selectedFieldId to that group's first field; choosing a field updates
 * selectedFieldId directly. Save starts PayActivity, and a result code of 1000 from there posts
 * the chosen field id with the session values from "loginData". A reply of "1" goes to the
 * main-thread handler, which sets RESULT_OK and finishes, the result AbilityFragment waits for.
 * The database stays open from onCreate until finish.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.SqlHelper;
import afb.expco.job.vakil.classes.Field;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.pay.PayActivity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ChangeFieldActivity extends AppCompatActivity implements View.OnClickListener {
    ArrayAdapter<Field> groupsArrayAdapter;
    ArrayAdapter<Field> fieldsArrayAdapter;
    SqlHelper sqlHelper;

    ArrayList<Field> groupfields = null;
    ArrayList<Field> fields = null;
    /**
     * This value is sent as "new"; it starts at 101 and is overwritten by any spinner selection.
     */
    int selectedFieldId = 101;
    int selectedCityId = 0;

    Spinner sp_group,sp_fieldgroup,sp_field;
    View v;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changefield);

        AppCompatButton bSave = (AppCompatButton)findViewById(R.id.bSave);
        AppCompatButton bCancel = (AppCompatButton)findViewById(R.id.bCancel);
        sp_fieldgroup = (Spinner) findViewById(R.id.sp_fieldgroup);
        sp_field = (Spinner) findViewById(R.id.sp_field);
        sp_group = (Spinner) findViewById(R.id.sp_usergroup);

        // Opened here and closed in the finish override, so it stays usable for the spinner
        // callbacks while the screen is open.
        sqlHelper = new SqlHelper(this);
        sqlHelper.openDB();
        groupfields = sqlHelper.getFieldsGroups(100003);
        fields = sqlHelper.getFields(1);

        // The adapters wrap the same lists held in the fields, so clearing and refilling fields
        // changes what sp_field shows once notifyDataSetChanged is called.
        groupsArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,groupfields);
        groupsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_fieldgroup.setAdapter(groupsArrayAdapter);
        fieldsArrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item,fields);
        fieldsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_field.setAdapter(fieldsArrayAdapter);


        sp_fieldgroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                fields.clear();
                // The list is refilled in place rather than replaced, because fieldsArrayAdapter
                // keeps a reference to this ArrayList.
                fields.addAll(sqlHelper.getFields(groupsArrayAdapter.getItem(i).id));
                // Defaults to the new group's first field, shown and stored alike, so the selection
                // never points into the old group. Every group must therefore have at least one
                // field. The spinner is moved before the change is announced, else it keeps its
                // old position.
                selectedFieldId = fields.get(0).id;
                sp_field.setSelection(0);
                fieldsArrayAdapter.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        sp_field.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the id of the picked field rather than its position, since the list
                // changes with each group.
                selectedFieldId = fieldsArrayAdapter.getItem(i).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        bCancel.setOnClickListener(this);
        bSave.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId())
        {
            case R.id.bCancel:
                finish();
                break;
            case R.id.bSave:
                Intent ii  = new Intent(ChangeFieldActivity.this, PayActivity.class);
                ii.putExtra("type", "changefield");
                ii.putExtra("tran_discp", "ارتقاء پروانه");
                // The request code is 53530. onActivityResult does not check it and acts on the
                // result code alone.
                startActivityForResult(ii,53530);
                break;
        }
    }

    @Override
    public void finish() {
        // Cancel and the success handler both end here, so both close the database.
        sqlHelper.closeDB();
        Log.e("dismiss","dismiss");
        super.finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 1000 sends the change. Any other code, such as RESULT_CANCELED (0) when
        // PayActivity is backed out of, shows the failure toast and keeps the screen open.
        if(resultCode == 1000)
        {
            SharedPreferences loginData = getSharedPreferences("loginData", Context.MODE_PRIVATE);
            String androidId = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            String session_mobile = loginData.getString("session_mobile", null);
            String session_key = loginData.getString("session_key", null);
            int session_expert_id = loginData.getInt("session_expert_id", 0);


            // The dialog is shown for the whole request and dismissed in the callback, whatever
            // the reply.
            final Dialog loading = Utils.prepareLoadingDialog(this,getString(R.string.updating), true);
            loading.show();

            List<NameValuePair> valuePairs = new ArrayList<>(10);
            valuePairs.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
            valuePairs.add(new BasicNameValuePair("device_id", androidId));
            valuePairs.add(new BasicNameValuePair("session_key", session_key));
            // Sends the stored field id. For example, picking a group whose first field has id 7
            // and touching nothing else sends "new" = 7.
            valuePairs.add(new BasicNameValuePair("new", selectedFieldId + ""));

            TaskRunner tr = new TaskRunner(URLs.changefield, 2, valuePairs, new TaskRunner.onTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    // Only the body "1" means the field was changed; any other answer shows the
                    // failure toast and leaves the screen open.
                    if ("1".equals(result)) {
                        Message msg = new Message();
                        msg.what = 1000;
                        handler.sendMessage(msg);
                    } else
                        Toast.makeText(ChangeFieldActivity.this, "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
                    loading.dismiss();
                }
            });
            tr.execute();
        }else
            Toast.makeText(ChangeFieldActivity.this, "عملیات موفق نبود", Toast.LENGTH_SHORT).show();

    }

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and can show the toast, set the result and finish.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1000) {
                Toast.makeText(ChangeFieldActivity.this, "با موفقیت انجام شد. اکنون می بایست مجددا علایق تخصصی خود را تعیین نمایید", Toast.LENGTH_LONG).show();
                // RESULT_OK is the code AbilityFragment checks for its request before it reloads
                // the expert.
                setResult(RESULT_OK);
                finish();
            }

        }
    };
}
