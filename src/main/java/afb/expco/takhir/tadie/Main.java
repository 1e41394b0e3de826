/*
 * Computes a price adjusted by the ratio of two index values: the user picks a year and month for
 * each index, the values are read from a local SQLite helper into two fields, and the calculate
 * button multiplies the price by the payment index over the demand index. The three input fields
 * regroup their digits as they change through text watchers. At start a background task fetches an
 * XML document and hands it to the main-thread handler, which may update the database and reload
 * the year spinners. A "disallow" intent flag replaces all of this with a sign-in prompt.
 */
package afb.expco.takhir.tadie;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.TaskReader;
import afb.expco.job.vakil.singin.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.Comparator;

public class Main extends Activity implements View.OnClickListener, View.OnTouchListener , View.OnLongClickListener{
    Button bCalc;
    EditText etPrice, etPardakht, etMotalebe, etPayPrice;
    TextView sp_edit_ydate1, sp_edit_ydate2, sp_edit_mdate1, sp_edit_mdate2, tvTo;
    Spinner sp_ydate1, sp_ydate2, sp_mdate1, sp_mdate2;
    TTSqlHelper dbHelper;
    /**
     * Rows read from dbHelper.readDB, used as the items of both year spinners; the handler
     * replaces the array after a successful update.
     */
    TTObject[] ttObjects;
    ArrayAdapter<TTObject> adapter, newAdapter;
    Vibrator vibrate;

    ImageView im_price_help, im_date_help;

    /**
     * Message code that marks a fetched update XML passed from CheckUpdate to the handler; the
     * handler acts on no other code.
     */
    final int AUTO_CHECK_UPDATE = 202353;
    private int messageindex = 0;
    /**
     * Text and link shown by setupMesageDialog; both are reset with messageindex in onCreate and
     * onBackPressed.
     */
    private String message = "";
    private String link = "";
    public String dbName;
    int currentOutputType = 0;
    private boolean needUpdate = true;

