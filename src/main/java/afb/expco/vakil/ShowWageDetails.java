/*
 * Shows a band-by-band breakdown of the fee for the amount passed in the "price" extra, with a
 * footer sentence stating that amount and the total. The Wage here is built with zero location and
 * education percent, so the rows and the footer total are plain band sums without surcharges. Nine
 * labels are wired to this activity's onClick, and each opens a BandDialog whose number picks the
 * title and description strings. finish is overridden so that closing has no exit animation.
 */
package afb.expco.vakil;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ShowWageDetails extends Activity implements View.OnClickListener {

	/**
	 * Groups thousands using the default locale's separators and drops the fraction; for example,
	 * 6000000.0 formats as 6,000,000 in an English locale.
	 */
	DecimalFormat df = new DecimalFormat("#,###");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wagedetails_vekalat);

		((TextView)findViewById( R.id.tvWageDetail01 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail02 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail03 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail04 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail05 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail06 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail07 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail08 )).setOnClickListener(this);
		((TextView)findViewById( R.id.tvWageDetail09 )).setOnClickListener(this);
		
		TextView tvWageDetailVal01 = ( TextView ) findViewById( R.id.tvWageDetailVal01 );
		TextView tvWageDetailVal02 = (TextView)findViewById( R.id.tvWageDetailVal02 );
		TextView tvWageDetailVal03 = (TextView)findViewById( R.id.tvWageDetailVal03 );
		TextView tvWageDetailVal04= (TextView)findViewById( R.id.tvWageDetailVal04 );
		TextView tvWageDetailVal05 = (TextView)findViewById( R.id.tvWageDetailVal05 );
		TextView tvWageDetailVal06 = (TextView)findViewById( R.id.tvWageDetailVal06 );
		TextView tvWageDetailVal07= (TextView)findViewById( R.id.tvWageDetailVal07 );
		TextView tvWageDetailVal08 = (TextView)findViewById( R.id.tvWageDetailVal08 );
		TextView tvWageDetailVal09= (TextView)findViewById( R.id.tvWageDetailVal09 );
		
		// A missing "price" extra yields a zero-amount Wage, whose single band is 0.
		Wage wage = null;
		if (getIntent().hasExtra("price")) {
			wage = new Wage(getIntent().getExtras().getDouble("price"),0,0);
			
		} else {
			wage=new Wage(0,0,0);
		}
			
		// getBands holds one entry per band used, grade+1 of them and at most 4. Row i is filled
		// only when getGrade() exceeds i, so rows with no band show "0" and rows 05 to 09 always
		// do. Example: an amount of 200,000,000 gives getGrade() 2, and rows 01 and 02 show
		// 6,000,000 and 4,000,000.
		Object[] values = wage.getBands();
		// The entries are boxed Doubles; the cast unboxes each one for format.
		tvWageDetailVal01.setText(wage.getGrade()>0? df.format((double)values[0]): "0");
		tvWageDetailVal02.setText(wage.getGrade()>1? df.format((double)values[1]): "0");
		tvWageDetailVal03.setText(wage.getGrade()>2? df.format((double)values[2]): "0");
		tvWageDetailVal04.setText(wage.getGrade()>3? df.format((double)values[3]): "0");
		tvWageDetailVal05.setText(wage.getGrade()>4? df.format((double)values[4]): "0");
		tvWageDetailVal06.setText(wage.getGrade()>5? df.format((double) values[5]): "0");
		tvWageDetailVal07.setText(wage.getGrade()>6? df.format((double)values[6]): "0");
		tvWageDetailVal08.setText(wage.getGrade()>7? df.format((double)values[7]): "0");
		tvWageDetailVal09.setText(wage.getGrade()>8? df.format((double)values[8]): "0");	
	
		((TextView)findViewById( R.id.tv_footer)).setText(this.getResources().getString( R.string.showDetailsTitle)+" "+df.format(getIntent().getDoubleExtra("price", 0))+" "+this.getResources().getString( R.string.rial)+" "+
							this.getResources().getString( R.string.equalsTo)+" "+wage.toString()+" "+this.getResources().getString( R.string.rial));
	}


	
	/**
	 * A titleless, cancelable dialog describing one band; the id given at construction chooses
	 * which strings show() loads.
	 */
	private class BandDialog extends Dialog
	{
		int bandId=0;
		public BandDialog(Context context , int id) {
			super(context);
			// requestWindowFeature has to run before setContentView, because Android rejects it
			// once content has been added.
			this.requestWindowFeature(Window.FEATURE_NO_TITLE);
			bandId=id;
			setContentView(R.layout.band_description);
			WindowManager.LayoutParams params = getWindow()
					.getAttributes();
			params.windowAnimations = R.style.DialogAnimation;
			// A back press and a touch outside both close the dialog, as does bClose.
			setCancelable(true);
			setCanceledOnTouchOutside(true);
			Button bClose = (Button) findViewById(R.id.bClose);

			bClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BandDialog.this.dismiss();
				}
			});

		}
		
		/**
		 * Fills the title and body from the band's string pair just before showing. Ids outside 1
		 * to 9 leave the layout's own text unchanged.
		 */
		@Override
		public void show() {
			switch (bandId) {
			case 1:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band01));
				((TextView) findViewById(R.id.tv_band_body))
						.setText(getResources().getString( R.string.band01desc_vakil));
			
				break;
			case 2:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band02));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band02desc_vakil));
				break;
			case 3:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band03));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band03desc_vakil));
				break;
			case 4:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band04));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band04desc_vakil));
				break;
			case 5:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band05));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band05desc_vakil));
				break;
			case 6:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band06));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band06desc_vakil));
				break;
			case 7:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band07));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band07desc_vakil));
				break;
			case 8:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band08));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band08desc_vakil));
				break;
			case 9:
				((TextView) findViewById(R.id.tv_band_title))
				.setText(getResources().getString( R.string.band09));
			((TextView) findViewById(R.id.tv_band_body))
					.setText(getResources().getString( R.string.band09desc_vakil));
				break;
			default:
				break;
			}
			
			super.show();
		}


	}
	/**
	 * Zeroing the transition right after finishing makes the screen close without the exit
	 * animation.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	/**
	 * Labels tvWageDetail01 to 09 open a dialog for bands 1 to 9, and a new dialog is built on
	 * each tap.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvWageDetail01:
			BandDialog dlg01 = new BandDialog(ShowWageDetails.this,1);
			dlg01.show();
			break;
		case R.id.tvWageDetail02:
			BandDialog dlg02 = new BandDialog(ShowWageDetails.this,2);
			dlg02.show();
			break;
		case R.id.tvWageDetail03:
			BandDialog dlg03 = new BandDialog(ShowWageDetails.this,3);
			dlg03.show();
			break;
		case R.id.tvWageDetail04:
			BandDialog dlg04 = new BandDialog(ShowWageDetails.this,4);
			dlg04.show();
			break;
		case R.id.tvWageDetail05:
			BandDialog dlg05 = new BandDialog(ShowWageDetails.this,5);
			dlg05.show();
			break;
		case R.id.tvWageDetail06:
			BandDialog dlg06 = new BandDialog(ShowWageDetails.this,6);
			dlg06.show();
			break;
		case R.id.tvWageDetail07:
			BandDialog dlg07 = new BandDialog(ShowWageDetails.this,7);
			dlg07.show();
			break;
		case R.id.tvWageDetail08:
			BandDialog dlg08 = new BandDialog(ShowWageDetails.this,8);
			dlg08.show();
			break;
		case R.id.tvWageDetail09:
			BandDialog dlg09 = new BandDialog(ShowWageDetails.this,9);
			dlg09.show();
		default:
			break;
		}
						
	}

}
