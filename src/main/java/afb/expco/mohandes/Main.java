/*
 * Runs a fee calculator screen where the user types an area in etFrom and picks a year, a building
 * type and an output kind from spinners, and every change recalculates by clicking bCalc, which
 * builds a Wage and writes one of its strings into tvTo. The spinner choices live in current_year,
 * current_building and current_output, and the detail, stage and help screens receive them as
 * Intent extras. Each spinner has an EditText beside it that opens the spinner when tapped and
 * shows the chosen item's text. A launch with the disallow extra stops setup after showing a
 * dialog. BandDialog shows either a building category with its payment text or a plain help title
 * and body, and a Handler answers a version-name message with update prompts.
 */
package afb.expco.mohandes;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.singin.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;
import java.util.Random;

public class Main extends Activity implements View.OnClickListener,View.OnTouchListener,AdapterView.OnItemSelectedListener {

    //region ----> VARIABLES <----
    boolean animLoaded = false;

    /**
     * Message code the handler below reacts to; a message with any other what value passes through
     * untouched.
     */
    final int AUTO_CHECK_UPDATE = 202353;
    /**
     * Start values used until a spinner reports a selection. The year listener replaces
     * current_year with position + 94, so 91 holds only before that first callback.
     * current_building and current_output are 1-based, so spinner position 0 becomes 1.
     */
    int current_year = 91, current_building = 1, current_output = 1;
    ImageView imgView,imgViewClose;
    ImageView b_showstages;
    EditText etFrom;
    Button bCalc;
    ImageView b_help_year_type, b_help_build_type, b_help_output_type, b_help_showdetails,b_help_stages;
    /**
     * Reset to false each time afterTextChanged reformats the input.
     */
    protected boolean fromkeyboard = false;
    android.os.Vibrator vibrate;
    private int lastKey = 0;
    TextView tvTo;
    /**
     * Each spinner pairs with the EditText of the same suffix, which displays the spinner's chosen
     * item and opens it when tapped.
     */
    Spinner sp_year_type, sp_building_type, sp_output_type,sp_stages;
    EditText et_year_type, et_building_type, et_output_type, et_stages;

//endregion