    Comparator<TTObject> comparator;
    /**
     * The handler is created during field initialisation on the UI thread, so handleMessage runs
     * there and may touch the spinners even though CheckUpdate sends from a background thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == AUTO_CHECK_UPDATE) {

                Log.e("objxml", (String) msg.obj);
                UpdateDB updatedb = new UpdateDB(Main.this, (String) msg.obj);
                // Only when doUpdate reports true are the rows read again and a fresh adapter
                // given to both year spinners.
                if (updatedb.doUpdate()) {
                    Log.e("this", "doing update");
                    Object[] objects = dbHelper.readDB();
                    ttObjects = Arrays.copyOf(objects, objects.length, TTObject[].class);
                    newAdapter = new ArrayAdapter<TTObject>(Main.this, android.R.layout.simple_spinner_dropdown_item, ttObjects);
                    sp_ydate1.setAdapter(newAdapter);
                    // As in onCreate, the first year spinner is moved to the last row, while the
                    // second keeps the new adapter's default first position.
                    sp_ydate1.setSelection(newAdapter.getCount()-1);
                    sp_ydate2.setAdapter(newAdapter);
                    adapter = null;
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_takhir);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.green_dark));
        }

        // Guest launches pass disallow=true; every button and cancel of the prompt finishes this
        // activity, and the positive one first opens Login.
        boolean disallow = getIntent().getBooleanExtra("disallow", false);
        if (disallow) {
            new MaterialDialog.Builder(this)
                    .title("کاربر مهمان")
                    .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
                    .positiveText("ورود")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent i = new Intent(Main.this, Login.class);
                            startActivity(i);
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            finish();
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            finish();
                        }
                    })
                    .show();
            // Returning here skips binding views, opening the database and starting the update
            // check, so none of the fields below are set on this path.
            return;
        }

        message = "";
        link = "";
        messageindex = 0;

        Log.e("msg",message + "," + link + "," + messageindex);

        dbName = "experts.db";
        vibrate = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.catalog_main_layout);
        mainLayout.setOnClickListener(this);
        im_price_help = (ImageView) findViewById(R.id.im_price_help);
        im_date_help = (ImageView) findViewById(R.id.im_help_date);
        im_date_help.setOnClickListener(this);
        im_price_help.setOnClickListener(this);
        im_price_help.setOnLongClickListener(this);
        im_date_help.setOnLongClickListener(this);
        etPardakht = (EditText) findViewById(R.id.etPardakht);
        etMotalebe = (EditText) findViewById(R.id.etMotalebe);
        etPrice = (EditText) findViewById(R.id.etPrice);
        etPayPrice = (EditText) findViewById(R.id.etPayPrice);


        dbHelper = new TTSqlHelper(this);
        // The helper is opened before readDB and the spinner listeners' fetchYear calls use it,
        // and it is closed in onBackPressed.
        dbHelper.openDB();

        // Regroups the digits of the demand index field after each edit.
        TextWatcher watcherMotalebe = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    // The watcher removes itself before setText so the rewrite does not fire
                    // afterTextChanged again in a loop; both the normal and the exception path add
                    // it back.
                    etMotalebe.removeTextChangedListener(this);

                    if (!etMotalebe.getText().toString().isEmpty()) {

                        DecimalFormat df = new DecimalFormat("#,###");
                        String str = etMotalebe.getText()
                                .toString().replaceAll(",", "");

                        double value = 0;
                        if (!etMotalebe.getText().toString().isEmpty())
                            value = Double.valueOf(str).doubleValue();
                        // str is the text with commas stripped, and the result of
                        // Functions.myDecimalFormat replaces the field; the cursor is then put at
                        // the end because replacing the text moves it.
                        etMotalebe.setText(Functions.myDecimalFormat(str));
                        etMotalebe.setSelection(etMotalebe.getText().toString()
                                .length());
                    }

                    etMotalebe.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    etMotalebe.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        };

        // Same pattern as the demand watcher, for the payment index field.
        TextWatcher watcherPardakht = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    etPardakht.removeTextChangedListener(this);

                    if (!etPardakht.getText().toString().isEmpty()) {

                        DecimalFormat df = new DecimalFormat("#,###");
                        String str = etPardakht.getText()
                                .toString().replaceAll(",", "");

                        double value = 0;
                        if (!etPardakht.getText().toString().isEmpty())
                            value = Double.valueOf(str).doubleValue();
                        etPardakht.setText(Functions.myDecimalFormat(str));
                        etPardakht.setSelection(etPardakht.getText().toString().length());
                    }

                    etPardakht.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    etPardakht.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        };
        // Same pattern again, but the price uses Functions.myDecimalFormatInteger for its rewrite.
        TextWatcher watcherPrice = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                try {
                    etPrice.removeTextChangedListener(this);

                    if (!etPrice.getText().toString().isEmpty()) {

                        DecimalFormat df = new DecimalFormat("#,###");
                        String str = etPrice.getText()
                                .toString().replaceAll(",", "");

                        double value = 0;
                        if (!etPrice.getText().toString().isEmpty())
                            value = Double.valueOf(str).doubleValue();
                        etPrice.setText(Functions.myDecimalFormatInteger(str));
                        etPrice.setSelection(etPrice.getText().toString()
                                .length());
                    }

                    etPrice.addTextChangedListener(this);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    etPrice.addTextChangedListener(this);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }
        };

        etPardakht.addTextChangedListener(watcherPardakht);
        etMotalebe.addTextChangedListener(watcherMotalebe);
        etPrice.addTextChangedListener(watcherPrice);

        sp_edit_ydate1 = (TextView) findViewById(R.id.sp_edit_ydate1);
        sp_ydate1 = (Spinner) findViewById(R.id.sp_ydate1);
        sp_edit_ydate2 = (TextView) findViewById(R.id.sp_edit_ydate2);
        sp_ydate2 = (Spinner) findViewById(R.id.sp_ydate2);
        sp_edit_mdate1 = (TextView) findViewById(R.id.sp_edit_mdate1);
        sp_mdate1 = (Spinner) findViewById(R.id.sp_mdate1);
        sp_edit_mdate2 = (TextView) findViewById(R.id.sp_edit_mdate2);
        sp_mdate2 = (Spinner) findViewById(R.id.sp_mdate2);

        // readDB returns Object[], so Arrays.copyOf with TTObject[].class builds a typed array for
        // the adapter; an element that is not a TTObject would raise ArrayStoreException.
        Object[] objects = dbHelper.readDB();
        ttObjects = Arrays.copyOf(objects, objects.length, TTObject[].class);
        adapter = new ArrayAdapter<TTObject>(this,
                android.R.layout.simple_spinner_dropdown_item, ttObjects);
        sp_ydate1.setAdapter(adapter);
        // The first year spinner starts at the last row, while the second stays at position 0.
        sp_ydate1.setSelection(adapter.getCount()-1);
        sp_ydate2.setAdapter(adapter);

        bCalc = (Button) findViewById(R.id.butCalcute);
        bCalc.setOnClickListener(this);


        // Tapping a label opens its matching spinner through performClick, so the labels act as
        // visible faces of the spinners.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.sp_edit_mdate1:
                        sp_mdate1.performClick();
                        break;
                    case R.id.sp_edit_mdate2:
                        sp_mdate2.performClick();
                        break;
                    case R.id.sp_edit_ydate1:
                        sp_ydate1.performClick();
                        break;
                    case R.id.sp_edit_ydate2:
                        sp_ydate2.performClick();
                        break;
                }
            }
        };

        sp_edit_ydate1.setOnClickListener(onClick);
        sp_edit_ydate2.setOnClickListener(onClick);
        sp_edit_mdate1.setOnClickListener(onClick);
        sp_edit_mdate2.setOnClickListener(onClick);

        // One listener serves all four spinners and picks the case by the parent's view id.
        AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TTObject tto = new TTObject();
                // Any selection clears the price and the result, so a computed amount never stays
                // next to changed indices.
                etPrice.setText("");
                etPayPrice.setText("");
                try {
                    switch (parent.getId()) {
                        case R.id.sp_ydate1:
                            sp_edit_ydate1.setText(parent.getItemAtPosition(position).toString());
                            // The year is parsed back from the label just set, its row is fetched,
                            // and the month spinner's position indexes that row; month position 2
                            // gives getMonthByIndex(2), whose value is written as Float text such
                            // as "120.5" for the watcher to reformat.
                            tto = dbHelper.fetchYear(Integer.valueOf(sp_edit_ydate1.getText().toString()));
                            int index = sp_mdate1.getSelectedItemPosition();
                            etMotalebe.setText(Float.valueOf(tto.getMonthByIndex(index)).toString());
                            sp_ydate1.requestFocus();
                            break;
                        case R.id.sp_mdate1:
                            sp_edit_mdate1.setText(parent.getItemAtPosition(position).toString());
                            // The month case reads the year from the first year label, so it
                            // relies on the year spinner having already filled that label.
                            tto = dbHelper.fetchYear(Integer.valueOf(sp_edit_ydate1.getText().toString()));
                            int ix = sp_mdate1.getSelectedItemPosition();
                            etMotalebe.setText(Float.valueOf(tto.getMonthByIndex(ix)).toString());
                            sp_mdate1.requestFocus();
                            break;
                        case R.id.sp_ydate2:
                            sp_edit_ydate2.setText(parent.getItemAtPosition(position).toString());
                            tto = dbHelper.fetchYear(Integer.valueOf(sp_edit_ydate2.getText().toString()));
                            int iy = sp_mdate2.getSelectedItemPosition();
                            etPardakht.setText(Float.valueOf(tto.getMonthByIndex(iy)).toString());
                            sp_ydate2.requestFocus();
                            break;
                        case R.id.sp_mdate2:
                            sp_edit_mdate2.setText(parent.getItemAtPosition(position).toString());
                            tto = dbHelper.fetchYear(Integer.valueOf(sp_edit_ydate2.getText().toString()));
                            int im = sp_mdate2.getSelectedItemPosition();
                            etPardakht.setText(Float.valueOf(tto.getMonthByIndex(im)).toString());
                            sp_mdate2.requestFocus();
                            break;
                    }
                } catch (Exception e) {

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        };

        sp_ydate1.setOnItemSelectedListener(onItemSelectedListener);
        sp_ydate2.setOnItemSelectedListener(onItemSelectedListener);
        sp_mdate1.setOnItemSelectedListener(onItemSelectedListener);
        sp_mdate2.setOnItemSelectedListener(onItemSelectedListener);

        // hidden=true means a failed fetch sends nothing the handler acts on.
        CheckUpdate checkUpdate = new CheckUpdate(true);
        checkUpdate.execute();

        SharedPreferences preferences = getSharedPreferences("firstTime", MODE_PRIVATE);
        Boolean showDialog = preferences.getBoolean("showdialog", true);
        etMotalebe.setOnClickListener(this);
        etPardakht.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Builds a dialog from the message and link fields; the holo light theme is only passed from
     * Honeycomb on.
     */
    private AlertDialog setupMesageDialog() {
        AlertDialog alert;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            alert = new AlertDialog.Builder(this).create();
        } else {
            alert = new AlertDialog.Builder(this,
                    AlertDialog.THEME_HOLO_LIGHT).create();
        }

