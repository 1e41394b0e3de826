/*
 * Shows the fee breakdown for one price. The price arrives as the "price" double extra and a Wage
 * is built from it. Each of ten rows shows that band's share from getBands(), or "0" when the band
 * was not reached, and a footer repeats the price and the total from Wage.toString(). Tapping any
 * of the ten row labels opens a BandDialog, which fills its title and body from string resources
 * for that band number each time it is shown. The activity closes with no exit animation, matching
 * the zero transition used when the calculator screen opens it.
 */
package afb.expco.com;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ShowWageDetails extends Activity implements View.OnClickListener{

    /**
     * Groups thousands with the default locale's separator and keeps no fraction digits, so
     * 250000.0 shows as 250,000. Fractions are rounded in DecimalFormat's default half-even mode,
     * unlike the truncating total in the footer.
     */
    DecimalFormat df = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.wagedetails);

        // All ten labels share this activity as their listener, and onClick maps their ids to band
        // numbers 1 to 10.
        findViewById(R.id.tvWageDetail01).setOnClickListener(this);
        findViewById(R.id.tvWageDetail02).setOnClickListener(this);
        findViewById(R.id.tvWageDetail03).setOnClickListener(this);
        findViewById(R.id.tvWageDetail04).setOnClickListener(this);
        findViewById(R.id.tvWageDetail05).setOnClickListener(this);
        findViewById(R.id.tvWageDetail06).setOnClickListener(this);
        findViewById(R.id.tvWageDetail07).setOnClickListener(this);
        findViewById(R.id.tvWageDetail08).setOnClickListener(this);
        findViewById(R.id.tvWageDetail09).setOnClickListener(this);
        findViewById(R.id.tvWageDetail10).setOnClickListener(this);

        // Value views 01 to 10 match indexes 0 to 9 of the array returned by getBands().
        TextView tvVal01 = (TextView) findViewById(R.id.tvWageDetailVal01);
        TextView tvVal02 = (TextView) findViewById(R.id.tvWageDetailVal02);
        TextView tvVal03 = (TextView) findViewById(R.id.tvWageDetailVal03);
        TextView tvVal04 = (TextView) findViewById(R.id.tvWageDetailVal04);
        TextView tvVal05 = (TextView) findViewById(R.id.tvWageDetailVal05);
        TextView tvVal06 = (TextView) findViewById(R.id.tvWageDetailVal06);
        TextView tvVal07 = (TextView) findViewById(R.id.tvWageDetailVal07);
        TextView tvVal08 = (TextView) findViewById(R.id.tvWageDetailVal08);
        TextView tvVal09 = (TextView) findViewById(R.id.tvWageDetailVal09);
        TextView tvVal10 = (TextView) findViewById(R.id.tvWageDetailVal10);

        //Setup Fonts
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
        Typeface titr = Typeface.createFromAsset(getAssets(), "fonts/titr.ttf");

        ((TextView) findViewById(R.id.tv_title)).setTypeface(titr);
        ((TextView) findViewById(R.id.tv_title2)).setTypeface(titr);

        tvVal01.setTypeface(tf);
        tvVal02.setTypeface(tf);
        tvVal03.setTypeface(tf);
        tvVal04.setTypeface(tf);
        tvVal05.setTypeface(tf);
        tvVal06.setTypeface(tf);
        tvVal07.setTypeface(tf);
        tvVal08.setTypeface(tf);
        tvVal09.setTypeface(tf);
        tvVal10.setTypeface(tf);

        Wage wage;
        // Without the extra the breakdown is built for 0, which yields grade 1 and a single 0.0
        // entry.
        if (getIntent().hasExtra("price")) {
            wage = new Wage(getIntent().getExtras().getDouble("price"));
        } else {
            wage = new Wage(0);
        }

        // The array always has exactly getGrade() entries: grade + 1 entries for a positive price,
        // and one 0.0 entry otherwise, where the grade is always 1. So any index at or beyond
        // getGrade() does not exist.
        final Object[] rv = wage.getBands();
        // Each row reads rv[i] only when getGrade() > i, which keeps the index inside the array.
        // For example, a price of 100,000,000 gives grade 2, so rows 1 and 2 show 1,500,000 and
        // 250,000 and rows 3 to 10 show "0".
        tvVal01.setText((wage.getGrade() > 0 ? df.format(rv[0]) : "0"));
        tvVal02.setText((wage.getGrade() > 1 ? df.format(rv[1]) : "0"));
        tvVal03.setText((wage.getGrade() > 2 ? df.format(rv[2]) : "0"));
        tvVal04.setText((wage.getGrade() > 3 ? df.format(rv[3]) : "0"));
        tvVal05.setText((wage.getGrade() > 4 ? df.format(rv[4]) : "0"));
        tvVal06.setText((wage.getGrade() > 5 ? df.format(rv[5]) : "0"));
        tvVal07.setText((wage.getGrade() > 6 ? df.format(rv[6]) : "0"));
        tvVal08.setText((wage.getGrade() > 7 ? df.format(rv[7]) : "0"));
        tvVal09.setText((wage.getGrade() > 8 ? df.format(rv[8]) : "0"));
        tvVal10.setText((wage.getGrade() > 9 ? df.format(rv[9]) : "0"));

        TextView tvFooter = (TextView) findViewById(R.id.tv_footer);
        // The price is formatted with df, which rounds, while wage.toString() truncates the total
        // to a whole number first. getDoubleExtra falls back to 0, the same default the hasExtra
        // check above uses.
        tvFooter.setText(getResources().getString(R.string.showDetailsTitle) + " "
                + df.format(getIntent().getDoubleExtra("price", 0)) + " " + getResources().getString(R.string.rial) + " "
                + getResources().getString(R.string.equalsTo) + " "
                + wage.toString() + " " + getResources().getString(R.string.rial));
        tvFooter.setTypeface(tf);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 for both animations removes the closing transition; the call has to follow
        // super.finish() to apply to this exit.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View view) {
        // Each of the ten label ids creates a fresh BandDialog; a click from any other view falls
        // through without effect.
        switch (view.getId()) {
            case R.id.tvWageDetail01:
                BandDialog bd1 = new BandDialog(this, 1);
                bd1.show();
                break;
            case R.id.tvWageDetail02:
                BandDialog bd2 = new BandDialog(this, 2);
                bd2.show();
                break;
            case R.id.tvWageDetail03:
                BandDialog bd3 = new BandDialog(this, 3);
                bd3.show();
                break;
            case R.id.tvWageDetail04:
                BandDialog bd4 = new BandDialog(this, 4);
                bd4.show();
                break;
            case R.id.tvWageDetail05:
                BandDialog bd5 = new BandDialog(this, 5);
                bd5.show();
                break;
            case R.id.tvWageDetail06:
                BandDialog bd6 = new BandDialog(this, 6);
                bd6.show();
                break;
            case R.id.tvWageDetail07:
                BandDialog bd7 = new BandDialog(this, 7);
                bd7.show();
                break;
            case R.id.tvWageDetail08:
                BandDialog bd8 = new BandDialog(this, 8);
                bd8.show();
                break;
            case R.id.tvWageDetail09:
                BandDialog bd9 = new BandDialog(this, 9);
                bd9.show();
                break;
            case R.id.tvWageDetail10:
                BandDialog bd10 = new BandDialog(this, 10);
                bd10.show();
                break;
        }
    }

    /**
     * Because this dialog is a non-static inner class, its getResources() calls resolve to the
     * enclosing activity, since Dialog has no such method. Its findViewById searches the dialog's
     * own band_description layout.
     */
    private class BandDialog extends Dialog {

        /**
         * Holds a band number from 1 to 10, set by onClick. Any other value leaves the layout's
         * default title and body untouched in show().
         */
        int bandId = 0;

        public BandDialog(Context context, int bandId) {
            super(context);
            // The no-title feature has to be requested before setContentView, because a window
            // rejects feature requests once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.bandId = bandId;
            this.setContentView(R.layout.band_description);
            // Set on the window attributes before show(), so the DialogAnimation style governs how
            // the dialog enters and leaves.
            this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            // A back press and a tap outside the dialog both dismiss it, as does the close button
            // below.
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);

            ((Button) findViewById(R.id.bClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            // The texts are set on every show rather than in the constructor, so the content
            // always follows bandId at display time.
            switch (bandId) {
                case 1:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band01));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band01desc));
                    break;
                case 2:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band02));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band02desc));
                    break;
                case 3:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band03));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band03desc));
                    break;
                case 4:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band04));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band04desc));
                    break;
                case 5:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band05));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band05desc));
                    break;
                case 6:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band06));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band06desc));
                    break;
                case 7:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band07));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band07desc));
                    break;
                case 8:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band08));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band08desc));
                    break;
                case 9:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band09));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band09desc));
                    break;
                case 10:
                    ((TextView) findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band10));
                    ((TextView) findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band10desc));
                    break;
            }
            // super.show() comes last so the dialog appears already filled with its band texts.
            super.show();
        }
    }
}