    //region ----> APP CREATION METHODS  ----
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Colours the status bar, stops early for guest launches, then wires every view either to
        // this activity or to local listeners. The spinner listeners defined here call
        // bCalc.performClick, and bCalc is looked up further down in this same method.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_mohandes);
        // Window.setStatusBarColor exists only from API 21, so older devices keep the theme's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(83, 88, 75));
        }

        //region ----> Findviews & SetListeners  ----
        if(getIntent().getBooleanExtra("disallow",false)){
            new MaterialDialog.Builder(this)
                    .title("کاربر مهمان")
                    .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
                    .positiveText("ورود")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            Intent intent=new Intent(Main.this,Login.class);
                            startActivity(intent);
                            finish();
                        }
                    }).onNegative(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finish();
                }
            }).cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            }).show();
            // Without this return the rest of onCreate would wire the calculator for a user who is
            // about to leave the screen.
            return;
        }
        vibrate = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        sp_building_type = (Spinner) findViewById(R.id.sp_bulilding_type);
        sp_output_type = (Spinner) findViewById(R.id.sp_output_type);
        sp_year_type = (Spinner) findViewById(R.id.sp_year_type);
        sp_stages = (Spinner) findViewById(R.id.sp_stages);
        et_stages = (EditText) findViewById(R.id.et_stages);
        et_building_type = (EditText) findViewById(R.id.et_bulilding_type);
        et_output_type = (EditText) findViewById(R.id.et_output_type);
        et_year_type = (EditText) findViewById(R.id.et_year_type);
        // One shared listener forwards a tap on each EditText to its spinner, so the drop-down
        // opens as if the field itself were a picker.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.et_bulilding_type:
                        sp_building_type.performClick();
                        break;
                    case R.id.et_output_type:
                        sp_output_type.performClick();
                        break;
                    case R.id.et_year_type:
                        sp_year_type.performClick();
                        break;
                    case R.id.et_stages:
                        sp_stages.performClick();
                        break;
                }
            }
        };
        et_building_type.setOnClickListener(onClickListener);
        et_output_type.setOnClickListener(onClickListener);
        et_year_type.setOnClickListener(onClickListener);
        et_stages.setOnClickListener(onClickListener);
        // Preselects the fourth year item; when its selection callback runs, current_year becomes
        // 3 + 94 = 97.
        sp_year_type.setSelection(3);
        AdapterView.OnItemSelectedListener yearlistener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // Copies the item text into the paired field, maps the position to a year
                // (position 0 gives 94, position 3 gives 97) and recalculates right away.
                et_year_type.setText(adapter.getItemAtPosition(position).toString());
                current_year = position + 94;
                bCalc.performClick();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        AdapterView.OnItemSelectedListener buildinglistener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                et_building_type.setText(adapter.getItemAtPosition(position).toString());
                // Position 0 becomes building 1, matching the 1-based indexes that BandDialog and
                // getBuildingCategoryByIndex subtract 1 from.
                current_building = position + 1;
                bCalc.performClick();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        AdapterView.OnItemSelectedListener outputlistener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                et_output_type.setText(adapter.getItemAtPosition(position).toString());
                // Output 1, 2 or 3 picks which Wage string bCalc writes to tvTo; any other value
                // leaves tvTo as it was.
                current_output = position + 1;
                bCalc.performClick();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        AdapterView.OnItemSelectedListener stageslistener = new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
                // The stage choice only updates its field and does not recalculate; ShowStages
                // receives the spinner position directly when b_showstages is tapped.
                et_stages.setText(adapter.getItemAtPosition(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        };
        sp_year_type.setOnItemSelectedListener(yearlistener);
        sp_building_type.setOnItemSelectedListener(buildinglistener);
        sp_output_type.setOnItemSelectedListener(outputlistener);
        sp_stages.setOnItemSelectedListener(stageslistener);
        // Each of these layouts opens a fixed web page for its year through onClick.
        LinearLayout lvps1390 = (LinearLayout) findViewById(R.id.lv_p90);
        LinearLayout lvps1391 = (LinearLayout) findViewById(R.id.lv_p91);
        LinearLayout lvps1392 = (LinearLayout) findViewById(R.id.lv_p92);
        LinearLayout lvps1393 = (LinearLayout) findViewById(R.id.lv_p93);
        LinearLayout lvps1394 = (LinearLayout) findViewById(R.id.lv_p94);
        lvps1390.setOnClickListener(this);
        lvps1391.setOnClickListener(this);
        lvps1392.setOnClickListener(this);
        lvps1393.setOnClickListener(this);
        lvps1394.setOnClickListener(this);
        // Besides a real tap, bCalc is clicked in code by the spinner listeners, the key listener
        // and the text watcher to refresh the result.
        bCalc = (Button) findViewById(R.id.bCalc);
        bCalc.setOnClickListener(this);

        etFrom = (EditText) findViewById(R.id.etFrom);

        tvTo = (TextView) findViewById(R.id.tvTo);
        imgView=(ImageView)findViewById(R.id.im_tizer);
        imgViewClose=(ImageView)findViewById(R.id.im_tizer_close);
        imgView.setOnClickListener(this);
        imgViewClose.setOnClickListener(this);
        b_help_build_type = (ImageView) findViewById(R.id.b_help_build_type);
        b_help_year_type = (ImageView) findViewById(R.id.b_help_year_type);
        b_help_output_type = (ImageView) findViewById(R.id.b_help_output_type);
        b_help_showdetails = (ImageView) findViewById(R.id.b_help_showdetails);
        b_help_stages = (ImageView) findViewById(R.id.b_help_stages);
        b_showstages = (ImageView) findViewById(R.id.b_showstages);
        b_help_output_type.setOnClickListener(this);
        b_help_year_type.setOnClickListener(this);
        b_help_build_type.setOnClickListener(this);
        b_help_showdetails.setOnClickListener(this);
        b_help_stages.setOnClickListener(this);
        b_showstages.setOnClickListener(this);
        ((ImageView) findViewById(R.id.b_help_input)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.b_help_details)).setOnClickListener(this);
        //endregion

        etFrom.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The key action is not checked, so the Delete key triggers a recalculation on
                // both key down and key up. Returning false lets the EditText still delete the
                // character.
                if (keyCode == KeyEvent.KEYCODE_DEL) {
                    bCalc.performClick();
                }

                return false;
            }
        });

        etFrom.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {

                // Re-format the input with thousands separators without re-triggering this watcher
                try {
                    // The watcher detaches itself first because the setText below would otherwise
                    // call afterTextChanged again and recurse.
                    etFrom.removeTextChangedListener(this);
                    fromkeyboard = false;
                    if (!etFrom.getText().toString().isEmpty()) {
                        DecimalFormat df = new DecimalFormat("#,###");
                        // Commas are stripped so that text such as "1,250" parses as 1250.
                        String s = etFrom.getText().toString().replaceAll(",", "");
                        if (!etFrom.getText().toString().isEmpty()) {
                            // Double.valueOf throws NumberFormatException on text such as "12a".
                            // Control then jumps to the catch before setText runs, so the text
                            // stays unformatted.
                            Double temp = Double.valueOf(s);
                        }
                        etFrom.setText(Functions.myDecimalFormat(s));
                        // setText moves the caret to the start, so it is put back at the end to
                        // let typing continue after the last digit.
                        etFrom.setSelection(etFrom.getText().toString().length());
                        bCalc.performClick();

                    }
                    // Re-attached so that later edits are formatted and recalculated as well.
                    etFrom.addTextChangedListener(this);
                    bCalc.performClick();

                } catch (Exception e) {
                    e.printStackTrace();
                    // The catch also re-attaches the watcher; otherwise one unparsable entry would
                    // end all later formatting and recalculation.
                    etFrom.addTextChangedListener(this);
                    bCalc.performClick();
                }


            }

        });
        TextView textView = (TextView) findViewById(R.id.tvLinkToRules);
        textView.setOnTouchListener(this);
        textView.setOnClickListener(this);
        // Underlines the whole rules title with an UnderlineSpan; onTouch also recolours the text
        // while it is pressed.
        SpannableString content = new SpannableString(getResources().getString(R.string.rulesTitle));
        content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
        textView.setText(content);

    }

    //endregion

    //region ----> METHODS  ----
    @Override
    public void onClick(View v) {
        // Dispatches every click wired to this activity by view id. value holds the parsed area
        // for the bCalc case and stays 0 when the input is empty or cannot be parsed.
        double value = 0;
        switch (v.getId()) {
            case R.id.b_help_showdetails:
                vibrate.vibrate(25L);
                // Details open only when the result text is not zero, as the layout or the default
                // locale's digits write it. Otherwise a centred toast explains that there is no price.
                if (!tvTo.getText().toString().equals("0") && !tvTo.getText().toString().equals(new DecimalFormat("#,###").format(0))) {
                    Intent intent = new Intent(this, ShowWageDetails.class);
                    // meter is the typed area with commas removed, or 0 when the field is empty;
                    // year, building and output pass the current spinner choices.
                    intent.putExtra("meter", etFrom.getText().toString().isEmpty() ? 0d : Double.valueOf(etFrom.getText().toString().replaceAll(",", "")));
                    intent.putExtra("year", current_year);
                    intent.putExtra("building", current_building);
                    intent.putExtra("output", current_output);
                    startActivity(intent);
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.noPrice), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.b_help_stages:
                vibrate.vibrate(25L);
                // Switching the window animation to NoFade and calling
                // overridePendingTransition(0, 0) makes the Rules page appear without a
                // transition. The page number is 200 + current_year, so year 97 gives 297; the
                // year help sends current_year itself and the output help sends 100 +
                // current_year, which keeps the three help kinds in separate ranges.
                WindowManager.LayoutParams param2 = this.getWindow().getAttributes();
                param2.windowAnimations = R.style.NoFade;
                this.getWindow().setAttributes(param2);
                animLoaded = true;

                Intent desintent = new Intent(this, Rules.class);
                desintent.putExtra("page",200+current_year);
                startActivity(desintent);
                overridePendingTransition(0, 0);
                break;
            case R.id.b_showstages:
                vibrate.vibrate(25L);
                if (!tvTo.getText().toString().equals("0") && !tvTo.getText().toString().equals(new DecimalFormat("#,###").format(0))) {
                    WindowManager.LayoutParams param = this.getWindow().getAttributes();
                    param.windowAnimations = R.style.NoFade;
                    this.getWindow().setAttributes(param);
                    Intent intent = new Intent(this, ShowStages.class);
                    intent.putExtra("meter", etFrom.getText().toString().isEmpty() ? 0d : Double.valueOf(etFrom.getText().toString().replaceAll(",", "")));
                    intent.putExtra("year", current_year);
                    intent.putExtra("building", current_building);
                    // stage is the zero-based position of the stages spinner.
                    intent.putExtra("stage", sp_stages.getSelectedItemPosition());
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.noPrice), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;
            case R.id.lv_p90:
                // Opens the page in whatever app handles ACTION_VIEW for an http Uri, normally a
                // browser.
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.costcalc.example/engineeringservicescost/engineeringservicescost1390.html")));
                break;
            case R.id.lv_p91:
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.costcalc.example/engineeringservicescost/engineeringservicescost1391.html")));
                break;
            case R.id.lv_p92:
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.costcalc.example/engineeringservicescost/engineeringservicescost1392.html")));
                break;
            case R.id.lv_p93:
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.costcalc.example/engineeringservicescost/engineeringservicescost1393.html")));
                break;
            case R.id.lv_p94:
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.costcalc.example/engineeringservicescost/engineeringservicescost1394.html")));
                break;
            case R.id.lv_p95:
                startActivity(new Intent("android.intent.action.VIEW", Uri
                        .parse("http://www.costcalc.example/engineeringservicescost/engineeringservicescost1395.html")));
                break;

            case R.id.bCalc:

                try {
                    // An empty field keeps value at 0, and any parse failure is swallowed, so bad
                    // text produces the result for an area of 0.
                    if (!etFrom.getText().toString().isEmpty()) {
                        value = Double.valueOf(etFrom.getText().toString().replaceAll(",", ""));
                    }
                } catch (Exception ex) {

                }

                // Example: area "1,500", year 97 and building 2 give Wage(97, 2, 1500.0). Output 1
                // then shows getTotalRightsToString, 2 shows getWatherRightToString and 3 shows
                // getDesignerRightToString.
                Wage wage = new Wage(current_year, current_building, value);
                switch (current_output) {
                    case 1:
                        tvTo.setText(wage.getTotalRightsToString());
                        break;
                    case 2:
                        tvTo.setText(wage.getWatherRightToString());
                        break;
                    case 3:
                        tvTo.setText(wage.getDesignerRightToString());

                        break;

                }
                // Logs the Wage at error level on every recalculation, and the text watcher makes
                // that happen on every edit.
                Log.e("value", wage.toString());
                break;

            case R.id.b_help_build_type:
                vibrate.vibrate(25L);
                // Shows the category and payment text for the current building type and year.
                new BandDialog(Main.this, current_building, current_year).show();
                break;


            // The rules link opens the chosen year's tariff page, as the year help does.
            case R.id.tvLinkToRules:
            case R.id.b_help_year_type:
                vibrate.vibrate(25L);
                Intent desintent2 = new Intent(this, Rules.class);
                desintent2.putExtra("page", current_year);
                startActivity(desintent2);
                break;


            case R.id.b_help_output_type:
                vibrate.vibrate(25L);
                Intent desintent3 = new Intent(this, Rules.class);
                // Output help uses pages offset by 100, so year 97 opens page 197.
                desintent3.putExtra("page", 100 + current_year);
                startActivity(desintent3);
                break;

            case R.id.b_help_input:
                vibrate.vibrate(25L);
                // Help dialogs use the text constructor, with the app name as the title and a
                // string resource as the body.
                new BandDialog(Main.this, getResources().getString(R.string.app_name), getResources().getString(R.string.helpinput)).show();
                break;
            case R.id.b_help_details:
                vibrate.vibrate(25L);
                new BandDialog(Main.this, getResources().getString(R.string.app_name), getResources().getString(R.string.helpoutput)).show();
                break;

        }

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Turns the link red while it is pressed and blue on release; only DOWN and UP change the
        // colour. Returning false leaves the touch unconsumed, so the click still reaches onClick
        // and opens the rules page.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                TextView textView = (TextView) view;
                textView.setTextColor(Color.RED);
                break;
            case MotionEvent.ACTION_UP:
                TextView textView2 = (TextView) view;
                textView2.setTextColor(getResources().getColor(R.color.blue));
                break;
        }
        return false;
    }

    //endregion

    //region ----> DIALOG  ----
    private class BandDialog extends Dialog {

        /**
         * Keeps the building type passed to the category constructor.
         */
        int buildId = 0;
        String[] titles;
        String[] peyments;
        String title;
        String body;


        /**
         * Builds the category dialog. The title comes from the category id that
         * Functions.getBuildingCategoryIdByIndex returns, minus 1 because the array is zero-based.
         * The body is entry building_type - 1 of the payment array for the year, so building 3
         * reads peyments[2]. A payment array is chosen only for years 94 through 97.
         */
        public BandDialog(Context context, int building_type, int year) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            buildId = building_type;
            setContentView(R.layout.band_description);
            // Sets the dialog's enter and exit animation by editing the window attributes in
            // place.
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            // Both the back button and a tap outside the dialog dismiss it, as does the close
            // button.
            setCancelable(true);
            setCanceledOnTouchOutside(true);

            Button b1 = (Button) findViewById(R.id.bClose);
            b1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });


            titles = context.getResources().getStringArray(R.array.building_cat_types);
            if (year == 94)
                peyments = context.getResources().getStringArray(R.array.building_payments_94);
            else if (year == 95)
                peyments = context.getResources().getStringArray(R.array.building_payments_95);
            else if (year == 96)
                peyments = context.getResources().getStringArray(R.array.building_payments_96);
            else if (year == 97)
                peyments = context.getResources().getStringArray(R.array.building_payments_97);

            title = titles[Functions.getBuildingCategoryIdByIndex(building_type) - 1];
            body = peyments[building_type - 1];


        }

        /**
         * Builds a plain text dialog whose title and body are given directly, with the same
         * layout, animation and close behaviour as the category dialog.
         */
        public BandDialog(Context context, String t, String b) {
            super(context);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            title = t;
            body = b;
            setContentView(R.layout.band_description);
            getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

            setCancelable(true);
            setCanceledOnTouchOutside(true);

            Button b1 = (Button) findViewById(R.id.bClose);
            b1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();

                }
            });


        }

        /**
         * Text is put into the views here, not in the constructors, so both constructors share one
         * path; title and body must be set before show is called.
         */
        @Override
        public void show() {
            TextView tvTitle = (TextView) findViewById(R.id.tv_band_title);
            TextView tvBody = (TextView) findViewById(R.id.tv_band_body);
            tvTitle.setText(title);
            tvBody.setText(body);
            super.show();
        }
    }

    //endregion

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Returns true when an active network exists and is connected or connecting; with no active
     * network getActiveNetworkInfo returns null and the result is false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    /**
     * Builds the update prompt. Accept opens the download page in a browser, and an
     * ActivityNotFoundException is caught so a device with no app for the link does not crash; the
     * second button only dismisses.
     */
    private AlertDialog setupUpdateDialog(Context context) {
        AlertDialog adialog;
        // The Builder constructor that takes a theme exists only from API 11 (Honeycomb), so older
        // devices get the default look.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            adialog = new AlertDialog.Builder(context).create();
        else
            adialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
        adialog.setTitle("");
        adialog.setMessage(getResources().getString(R.string.doUpdate));
        adialog.setButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("http://www.costcalc.example/downloadsoftware.html")));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();

                }
            }
        });
        // The cancel label comes from a library's R class rather than this app's resources.
        adialog.setButton2(getResources().getString(co.ronash.pushe.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });


        return adialog;
    }

    /**
     * Builds a one-button notice showing the otherOs string; its only button dismisses it.
     */
    private AlertDialog otherOsDialog(Context context) {
        AlertDialog adialog;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            adialog = new AlertDialog.Builder(context).create();
        else
            adialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();
        adialog.setTitle("");
        adialog.setMessage(getResources().getString(R.string.otherOs));
        adialog.setButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();


            }
        });


        return adialog;
    }


    // Compares the received version name with the installed one and offers an update when they differ
    final android.os.Handler handler = new android.os.Handler() {

        // msg.obj must be a String, because it is cast directly. When it equals the installed
        // versionName exactly, nextInt(4) returns 0 to 3, so the other-OS notice shows about one
        // time in four. Any other version name always opens the update prompt.
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);

            if (msg.what == AUTO_CHECK_UPDATE) {
                try {
                    if (((String) (msg.obj)).compareTo(getPackageManager().getPackageInfo(getPackageName(), 0).versionName) == 0) {
                        if (new Random().nextInt(4) == 1) {
                            otherOsDialog(Main.this).show();
                        }

                    } else {
                        setupUpdateDialog(Main.this).show();
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    // Looking up this app's own package info is not expected to fail; if it does,
                    // the error is only logged and no dialog appears.
                    e.printStackTrace();
                }
            }


        }

    };

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Writes the selected item's text into all three fields at once. The spinners wired in
        // onCreate use their own listeners instead of this one.
        Log.e("itemselected", view.getId() + "");
        et_building_type.setText(parent.getItemAtPosition(position).toString());
        et_output_type.setText(parent.getItemAtPosition(position).toString());
        et_year_type.setText(parent.getItemAtPosition(position).toString());

    }

    /**
     * The index is 1-based: index 1 returns the first category, and index 0 throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getBuildingCategoryByIndex(int index) {
        return getResources().getStringArray(R.array.building_cat_types)[index - 1];
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

}
