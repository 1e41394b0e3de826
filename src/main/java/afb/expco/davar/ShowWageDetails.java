/*
 * Shows how a price splits into up to three wage tiers. onCreate builds a Wage from the "price"
 * extra, writes each tier's share into three value fields and puts a summary sentence in the
 * footer. Tapping a tier's label opens a BandDialog describing that tier. Tiers the price does not
 * reach show "0".
 */
package afb.expco.davar;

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

public class ShowWageDetails extends Activity implements View.OnClickListener
{
  /**
   * Groups thousands and drops the fraction, so 4000000.0 is shown as 4,000,000.
   */
  DecimalFormat df=new DecimalFormat("#,###");

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.wagedetails_davar);

    ((TextView)findViewById(R.id.tvWageDetail01)).setOnClickListener(this);
    ((TextView)findViewById(R.id.tvWageDetail02)).setOnClickListener(this);
    ((TextView)findViewById(R.id.tvWageDetail03)).setOnClickListener(this);

    TextView tv01=(TextView)findViewById(R.id.tvWageDetailVal01);
    TextView tv02=(TextView)findViewById(R.id.tvWageDetailVal02);
    TextView tv03=(TextView)findViewById(R.id.tvWageDetailVal03);

    Typeface tf=Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
    Typeface tf2=Typeface.createFromAsset(getAssets(), "fonts/titr.ttf");
    
    ((TextView)findViewById(R.id.tv_title)).setTypeface(tf2);
    ((TextView)findViewById(R.id.tv_title2)).setTypeface(tf2);

    tv01.setTypeface(tf);
    tv02.setTypeface(tf);
    tv03.setTypeface(tf);

   
    Wage wage;

    // With no "price" extra the page still renders, with every tier computed from zero.
    if (getIntent().hasExtra("price"))
      wage=new Wage(getIntent().getExtras().getDouble("price"));
    else
      wage=new Wage(0);

    // The array holds one Double per tier the price reaches, so only indices below getGrade()
    // exist, and each line below checks the grade before reading its index. For a price of
    // 100,000,000 the array is {2,500,000, 1,500,000}, and the third field shows 0.
    Object[] bands=wage.getBands();

    tv01.setText(wage.getGrade()>0?df.format((Double)bands[0]):"0");
    tv02.setText(wage.getGrade()>1?df.format((Double)bands[1]):"0");
    tv03.setText(wage.getGrade()>2?df.format((Double)bands[2]):"0");
            
    TextView tvFooter=(TextView)findViewById(R.id.tv_footer);

    // The price is read again here with a default of 0, which matches the Wage built above, and
    // the sentence ends with the total from Wage.toString. For a price of 100,000,000 that total
    // is 4,000,000.
    tvFooter.setText(getResources().getString(R.string.showDetailsTitle_davar)+" "+df.format(getIntent().getDoubleExtra("price", 0))+" "+getResources().getString(R.string.rial)+" "+getResources().getString(R.string.equalsTo)+" "+wage.toString() +" "+getResources().getString(R.string.rial));
    tvFooter.setTypeface(tf);

  }


  @Override
  public void finish()
  {

    super.finish();
    // Passing 0,0 removes the exit animation, matching the zero transition Main uses when it opens
    // this screen.
    overridePendingTransition(0,0);
  }


  @Override
  public void onClick(View view)
  {
    // Each label opens a dialog for its own tier number, from 1 to 3.
    switch (view.getId())
    {
      case R.id.tvWageDetail01:
       new  BandDialog(ShowWageDetails.this,1).show();
      break;

      case R.id.tvWageDetail02:
       new  BandDialog(ShowWageDetails.this,2).show();
      break;

      case R.id.tvWageDetail03:
       new  BandDialog(ShowWageDetails.this,3).show();
      break;
    }
  }



  /**
   * Dialog that shares one layout for every tier and picks its title and body text by tier number
   * only when it is shown.
   */
  private class BandDialog extends Dialog
  {
    int bandId=0;
    public BandDialog(Context context, int bandId)
    {
      super(context);
      // This must come before setContentView, because the platform rejects window features
      // requested after content is set.
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      this.bandId=bandId;
      this.setContentView(R.layout.band_description);
      this.getWindow().getAttributes().windowAnimations=R.style.DialogAnimation;
      this.setCancelable(true);
      this.setCanceledOnTouchOutside(true);
      ((Button)findViewById(R.id.bClose)).setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          BandDialog.this.dismiss();
        }
      });

    }

    /**
     * The text is filled on every show so that the shared layout reflects bandId. A bandId outside
     * 1 to 3 leaves the layout's own text in place.
     */
    @Override
    public void show()
    {
      switch(bandId)
      {
        case 1:
          ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band01));
          ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band01desc_davar));
        break;

        case 2:
          ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band02));
          ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band02desc_davar));
        break;

        case 3:
          ((TextView)findViewById(R.id.tv_band_title)).setText(getResources().getString(R.string.band03));
          ((TextView)findViewById(R.id.tv_band_body)).setText(getResources().getString(R.string.band03desc_davar));
        break;
      }
      super.show();
    }
  }

}
