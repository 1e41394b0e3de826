/*
 * Shows how a wage is built up from a price. The optional "price" extra goes into a Wage, and that
 * Wage's per-band amounts, total, 25% ojoor share and total plus ojoor are written into value text
 * views, grouped by thousands. Label views 01, 02, 03 and 05 are wired to onClick, which maps each
 * view id to a band number and opens a BandDialog. The dialog fills its title and body from string
 * resources for that number just before it appears. Leaving the screen runs no exit animation.
 */
package afb.expco.ejare;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

/**
 * The activity is its own click listener, so one onClick serves every label that registers it.
 */
public class ShowWageDetails extends Activity implements View.OnClickListener{

    /**
     * The "#,###" pattern groups thousands with the default locale's separator and prints no
     * fraction digits, so 1234567.6 shows as 1,234,568 (DecimalFormat rounds half-even).
     */
    DecimalFormat df= new DecimalFormat("#,###");
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wagedetails_ejare);
        ((TextView)findViewById(R.id.tvWageDetail01)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvWageDetail02)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvWageDetail03)).setOnClickListener(this);
        ((TextView)findViewById(R.id.tvWageDetail05)).setOnClickListener(this);
        TextView val01=(TextView)findViewById(R.id.tvWageDetailVal01);
        TextView val02=(TextView)findViewById(R.id.tvWageDetailVal02);
        TextView val03=(TextView)findViewById(R.id.tvWageDetailVal03);
        TextView val04=(TextView)findViewById(R.id.tvWageDetailVal04);
        TextView val05=(TextView)findViewById(R.id.tvWageDetailVal05);
        TextView val06=(TextView)findViewById(R.id.tvWageDetailVal06);
        TextView val07=(TextView)findViewById(R.id.tvWageDetailVal07);
        TextView val08=(TextView)findViewById(R.id.tvWageDetailVal08);
        TextView val09=(TextView)findViewById(R.id.tvWageDetailVal09);
        Wage wage;
        // A missing extra gives a Wage of 0, whose single band holds 0. Bundle.getDouble also
        // yields 0.0 if the key holds a value that is not a double.
        if (getIntent().hasExtra("price")) wage = new Wage(getIntent().getExtras().getDouble("price"));
        else wage = new Wage(0);
        // The array has one boxed Double per band the price reaches, so its length equals
        // wage.getGrade(), hence the casts below.
        Object[] bands; bands=wage.getBands();
        // per-band amounts, shown only for bands the price reaches
        val01.setText(wage.getGrade()>0?df.format((Double)bands[0]):"0");
        val02.setText(wage.getGrade()>1?df.format((Double)bands[1]):"0");
        val03.setText(wage.getGrade()>2?df.format((Double)bands[2]):"0");
        // This is the total of all bands, for example 4,500,000 for a price of 40,000,000.
        val04.setText(wage.toString());
        //ojoor
        val05.setText(wage.getOjoorAsString());
        // For that price the ojoor is 1,125,000 and the sum shown here is 5,625,000; each part is
        // rounded to a whole number before they are added.
        val06.setText(wage.getWageWithOjoorAsString());
    }

    @Override
    public void finish() {
        super.finish();
        // This runs after super.finish(), so passing 0 for both animations removes this activity's
        // closing transition.
        overridePendingTransition(0 , 0);
    }

    @Override
    public void onClick(View v) {
        // Each label id maps to band number 1 to 9 and a new dialog is built per tap; an id not
        // listed does nothing.
        switch(v.getId())
        {
            case R.id.tvWageDetail01:
                new BandDialog(ShowWageDetails.this,1).show();
                break;
            case R.id.tvWageDetail02:
                new BandDialog(ShowWageDetails.this,2).show();
                break;
            case R.id.tvWageDetail03:
                new BandDialog(ShowWageDetails.this,3).show();
                break;
            case R.id.tvWageDetail04:
                new BandDialog(ShowWageDetails.this,4).show();
                break;
            case R.id.tvWageDetail05:
                new BandDialog(ShowWageDetails.this,5).show();
                break;
            case R.id.tvWageDetail06:
                new BandDialog(ShowWageDetails.this,6).show();
                break;
            case R.id.tvWageDetail07:
                new BandDialog(ShowWageDetails.this,7).show();
                break;
            case R.id.tvWageDetail08:
                new BandDialog(ShowWageDetails.this,8).show();
                break;
            case R.id.tvWageDetail09:
                new BandDialog(ShowWageDetails.this,9).show();
                break;
        }
    }

    /**
     * A dialog with no title bar that explains one band; bandId picks which title and description
     * strings it shows.
     */
    private class BandDialog extends Dialog{
        int bandId=0;
        public BandDialog(Context context,int bandId) {
            super(context);
            // This must run before setContentView, because Android rejects window features
            // requested after content is added.
            this.requestWindowFeature(Window.FEATURE_NO_TITLE);
            this.bandId=bandId;
            setContentView(R.layout.band_description);
            // Sets the dialog's enter and exit animations from a style resource through the
            // window's layout attributes.
            getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
            // A back press, a touch outside the dialog and the close button all dismiss it.
            this.setCancelable(true);
            this.setCanceledOnTouchOutside(true);
            ((Button)findViewById(R.id.bClose)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        @Override
        public void show() {
            // The texts are set on every show, right before super.show(), so the dialog appears
            // already filled; a bandId outside 1 to 9 leaves the layout's own texts.
            switch (bandId)
            {
                case 1:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band01));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band01desc_ejare));
                    break;
                case 2:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band02));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band02desc_ejare));
                    break;
                case 3:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band03));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band03desc_ejare));
                    break;
                case 4:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band04));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band04desc_ejare));
                    break;
                case 5:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band05));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band05desc_ejare));
                    break;
                case 6:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band06));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band06desc_ejare));
                    break;
                case 7:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band07));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band07desc_ejare));
                    break;
                case 8:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band08));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band08desc_ejare));
                    break;
                case 9:
                    ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band09));
                    ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band09desc_ejare));
                    break;
            }
            super.show();
        }
    }
}
