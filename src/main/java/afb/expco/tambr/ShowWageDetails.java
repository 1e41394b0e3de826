/*
 * Shows how the amount passed in the "price" extra splits across the ten bands of Wage. Each value
 * row shows the matching entry of getBands, or "0" when Wage did not reach that band, and a footer
 * restates the price and the total. Each of the ten label rows opens a BandDialog for its band
 * number, which loads that band's title and description from string resources just before it
 * appears. A missing extra is treated as 0, both for the Wage and in the footer.
 */
package afb.expco.tambr;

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
	 * "#,###" groups thousands and drops any fraction; the rows and the footer share this
	 * formatter.
	 */
	DecimalFormat df = new DecimalFormat("#,###");
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wagedetails);
		((TextView)findViewById(R.id.tvWageDetail01)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail02)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail03)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail04)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail05)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail06)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail07)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail08)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail09)).setOnClickListener(this);
		((TextView)findViewById(R.id.tvWageDetail10)).setOnClickListener(this);
		
		TextView	tvWageDetailVal01 = (TextView)findViewById(R.id.tvWageDetailVal01);
		TextView	tvWageDetailVal02 = (TextView)findViewById(R.id.tvWageDetailVal02);
		TextView	tvWageDetailVal03 = (TextView)findViewById(R.id.tvWageDetailVal03);
		TextView	tvWageDetailVal04 = (TextView)findViewById(R.id.tvWageDetailVal04);
		TextView	tvWageDetailVal05 = (TextView)findViewById(R.id.tvWageDetailVal05);
		TextView	tvWageDetailVal06 = (TextView)findViewById(R.id.tvWageDetailVal06);
		TextView	tvWageDetailVal07 = (TextView)findViewById(R.id.tvWageDetailVal07);
		TextView	tvWageDetailVal08 = (TextView)findViewById(R.id.tvWageDetailVal08);
		TextView	tvWageDetailVal09 = (TextView)findViewById(R.id.tvWageDetailVal09);
		TextView	tvWageDetailVal10 = (TextView)findViewById(R.id.tvWageDetailVal10);
		// Unqualified, this is afb.expco.tambr.Wage from this package, not the
		// afb.expco.vakil.Wage that Main uses.
		Wage aWage;
		
		// Both typefaces are read from the app's assets each time the screen is created.
		Typeface nazanin = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
		Typeface titr = Typeface.createFromAsset(getAssets(), "fonts/titr.ttf");
		((TextView)findViewById(R.id.tv_title)).setTypeface(titr);
		
		((TextView)findViewById(R.id.tv_title2)).setTypeface(titr);
		tvWageDetailVal01.setTypeface(nazanin);
		tvWageDetailVal02.setTypeface(nazanin);
		tvWageDetailVal03.setTypeface(nazanin);
		tvWageDetailVal04.setTypeface(nazanin);
		tvWageDetailVal05.setTypeface(nazanin);
		tvWageDetailVal06.setTypeface(nazanin);
		tvWageDetailVal07.setTypeface(nazanin);
		tvWageDetailVal08.setTypeface(nazanin);
		tvWageDetailVal09.setTypeface(nazanin);
		tvWageDetailVal10.setTypeface(nazanin);

		// getExtras() is only read after hasExtra has confirmed the key, so it is not null on that
		// path.
		if(getIntent().hasExtra("price")){
			aWage = new Wage(getIntent().getExtras().getDouble("price"));
		}else
			aWage = new Wage(0);
		// Wage keeps grade+1 entries, so getGrade() equals the array's length; the entries are
		// Double objects, which is why each row casts.
		Object[] bands = aWage.getBands();
		
		
		

		// Row n shows bands[n-1] only when getGrade() > n-1, which keeps every index inside the
		// array. For a price of 100,000,000, bands is {1,500,000, 250,000}: the fixed first entry
		// plus (1e8 - 5e7) * 5 / 1000. Rows 1 and 2 show those and rows 3 to 10 show "0". With no
		// price, bands is {0.0} and row 1 also shows "0".
		tvWageDetailVal01.setText((aWage.getGrade() > 0)?df.format((Double)bands[0]):"0");
		tvWageDetailVal02.setText((aWage.getGrade() > 1)?df.format((Double)bands[1]):"0");
		tvWageDetailVal03.setText((aWage.getGrade() > 2)?df.format((Double)bands[2]):"0");
		tvWageDetailVal04.setText((aWage.getGrade() > 3)?df.format((Double)bands[3]):"0");
		tvWageDetailVal05.setText((aWage.getGrade() > 4)?df.format((Double)bands[4]):"0");
		tvWageDetailVal06.setText((aWage.getGrade() > 5)?df.format((Double)bands[5]):"0");
		tvWageDetailVal07.setText((aWage.getGrade() > 6)?df.format((Double)bands[6]):"0");
		tvWageDetailVal08.setText((aWage.getGrade() > 7)?df.format((Double)bands[7]):"0");
		tvWageDetailVal09.setText((aWage.getGrade() > 8)?df.format((Double)bands[8]):"0");
		tvWageDetailVal10.setText((aWage.getGrade() > 9)?df.format((Double)bands[9]):"0");
		
		TextView tvFooter = (TextView)findViewById(R.id.tv_footer);
		// The price is read again with a default of 0 so that it matches the Wage built above;
		// aWage.toString() gives the total cut to a whole number, for example 1,750,000 for a
		// price of 100,000,000.
		tvFooter.setText(getResources().getString(R.string.showDetailsTitle)+" "+df.format(getIntent().getDoubleExtra("price", 0))+
				" "+getResources().getString(R.string.rial)+" "+getResources().getString(R.string.equalsTo)+" "+aWage.toString()+" "+getResources().getString(R.string.rial));
		tvFooter.setTypeface(nazanin);
		
	}
	@Override
	public void finish() {
		super.finish();
		// Passing 0, 0 right after super.finish() turns off the exit transition, so the screen
		// closes without animation.
		this.overridePendingTransition(0, 0);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.tvWageDetail01:{
				new BandDialog(this,1).show();
				break;
			}
			case R.id.tvWageDetail02:{
				
				new BandDialog(this,2).show();
				break;
			}
			case R.id.tvWageDetail03:{
				
				new BandDialog(this,3).show();
				break;
			}
			case R.id.tvWageDetail04:{
				
				new BandDialog(this,4).show();
				break;
			}
			case R.id.tvWageDetail05:{
				
				new BandDialog(this,5).show();
				break;
			}
			case R.id.tvWageDetail06:{
				
				new BandDialog(this,6).show();
				break;
			}
			case R.id.tvWageDetail07:{
				
				new BandDialog(this,7).show();
				break;
			}
			case R.id.tvWageDetail08:{
				
				new BandDialog(this,8).show();
				break;
			}
			case R.id.tvWageDetail09:{
				
				new BandDialog(this,9).show();
				break;
			}
			case R.id.tvWageDetail10:{
				
				new BandDialog(this,10).show();
				break;
			}
		}
	}
	
	/**
	 * Describes one band: the constructor sets up the window and its close button, and show fills
	 * in the texts for bandId.
	 */
	private class BandDialog extends Dialog{
		
		/**
		 * Stays 0 unless the constructor sets it; any value outside 1 to 10 has no case in show,
		 * so the layout's own text is shown.
		 */
		int bandId = 0;
		public BandDialog(Context context,int bandId) {
			super(context);
			// Must come before setContentView, as Android refuses window features once content has
			// been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.bandId = bandId;
			setContentView(R.layout.band_description);
			// The enter and exit animations come from the DialogAnimation style.
			this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
			setCancelable(true);
			// Besides the close button, the dialog also closes on back and on a tap outside it.
			setCanceledOnTouchOutside(true);
			(
				(Button)(findViewById(R.id.bClose))
			).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					BandDialog.this.dismiss();
					
				}
			});
		}
		/**
		 * Sets the title and body before super.show(), so the dialog appears with its text already
		 * in place.
		 */
		@Override
		public void show() {
			switch(bandId){
				case 1:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band01));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band01desc));
					break;
				}
			
				case 2:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band02));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band02desc));
					break;
				}
			
				case 3:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band03));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band03desc));
					break;
				}
			
				case 4:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band04));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band04desc));
					break;
				}
				
				case 5:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band05));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band05desc));
					break;
				}
			
				case 6:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band06));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band06desc));
					break;
				}
			
				case 7:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band07));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band07desc));
					break;
				}
			
				case 8:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band08));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band08desc));
					break;
				}
			
				case 9:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band09));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band09desc));
					break;
				}
			
				case 10:{
					((TextView)(findViewById(R.id.tv_band_title))).setText(getResources().getString(R.string.band10));
					((TextView)(findViewById(R.id.tv_band_body))).setText(getResources().getString(R.string.band10desc));
					break;
				}
			}
			
			
			super.show();
			
		}
	}
}
