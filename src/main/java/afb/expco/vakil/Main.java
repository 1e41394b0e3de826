/*
 * Runs a fee calculator screen. The amount typed in etFrom is reformatted on every edit, and bCalc
 * turns it into a Wage whose location and education surcharges come from the two spinners'
 * positions. The screen then shows the total and a 60/40 split of it. Any edit or spinner change
 * resets the three result fields to "0", and tapping tvTo opens ShowWageDetails with the bare
 * amount only while a nonzero result is shown. When launched with the "disallow" extra set, only a
 * dialog is shown, and it leads either to Login or to closing the screen.
 */
package afb.expco.vakil;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.singin.Login;

import android.app.Activity;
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
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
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

public class Main extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	EditText etFrom;
	Spinner sp_location, sp_edu;
	Button bCalc;
	TextView tvTo;
	ImageView imgView, imgViewClose;
	AnimationDrawable frameAnimation;
	boolean animLoaded = false;
	protected boolean fromkeyboard = false;
	private int lastKey = 0;

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		setContentView( R.layout.main_vekalat );

		// setStatusBarColor exists only from API 21, and the window must draw system bar
		// backgrounds for the color to take effect.
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
		{
			Window window = getWindow();

			window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );

			window.setStatusBarColor( Color.rgb( 152, 151, 144 ) );

		}

		// With this extra set, none of the views below are looked up or wired, so those fields
		// stay null. Both buttons and cancelling finish this activity, and the positive button
		// opens Login first.
		if( ( getIntent().getBooleanExtra( "disallow", false ) ) )
		{
			new MaterialDialog.Builder( this ).title( "کاربر مهمان" ).content( "به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید" ).positiveText( "ورود" ).negativeText( "بازگشت" ).onPositive( new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

					Intent i = new Intent(Main.this, Login.class);
					startActivity( i );
					finish();
				}
			} ).onNegative( new MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					finish();
				}
			} ).cancelListener( new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			} ).show();
		}
		else
		{

			LinearLayout lv_guide = ( LinearLayout ) findViewById( R.id.lv_guide );

			lv_guide.setOnClickListener( this );

			LinearLayout lv_capablities = ( LinearLayout ) findViewById( R.id.lv_capablities );

			lv_capablities.setOnClickListener( this );

			LinearLayout lv_lastprice = ( LinearLayout ) findViewById( R.id.lv_lastprice );

			lv_lastprice.setOnClickListener( this );

			LinearLayout catalog_main_layout = ( LinearLayout ) findViewById( R.id.catalog_main_layout );

			catalog_main_layout.setOnClickListener( this );

			bCalc = ( Button ) findViewById( R.id.bCalc );

			bCalc.setOnClickListener( this );

			etFrom = ( EditText ) findViewById( R.id.etFrom );

			sp_location = ( Spinner ) findViewById( R.id.sp_location );

			sp_edu = ( Spinner ) findViewById( R.id.sp_edu );

			tvTo = ( TextView ) findViewById( R.id.tvTo );

			tvTo.setOnClickListener( this );

			imgView = ( ImageView ) findViewById( R.id.im_tizer );

			imgViewClose = ( ImageView ) findViewById( R.id.im_tizer_close );

			imgView.setOnClickListener( this );

			imgViewClose.setOnClickListener( this );

			// Selecting a location copies its label into tv_location and zeroes the results, since
			// any shown totals were computed with the previous surcharge.
			AdapterView.OnItemSelectedListener locationlistener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv_location = (TextView) findViewById(R.id.tv_location);
					tv_location.setText(parent.getItemAtPosition(position)
							.toString());
					( ( TextView ) findViewById( R.id.tvToFirstStage ) ).setText( "0" );
					( ( TextView ) findViewById( R.id.tvtoSeccondStage ) ).setText( "0" );
					tvTo.setText( "0" );

				}
				public void onNothingSelected(AdapterView<?> parent) {
				}

			};
			sp_location.setOnItemSelectedListener(locationlistener);

			// Same pattern as the location listener, for tv_edu and the education surcharge.
			AdapterView.OnItemSelectedListener edulistener = new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					TextView tv_edu = (TextView) findViewById(R.id.tv_edu);
					tv_edu.setText(parent.getItemAtPosition(position)
							.toString());
					( ( TextView ) findViewById( R.id.tvToFirstStage ) ).setText( "0" );
					( ( TextView ) findViewById( R.id.tvtoSeccondStage ) ).setText( "0" );
					tvTo.setText( "0" );
				}
				public void onNothingSelected(AdapterView<?> parent) {
				}

			};
			sp_edu.setOnItemSelectedListener(edulistener);

			// Tapping a label opens the matching spinner's dropdown, so the choice can be made
			// from the label as well as the spinner.
			TextView tv_edu = ( TextView ) findViewById( R.id.tv_edu );

			tv_edu.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sp_edu.performClick();
				}

			} );

			TextView tv_location = ( TextView ) findViewById( R.id.tv_location );

			tv_location.setOnClickListener( new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sp_location.performClick();
				}

			} );

			// Reformats the amount after every edit and resets the results.
			etFrom.addTextChangedListener( new TextWatcher() {
				@Override
				public void afterTextChanged( Editable s )
				{
					try
					{
						// setText below would call this watcher again; detaching it first avoids
						// re-entering it, and both the normal and the exception path attach it
						// again.
						etFrom.removeTextChangedListener( this );

						fromkeyboard = false;

						// Commas are stripped before parsing, so "1,500,000" parses as 1500000.
						// Non-numeric text makes Double.valueOf throw, which skips the reformat
						// and clear() and goes straight to the catch.
						if ( !etFrom.getText().toString().isEmpty() )
						{
							DecimalFormat df = new DecimalFormat( "#,###" );
							String amount2 = etFrom.getText().toString().replaceAll( ",", "" );

							double amount;

							if ( !etFrom.getText().toString().isEmpty() )
								amount = Double.valueOf( amount2 );

							amount2 = Functions.myDecimalFormat( amount2 );

							etFrom.setText( amount2 );

							// setText leaves the cursor away from the end; putting it back at the
							// end lets typing continue after the last digit.
							etFrom.setSelection( etFrom.getText().toString().length() );

							clear();

						}
						else
						{
							clear();
						}

						etFrom.addTextChangedListener( this );
					}
					catch (Exception e)
					{
						e.printStackTrace();
						etFrom.addTextChangedListener( this );
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

			} );

		}

	}

	/**
	 * Called after each amount edit so that a result computed for an older amount is not left on
	 * screen.
	 */
	private void clear()
	{
		( ( TextView ) findViewById( R.id.tvToFirstStage ) ).setText(  "0" );
		( ( TextView ) findViewById( R.id.tvtoSeccondStage ) ).setText(  "0");
		tvTo.setText( "0" );
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bCalc:
			// An empty field is computed as 0; otherwise the commas added by the watcher are
			// stripped before parsing.
			Double value = 0d;
			if (!etFrom.getText().toString().isEmpty()) {
				value = Double
						.valueOf(etFrom.getText().toString().replaceAll(",", ""));
			}

			// Each spinner step adds 5 percent, so location position 2 and education position 1
			// give 10 and 5 percent surcharges on the band sum.
			Wage wage = new Wage(value, sp_location.getSelectedItemPosition()*5,
					sp_edu.getSelectedItemPosition()*5);
			// Example: a total of 10,000,000 shows 6,000,000 as the first stage and 4,000,000 as
			// the second.
			tvTo.setText(wage.toString());
			( ( TextView ) findViewById( R.id.tvToFirstStage ) ).setText( wage.FirstStage() );
			( ( TextView ) findViewById( R.id.tvtoSeccondStage ) ).setText( wage.SeccondStage() );
			Log.e("value", wage.toString());
			break;
		case R.id.tvTo:
			// "0" means no result since the last input change. A computed wage of 0, formatted
			// with the default locale's digits, is treated the same.
			if (!tvTo.getText().toString().equals("0") && !tvTo.getText().toString().equals(new DecimalFormat("#,###").format(0))) {
				WindowManager.LayoutParams params = getWindow()
						.getAttributes();
				// The window animation style and the zero pending transition are both set so that
				// the detail screen opens without the usual transition.
				params.windowAnimations = R.style.NoFade;
				getWindow().setAttributes(params);
				Intent intent = new Intent(Main.this, ShowWageDetails.class);
				Double value2 = 0d;

				if( !etFrom.getText().toString().isEmpty() ) {

					value2 = Double.valueOf( etFrom.getText().toString().replaceAll( ",", "" ) );
				}

				// Only the amount is passed, not the spinner surcharges, so the detail screen
				// recomputes from the amount alone.
				intent.putExtra( "price", value2.doubleValue() );
				startActivity( intent);

				overridePendingTransition(0, 0);
			}
			else
			{
				Toast toast = Toast.makeText(Main.this, this.getResources().getString( R.string.noPrice_vakil), Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
			break;
		// Opens a fixed web address in whichever app handles ACTION_VIEW.
		case R.id.lv_lastprice:
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://exp-co.com")));
			break;

		default:
			break;
		}

	}

	/**
	 * Colors a pressed TextView red and restores blue on release. Returning false leaves the event
	 * to the view's own click handling, and v must be a TextView or the cast throws.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			TextView textView = (TextView) v;
			textView.setTextColor(Color.RED);
			break;

		case MotionEvent.ACTION_UP:

			TextView textView2 = (TextView) v;
			textView2.setTextColor(getResources().getColor(R.color.blue));
			break;
		}
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Returns false when there is no active network, where getActiveNetworkInfo gives null, and
	 * also when a network exists but is neither connected nor connecting.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
