/*
 * Reformats a number typed into etFrom with grouping on every change, then fires a simulated bCalc
 * click that builds a Wage and writes its total into tvTo. Tapping tvTo opens ShowWageDetails with
 * the ungrouped number as the "price" extra, or shows a toast when the total is zero. When the
 * activity starts with the "disallow" extra, it shows only a guest prompt that either opens Login
 * or closes the activity. Helper methods check connectivity and build an update prompt.
 */
package afb.expco.davar;

import afb.expco.davar.ShowWageDetails;
import afb.expco.davar.Wage;
import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.singin.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.text.DecimalFormat;

public class Main extends Activity implements View.OnClickListener, View.OnTouchListener {

    EditText etFrom;
    TextView tvTo;
    Button bCalc;

    boolean animLoaded = false;

    final int AUTO_CHECK_UPDATE = 202353;


    AnimationDrawable frameAnimation;
    ImageView imgView, imgViewClose;

    protected boolean fromkeyboard = false;
    private int lastKey = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_davar);

        // setStatusBarColor exists only from Lollipop onward, and the system paints the bar's
        // colour only when FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Coloured status bar
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.orange_dark));
        }

        // In this branch no views are looked up and no listeners are set, so etFrom, tvTo, bCalc
        // and imgView stay null. Every outcome of the dialog, including cancel, ends the activity.
        if (getIntent().getBooleanExtra("disallow", false)) {
            new MaterialDialog.Builder(this)
                    .title("کاربر مهمان")
                    .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
                    .positiveText("ورود")
                    .negativeText("بازگشت")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                            // Opens Login and finishes this screen, so leaving Login does not
                            // return to this prompt.
                            Intent intent = new Intent(Main.this, Login.class);
                            startActivity(intent);
                            finish();
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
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

            ((LinearLayout) findViewById(R.id.lv_guide)).setOnClickListener(this);
            ((LinearLayout) findViewById(R.id.lv_capablities)).setOnClickListener(this);
            ((LinearLayout) findViewById(R.id.lv_lastprice)).setOnClickListener(this);
            ((LinearLayout) findViewById(R.id.catalog_main_layout)).setOnClickListener(this);

            // onClick has cases only for bCalc, lv_lastprice and tvTo, so clicks on the guide,
            // capabilities, catalog and teaser views registered in this branch reach it but do
            // nothing.
            bCalc = (Button) findViewById(R.id.bCalc);
            bCalc.setOnClickListener(this);

            etFrom = (EditText) findViewById(R.id.etFrom);
            tvTo = (TextView) findViewById(R.id.tvTo);
            tvTo.setOnClickListener(this);

            imgView = (ImageView) findViewById(R.id.im_tizer);
            imgViewClose = (ImageView) findViewById(R.id.im_tizer_close);

            imgView.setOnClickListener(this);
            imgViewClose.setOnClickListener(this);

            // Returning false leaves every key event to the EditText's normal handling.
            etFrom.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int i, KeyEvent keyEvent) {

                    return false;
                }
            });

            etFrom.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    try {
                        // The watcher removes itself before setText, because setText would fire
                        // afterTextChanged again and recurse. It is added back on both the normal
                        // path and the exception path.
                        etFrom.removeTextChangedListener(this);
                        fromkeyboard = false;
                        if (!etFrom.getText().toString().isEmpty()) {
                            DecimalFormat df = new DecimalFormat("#,###");
                            // Commas are stripped so the digits can be parsed, so "1,500,000"
                            // becomes "1500000".
                            String x = etFrom.getText().toString().replaceAll(",", "");
                            if (!etFrom.getText().toString().isEmpty()) {
                                // This parse serves only as a check. Non-numeric text throws
                                // NumberFormatException and jumps to the catch, so the text is not
                                // reformatted and no recalculation runs.
                                double y = Double.valueOf(x);
                            }
                            etFrom.setText(Functions.myDecimalFormat(x));
                            // Rewriting the text moves the cursor, so it is put back at the end
                            // for further typing.
                            etFrom.setSelection(etFrom.getText().toString().length());
                            // Recalculates along the same path as pressing the button, so tvTo
                            // follows every edit.
                            bCalc.performClick();
                        } else {
                            // An emptied field is computed as 0, so the old fee does not stay.
                            bCalc.performClick();
                        }
                        etFrom.addTextChangedListener(this);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        etFrom.addTextChangedListener(this);
                    }
                }
            });

            //Setup Fonts
            Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
            Typeface titr = Typeface.createFromAsset(getAssets(), "fonts/titr.ttf");

            etFrom.setTypeface(tf);
            tvTo.setTypeface(tf);
            ((TextView) findViewById(R.id.tv_title)).setTypeface(titr);

            // The rules link gets both listeners; onTouch recolours it while pressed and returns
            // false, so the click is still delivered.
            TextView rules = (TextView) findViewById(R.id.tvLinkToRules);
            rules.setOnTouchListener(this);
            rules.setOnClickListener(this);
            SpannableString rulesString = new SpannableString(getResources().getString(R.string.rulesTitle));
            // The underline span covers the whole title, from index 0 to its length.
            rulesString.setSpan(new UnderlineSpan(), 0, rulesString.length(), 0);
            rules.setText(rulesString);
        }
    }

    @Override
    public void onClick(View v) {

        // x stays 0 for an empty field in both the bCalc and tvTo cases.
        double x = 0;
        switch (v.getId()) {
            case R.id.bCalc:
                if (!etFrom.getText().toString().isEmpty()) {
                    // Commas inserted by the text watcher are removed before parsing, so
                    // "200,000,000" parses to 200000000.0; a new Wage is built on each press.
                    x = Double.valueOf(etFrom.getText().toString().replaceAll(",", "")).doubleValue();
                }
                Wage wage = new Wage(x);
                tvTo.setText(wage.toString());
                break;
            case R.id.lv_lastprice:
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://wagecalc.example")));
                break;
            case R.id.tvTo:
                // A result of zero, as the layout or the default locale's digits write it, leaves
                // nothing to break down, so a toast is shown instead.
                if (!tvTo.getText().toString().equals("0") && !tvTo.getText().toString().equals(new DecimalFormat("#,###").format(0))) {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    // The NoFade window animation, together with overridePendingTransition(0, 0)
                    // below, opens the details screen with no visible transition.
                    lp.windowAnimations = R.style.NoFade;

                    getWindow().setAttributes(lp);

                    Intent intent = new Intent(this, ShowWageDetails.class);
                    if (!etFrom.getText().toString().isEmpty()) {
                        // The number is parsed again from the input field, not from tvTo, so the
                        // extra carries the entered price rather than the computed total.
                        x = Double.valueOf(etFrom.getText().toString().replaceAll(",", ""));
                    }
                    // Sent as a double under "price", the key the details screen reads.
                    intent.putExtra("price", x);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.noPrice), Toast.LENGTH_SHORT);
                    // Centres the toast on screen instead of the default bottom position.
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                break;

        }
    }

    /**
     * Precondition: imgView's background must be an AnimationDrawable, or the cast throws; start()
     * then plays its frames.
     */
    private void animate() {
        frameAnimation = (AnimationDrawable) imgView.getBackground();
        frameAnimation.start();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The text turns red on press and goes back to the blue colour resource on release;
        // returning false lets the view go on to deliver the click.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                ((TextView) v).setTextColor(Color.RED);
                break;
            case MotionEvent.ACTION_UP:
                ((TextView) v).setTextColor(getResources().getColor(R.color.blue));
                break;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();

    }

    /**
     * Returns true only when an active network exists and is connected or connecting;
     * getActiveNetworkInfo returns null when there is no active network, which gives false.
     */
    public boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Builds the prompt but does not show it, so the caller must call show(). The themed Builder
     * constructor only exists from Honeycomb on, so older devices get the default theme.
     */
    private AlertDialog setupUpdateDialog(Context context, String versionName) {
        AlertDialog dialog;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
            dialog = new AlertDialog.Builder(context).create();
        else
            dialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT).create();

        dialog.setTitle(versionName);
        dialog.setMessage(getResources().getString(R.string.doUpdate));
        dialog.setButton(getResources().getString(R.string.accept),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // ActivityNotFoundException is caught, so a device with no app able to
                        // open the page only logs the error instead of crashing.
                        try {
                            startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("http://www.wagecalc.example/and.html")));
                        } catch (ActivityNotFoundException activityNotFoundException) {
                            activityNotFoundException.printStackTrace();
                        }
                    }
                });
        // The cancel label comes from the co.ronash.pushe resource class, not from the app's own
        // R.
        dialog.setButton2(getResources().getString(co.ronash.pushe.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        return dialog;
    }
}
