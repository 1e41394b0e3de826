/*
 * Turns an amount typed into etFrom into a set of derived figures. Each edit is reformatted by the
 * text watcher, which then clicks bCalc, and the bCalc branch of onClick computes a 5% base and
 * its shares into six result views. The spinner chooses whether that base comes from a wage
 * computed by afb.expco.vakil.Wage (position 0) or straight from the amount. Changing the spinner
 * clears the input, which zeroes the results through the same watcher-to-bCalc path. When started
 * with the "disallow" extra, none of this is wired and only a dialog is shown, and each of its
 * exits finishes the activity.
 */
package afb.expco.tambr;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.singin.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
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

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;

/**
 * Acts as its own click and touch listener, so onClick and onTouch dispatch by view id or by event
 * action for the views wired in onCreate.
 */
public class Main extends Activity implements View.OnClickListener, View.OnTouchListener {

    TextView tvTo, tvTokol, tvstage1, tvstage2, tvsandoogh, tvkanoon;
    Button bCalc;
    ImageView imgView, imgViewClose;
    AnimationDrawable frameAnimation;
    boolean animLoaded = false;

    final int AUTO_CHECK_UPDATE = 202353;
    EditText etFrom;
    Spinner sp_output;
    protected boolean fromkeyboard = false;
    /**
     * A text view that stands in as the visible face of sp_output; tapping it opens the spinner,
     * and selecting an item copies that item's text into it.
     */
    TextView et_output;


    public Main() {

    }

    private int lastKey = 0;