        alert.setTitle("");
        alert.setMessage(message);
        alert.setButton(getResources().getString(R.string.view),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opening the link with ACTION_VIEW fails with ActivityNotFoundException
                        // when no app handles it, and that case is only logged.
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                    .parse(link)));
                        } catch (ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }
                });
        alert.setButton2(getResources().getString(co.ronash.pushe.R.string.cancel),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        return alert;
    }

    /**
     * Copies the bundled dbName asset into the app's databases directory when it is not there,
     * creating the directory first.
     */
    private void createDatabase() {
        PackageManager m = getPackageManager();
        String s = getPackageName();
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;
            File destFile = new File(s + "/databases");
            if (!destFile.exists()) {
                destFile.mkdir();
            }
            File logDBFile = new File(s + "/databases/" + dbName);
            if (!logDBFile.exists()) {
                File dest = new File(s + "/databases", dbName);
                InputStream is = getAssets().open(dbName);
                OutputStream os = new FileOutputStream(dest);
                // Copies in 10-byte chunks until read returns -1 at the end of the asset.
                byte[] buff = new byte[10];
                int len = 0;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            } else {
                // An existing file is deleted instead of copied, so a following call finds it
                // missing and copies the asset again.
                logDBFile.delete();
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {

            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty price counts as 0, giving a result of 0.
            case R.id.butCalcute:
                double price = 0;
                if (!etPrice.getText().toString().isEmpty())
                    price = Double.valueOf(etPrice.getText().toString().replaceAll(",", "")).doubleValue();
                // The index fields hold the grouping commas their watchers add, so those are
                // removed before parsing.
                double pardakht = Double.valueOf(etPardakht.getText().toString().replaceAll(",", ""));
                double motalebe = Double.valueOf(etMotalebe.getText().toString().replaceAll(",", ""));

                // Both index checks run before the division; a zero demand index would otherwise
                // divide by zero.
                if (motalebe == 0) {
                    Toast.makeText(this, getResources().getString(R.string.mError), Toast.LENGTH_SHORT).show();
                    etMotalebe.requestFocus();
                    return;
                }
                if (pardakht == 0) {
                    Toast.makeText(this, getResources().getString(R.string.pError), Toast.LENGTH_SHORT).show();
                    etPardakht.requestFocus();
                    return;
                }

                double result;

                // Example: price 1,000,000, payment index 150 and demand index 120 give 1,250,000,
                // which rounds and formats as "1,250,000".
                result = price * pardakht / motalebe;
                result = Math.round(result);
                DecimalFormat df = new DecimalFormat("#,###");
                etPayPrice.setText(df.format(result));
                break;
            // Both help icons vibrate for 25 ms and show a BandDialog with their own string
            // resource.
            case R.id.im_help_date:
                vibrate.vibrate(25);
                BandDialog bandDialog1 = new BandDialog(this,R.string.date_help);
                bandDialog1.show();
                break;
            case R.id.im_price_help:
                vibrate.vibrate(25);
                BandDialog bandDialog2 = new BandDialog(this,R.string.price_help);
                bandDialog2.show();
                break;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((TextView) v).setTextColor(Color.RED);
                return false;
            case MotionEvent.ACTION_UP:
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue));
        }

        return false;
    }


    /**
     * Closes the database opened in onCreate before finishing.
     */
    @Override
    public void onBackPressed() {
        dbHelper.closeDB();
        message = "";
        link = "";
        messageindex = 0;
        Main.this.finish();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting.
     */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Fetches the update XML off the UI thread and passes it to the handler; no progress is shown
     * because the pre- and post-execute steps add nothing.
     */
    private class CheckUpdate extends AsyncTask<Void, Integer, Void> {

        ProgressDialog pd;
        boolean hidden;

        public CheckUpdate(boolean hiddenCheck) {
            hidden = hiddenCheck;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String objxml = null;
            try {

                // The base address comes from the jobvakil.server system property, with a built-in
                // default, and TaskReader.run fetches the document while this background thread
                // waits.
                TaskReader taskReader = new TaskReader(System.getProperty("jobvakil.server", "https://www.updates.example") + "/android/jobbank/files/takhir.xml");
                objxml = taskReader.run();
                Log.e("update", objxml);
                // A null or empty document sends no message, so the database stays as it is.
                if (objxml != null && objxml.length() > 0) {
                    Message msg = new Message();
                    msg.what = AUTO_CHECK_UPDATE;
                    msg.obj= objxml;
                    handler.sendMessage(msg);
                }
            } catch (Exception ex) {
                Log.e("error",ex.toString());
                // Only a visible check reports failure, by sending code 0.
                if (!hidden) {
                    Message msg = new Message();
                    msg.what = 0;
                    handler.sendMessage(msg);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }


    /**
     * A titleless help dialog whose heading is the guide string and whose body is the string
     * resource passed in.
     */
    private class BandDialog extends Dialog {

        String title, body;
        int  buildId = 0;

        public BandDialog(Context context, int buildId) {
            super(context);
            // Android requires window features to be requested before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            buildId = buildId;
            setContentView(R.layout.band_description);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            setCancelable(true);
            setCanceledOnTouchOutside(true);
            Button bCloseDialog = (Button) findViewById(R.id.bClose);
            bCloseDialog.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            this.title = context.getResources().getString(R.string.guide);
            // The body text is resolved from the constructor parameter.
            this.body = context.getResources().getString(buildId);
        }

        @Override
        public void show() {
            // The title and body are written into the layout just before showing, so each show
            // displays the text given at construction.
            TextView tvBandTitle = (TextView) findViewById(R.id.tv_band_title);
            tvBandTitle.setText(title);
            TextView tvBandBody = (TextView) findViewById(R.id.tv_band_body);
            tvBandBody.setText(body);
            super.show();
        }
    }

    @Override
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            case R.id.im_help_date:
                Toast.makeText(this,getResources().getString(R.string.im_date_help),Toast.LENGTH_LONG).show();
                vibrate.vibrate(25);
                break;
            case R.id.im_price_help:
                Toast.makeText(this, getResources().getString(R.string.im_price_help), Toast.LENGTH_LONG).show();
                vibrate.vibrate(25);
                break;
        }
        return true;
    }

    /**
     * Always returns true.
     */
    private boolean checkIfFirstTime() {
        return true;
    }
}