    /**
     * Inflates main_tambr before any lookup, because every findViewById below depends on it, then
     * takes either the dialog branch or the calculator branch, never both.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_tambr);
        // setStatusBarColor exists only from Lollipop and takes effect only with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set, hence the version check and the flag being added
        // before the colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.rgb(152, 151, 144));
        }
        // In this branch no view is looked up or given a listener, so the view fields stay null;
        // the dialog's login, back and cancel paths all call finish, so the calculator never runs
        // without its views.
        if (getIntent().
                getBooleanExtra("disallow", false)
                ) {
            new MaterialDialog.Builder(this)
                    .title("کاربر مهمان")
                    .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
                    .positiveText("ورود")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Opens Login and finishes this screen, so going back from the login
                            // screen does not return here.
                            Intent intent = new Intent(Main.this, Login.class);
                            startActivity(intent);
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
        } else {

            (
                    (LinearLayout)

                            findViewById(R.id.lv_guide)
            ).

                    setOnClickListener(this);


            (
                    (LinearLayout)

                            findViewById(R.id.lv_capablities)
            ).

                    setOnClickListener(this);


            (
                    (LinearLayout)

                            findViewById(R.id.lv_lastprice)
            ).

                    setOnClickListener(this);


            (
                    (LinearLayout)

                            findViewById(R.id.catalog_main_layout)
            ).

                    setOnClickListener(this);

            bCalc =

                    (Button)

                            findViewById(R.id.bCalc);

            bCalc.

                    setOnClickListener(this);

            etFrom =

                    (EditText)

                            findViewById(R.id.etFrom);

            tvstage1 = (TextView) findViewById(R.id.tvToFirstStage);

            tvstage2 = (TextView) findViewById(R.id.tvtoSeccondStage);

            tvsandoogh = (TextView) findViewById(R.id.tvtosandoogh);

            tvkanoon = (TextView) findViewById(R.id.tvtokanoon);
            tvTo =

                    (TextView)

                            findViewById(R.id.tvTo);
            tvTokol = (TextView) findViewById(R.id.tvTokol);
            imgView =

                    (ImageView)

                            findViewById(R.id.im_tizer);
            imgViewClose =

                    (ImageView)

                            findViewById(R.id.im_tizer_close);
            imgView.

                    setOnClickListener(this);

            imgViewClose.

                    setOnClickListener(this);
            et_output = (TextView) findViewById(R.id.et_output);
            sp_output = (Spinner) findViewById(R.id.sp_output);
            // Forwards taps on et_output to the spinner; the id check makes the listener do
            // nothing if it is attached to any other view.
            View.OnClickListener clicker = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.et_output) {
                        sp_output.performClick();
                    }
                }
            };
            et_output.setOnClickListener(clicker);
            // A new output mode makes the shown figures stale, so all six are set to "0" and the
            // input is cleared. Clearing etFrom fires the watcher, whose empty branch clicks bCalc
            // and zeroes them again. Spinners also report their first selection once laid out, so
            // this also runs at startup.
            AdapterView.OnItemSelectedListener spitem = new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                    et_output.setText(parent.getItemAtPosition(pos).toString());
                    tvTo.setText("0");
                    tvstage1.setText("0");
                    tvstage2.setText("0");
                    tvsandoogh.setText("0");
                    tvkanoon.setText("0");
                    tvTokol.setText("0");
                    etFrom.setText("");


                }

                /**
                 * Callback method to be invoked when the selection disappears from this
                 * view. The selection can disappear for instance when touch is activated
                 * or when the adapter becomes empty.
                 *
                 * @param parent The AdapterView that now contains no selected item.
                 */
                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            };
            sp_output.setOnItemSelectedListener(spitem);
            etFrom.addTextChangedListener(new TextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {


                    try {


                        // The watcher detaches itself before its own setText, since otherwise the
                        // reformatting would re-enter afterTextChanged; every path, the catch
                        // included, attaches it again afterwards.
                        etFrom.removeTextChangedListener(this);
                        fromkeyboard = false;

                        if (!etFrom.getText().toString().isEmpty()) {

                            double inputparsed_double = 0;
                            DecimalFormat formatter = new DecimalFormat("#,###");
                            // Grouping commas left by the previous reformat are stripped before
                            // parsing, so "1,2345" becomes "12345".
                            String inputparsed = etFrom.getText().toString().replaceAll(",", "");

                            // parsing rejects non-numeric input before it is reformatted
                            if (!etFrom.getText().toString().isEmpty())
                                inputparsed_double = Double.valueOf(inputparsed);
                            // Functions.myDecimalFormat receives the comma-free text; the cursor
                            // is then put at the end so that typing continues after the last
                            // digit.
                            etFrom.setText(Functions.myDecimalFormat(inputparsed));
                            etFrom.setSelection(etFrom.getText().toString().length());
                            // Recomputes on every accepted edit, so the results follow the field
                            // without the button being pressed.
                            bCalc.performClick();

                        } else {
                            // An emptied field zeroes every result, as bCalc does for it.
                            bCalc.performClick();
                        }


                        etFrom.addTextChangedListener(this);


                    } catch (Exception e) {
                        // A NumberFormatException from Double.valueOf on text such as "12a" ends
                        // up here: the text stays as typed, nothing is recomputed, and the
                        // listener is re-attached so later edits are still handled.
                        e.printStackTrace();
                        etFrom.addTextChangedListener(this);
                    }

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {


                }
            });


            // The rules link gets both a touch listener, for its pressed colour, and a click
            // listener.
            TextView tvRules = (TextView) findViewById(R.id.tvLinkToRules);
            tvRules.setOnTouchListener(this);
            tvRules.setOnClickListener(this);

            SpannableString _tvRulesTitle = new SpannableString(getResources().getString(R.string.rulesTitle));
            // The underline spans the whole title, from index 0 to its length.
            _tvRulesTitle.setSpan(new UnderlineSpan(), 0, _tvRulesTitle.length(), 0);
            tvRules.setText(_tvRulesTitle);
        }


    }


    /**
     * Only lv_lastprice and bCalc have cases; clicks from the other views registered in onCreate
     * pass through the switch with no effect.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.lv_lastprice: {
                // Hands the address to whichever app handles ACTION_VIEW.
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://calculator-vendor.example"));
                startActivity(i);

                break;
            }

            case R.id.bCalc: {

                // An empty field sets all six results to "0" and returns before any parsing, since
                // Double.valueOf("") would throw.
                if (etFrom.getText().toString().isEmpty()) {

                    tvTo.setText("0");

                    tvstage1.setText("0");

                    tvstage2.setText("0");

                    tvsandoogh.setText("0");
                    tvkanoon.setText("0");
                    tvTokol.setText("0");
                    return;
                }
                double toValue = 0;
                // Position 0 takes 5% of the wage that afb.expco.vakil.Wage computes from the
                // amount; any other position takes 5% of the amount itself.
                if (sp_output.getSelectedItemPosition() == 0) {
                    double inputparsed_double = 0;

                    if (!etFrom.getText().toString().isEmpty())
                        inputparsed_double = Double.valueOf(etFrom.getText().toString().replaceAll(",", ""));

                    afb.expco.vakil.Wage wage = new afb.expco.vakil.Wage(inputparsed_double, 0, 0);

                    toValue = wage.getWage() * 5 / 100;
                } else {

                    // For example, "20,000,000" parses to 2.0E7 and gives a toValue of 1,000,000.
                    double Rial = Double.valueOf(etFrom.getText().toString().replaceAll(",", ""));

                    toValue = Rial * 5 / 100;

                }

                DecimalFormat formatter = new DecimalFormat("#,###");

                tvTo.setText(formatter.format(Math.round(toValue)));

                // stage1 and stage2 split toValue 60/40, so for 1,000,000 they show 600,000 and
                // 400,000. Each is rounded on its own, so for a toValue of 1.25 they show 1 and 1
                // while toValue shows 1.
                double stage1 = toValue * 6 / 10;

                tvstage1.setText(formatter.format(Math.round(stage1)));

                double stage2 = toValue * 4 / 10;

                tvstage2.setText(formatter.format(Math.round(stage2)));

                // sandooq and kanoon are a half and a quarter of toValue, rounded before display;
                // for 1,000,000 they are 500,000 and 250,000.
                double sandooq = Math.round(toValue / 2);
                tvsandoogh.setText(formatter.format(sandooq));


                double kanoon = Math.round(toValue / 4);
                tvkanoon.setText(formatter.format(kanoon));


                // kol adds the unrounded toValue to the two rounded shares, giving 1,750,000 in
                // the example, or about 175% of toValue.
                double kol = Math.round(toValue + sandooq + kanoon);

                tvTokol.setText(formatter.format(kol));


                break;
            }
        }

    }

    /**
     * Requires imgView's background to be an AnimationDrawable, otherwise the cast fails; the
     * started drawable is kept in frameAnimation.
     */
    private void animate() {
        frameAnimation = (AnimationDrawable) imgView.getBackground();
        frameAnimation.start();

    }

    /**
     * Turns the text red on press and back to the blue colour resource on release. Returning false
     * leaves the event unconsumed, so the click listener on the same view still fires.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                ((TextView) v).setTextColor(Color.RED);
                break;
            }
            case MotionEvent.ACTION_UP: {
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue));
                break;
            }
        }
        return false;
    }


    @Override
    public void finish() {
        super.finish();

    }


    /**
     * Returns true only when there is an active network that is connected or connecting; a null
     * active network gives false.
     */
    public boolean isOnline() {


        ConnectivityManager cm =

                (ConnectivityManager)

                        getSystemService(Context.CONNECTIVITY_SERVICE);


        NetworkInfo netInfo = cm.getActiveNetworkInfo();


        if (netInfo != null && netInfo.isConnectedOrConnecting()) {


            return true;


        }


        return false;


    }


    /**
     * Builds the dialog but does not show it, so the caller must call show(). The themed Builder
     * constructor exists only from Honeycomb, so older releases use the default theme.
     */
    private AlertDialog setupUpdateDialog(Context context, String versionName) {


        AlertDialog.Builder alertDialogBuilder = null;


        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
            alertDialogBuilder = new AlertDialog.Builder(context);


        else
            alertDialogBuilder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);


        AlertDialog alertDialog = alertDialogBuilder.create();


        alertDialog.setTitle(versionName);

        alertDialog.setMessage(getResources().getString(R.string.doUpdate));

        // Accept opens the update page; an ActivityNotFoundException, thrown when no app handles
        // ACTION_VIEW, is only logged.
        alertDialog.setButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {


            @Override


            public void onClick(DialogInterface dialog, int which) {


                try {


                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.calculator-vendor.example/and.html")));


                } catch (
                        android.content.
                                ActivityNotFoundException

                        anfe
                        )

                {


                    anfe.printStackTrace();


                }


            }


        });

        // The cancel label is read from the co.ronash.pushe library's resources rather than the
        // app's own; the button only dismisses the dialog.
        alertDialog.setButton2(getResources().getString(co.ronash.pushe.R.string.cancel), new DialogInterface.OnClickListener() {

            @Override

            public void onClick(DialogInterface arg0, int arg1) {

                arg0.dismiss();

            }

        });

        return alertDialog;


    }

}
