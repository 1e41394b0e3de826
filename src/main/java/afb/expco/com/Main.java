/*
 * Runs a one-field wage calculator. Each edit to etFrom is reformatted by a TextWatcher, which
 * then clicks bCalc programmatically; the bCalc case builds a Wage from the parsed number and
 * shows its string in tvTo. Tapping tvTo opens ShowWageDetails with the same amount, or shows a
 * toast when the result reads "0". If the launching intent has "disallow" set, onCreate shows only
 * a dialog that leads to Login or closes the screen, and it returns before any view is wired. A
 * single click handler serves the calculate button, the result view and the layout rows,
 * dispatching on the view id.
 */
package afb.expco.com;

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
import android.util.Log;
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

public class Main extends Activity implements View.OnClickListener,
		View.OnTouchListener {
	private int lastKey = 0;
	Button bCalc;
	EditText etFrom;
	TextView tvTo;
	AnimationDrawable frameAnimation;
	protected boolean fromkeyboard = false;
	boolean animLoaded = false;
	ImageView imgView;
	ImageView imgViewClose;
	final int AUTO_CHECK_UPDATE = 202353;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_dastmozd);
		// setStatusBarColor exists only from Lollipop on, so older devices keep the default status
		// bar.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.cream_darkest));
		}
		// The extra defaults to false when absent, so a plain launch goes straight to the
		// calculator.
		if (getIntent().getBooleanExtra("disallow", false)) {
			new MaterialDialog.Builder(this).title("کاربر مهمان").content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید")
					.positiveText("ورود").negativeText("بازگشت").onPositive(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
				@Override
				public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
					// Finishing after starting Login keeps back navigation from returning to this
					// blocked screen.
					Intent i5 = new Intent(Main.this, Login.class);
					startActivity(i5);
					finish();
				}
			}).onNegative(new com.afollestad.materialdialogs.MaterialDialog.SingleButtonCallback() {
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
			// Returning here leaves every view unwired; none of the listeners below is registered
			// on this path.
			return;
		}
		((LinearLayout) findViewById(R.id.lv_guide))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lv_capablities))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.lv_lastprice))
				.setOnClickListener(this);
		((LinearLayout) findViewById(R.id.catalog_main_layout))
				.setOnClickListener(this);
		bCalc = (Button) findViewById(R.id.bCalc);
		bCalc.setOnClickListener(this);
		etFrom = (EditText) findViewById(R.id.etFrom);

		tvTo = (TextView) findViewById(R.id.tvTo);
		tvTo.setOnClickListener(this);

		imgView = (ImageView) findViewById(R.id.im_tizer);
		imgViewClose = (ImageView) findViewById(R.id.im_tizer_close);

		imgView.setOnClickListener(this);
		imgViewClose.setOnClickListener(this);

		// Every key returns false, so the EditText still handles each key itself, including Enter
		// and Delete.
		etFrom.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int k, KeyEvent e) {
				if (k == KeyEvent.KEYCODE_ENTER) {

					return false;
				} else if (k == KeyEvent.KEYCODE_DEL) {

					return false;
				} else
					return false;
			}
		});
		etFrom.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
									  int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				try {
					// The watcher is detached while the text is rewritten so setText does not call
					// it again. It is reattached on both paths below.
					etFrom.removeTextChangedListener(this);
					fromkeyboard = false;
					if (!etFrom.getText().toString().isEmpty()) {
						DecimalFormat myFormatter = new DecimalFormat("#,###");
						String v = etFrom.getText().toString()
								.replaceAll(",", "");
						// Parsing happens before setText, so non-numeric text throws here, which
						// leaves the text unformatted and skips the recompute.
						double vv = etFrom.getText().toString()
								.isEmpty() ? 0 : Double.valueOf(v);
						etFrom.setText(Functions.myDecimalFormat(v));
						// The cursor is moved to the end because setText replaced the whole text.
						etFrom.setSelection(etFrom.getText().toString()
								.length());
						// Recomputes on every non-empty edit so tvTo follows the input.
						bCalc.performClick();
					} else {
						// Clearing the field recomputes for 0, so no previous result stays.
						bCalc.performClick();
					}

					etFrom.addTextChangedListener(this);
				} catch (Exception e) {
					e.printStackTrace();
					etFrom.addTextChangedListener(this);
				}
			}
		});

		final Typeface fontNazanin = Typeface.createFromAsset(getAssets(),
				"fonts/nazanin.ttf");
		final Typeface fontTitr = Typeface.createFromAsset(getAssets(),
				"fonts/titr.ttf");

		etFrom.setTypeface(fontNazanin);
		tvTo.setTypeface(fontNazanin);
		((TextView) findViewById(R.id.tv_title))
				.setTypeface(fontTitr);
		TextView tvLinkToRules = (TextView) findViewById(R.id.tvLinkToRules);
		tvLinkToRules.setOnTouchListener(this);
		tvLinkToRules.setOnClickListener(this);
		// The rules link text is underlined over its full length, and onTouch recolors it while it
		// is pressed.
		SpannableString content = new SpannableString(getResources().getString(
				R.string.rulesTitle));
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		tvLinkToRules.setText(content);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bCalc:
				// Both the watcher and a user tap land here. Commas are stripped before parsing,
				// so "2,500,000" becomes 2500000.0, and an empty field counts as 0.
				double input = etFrom.getText().toString().isEmpty() ? 0
						: Double.valueOf(etFrom.getText().toString()
						.replaceAll(",", ""));
				// tvTo shows Wage's string form, which the tvTo case later compares with "0". The
				// same string goes to the error log under the tag "value".
				Wage deqyqHoqoqi = new Wage(input);
				tvTo.setText(deqyqHoqoqi.toString());
				Log.e("value", deqyqHoqoqi.toString());
				break;
			case R.id.lv_lastprice:
				Intent browserIntent = new Intent(Intent.ACTION_VIEW);
				Uri uri = Uri.parse("http://company.example");
				browserIntent.setData(uri);
				startActivity(browserIntent);
				break;

			case R.id.tvTo:
				// Only the exact text "0" is treated as no result; any other text opens the
				// details screen.
				if (!tvTo.getText().toString().equals("0")) {
					WindowManager.LayoutParams lp = getWindow()
							.getAttributes();
					// The NoFade window animation and overridePendingTransition(0, 0) together
					// suppress the transition into ShowWageDetails.
					lp.windowAnimations = R.style.NoFade;
					getWindow().setAttributes(lp);

					Intent i = new Intent(Main.this, ShowWageDetails.class);
					// The price extra is recomputed from etFrom rather than read from tvTo, with
					// the same comma stripping and 0 for empty input.
					i.putExtra("price", etFrom.getText().toString().isEmpty() ? 0
							: Double.valueOf(
							Double.valueOf(etFrom.getText()
									.toString().replaceAll(",", "")))
									.doubleValue());
					startActivity(i);
					overridePendingTransition(0, 0);
				} else {
					// The toast is centered on screen instead of using the default bottom
					// position.
					Toast toast = Toast.makeText(this,
							getResources().getString(R.string.noPrice), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
				break;
		}


	}

	private void animate() {
		frameAnimation = (AnimationDrawable) imgView.getBackground();
		frameAnimation.start();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Pressing turns the link red and releasing turns it blue; other actions leave the color
		// as it is.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				((TextView) view).setTextColor(Color.RED);
				break;
			case MotionEvent.ACTION_UP:
				((TextView) view).setTextColor(getResources().getColor(
						R.color.blue));
				break;
		}
		// Returning false leaves the event unconsumed, so the click listener registered on the
		// same view still fires.
		return false;
	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Reports true when there is an active network that is connected or connecting;
	 * getActiveNetworkInfo returns null when no network is active.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	@SuppressWarnings("unused")
	private AlertDialog setupUpdateDialog(Context uiContext, String updateSite) {

		AlertDialog.Builder builder = null;
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(uiContext);
		} else {
			builder = new AlertDialog.Builder(uiContext,
					AlertDialog.THEME_HOLO_LIGHT);
		}
		AlertDialog dlg = builder.create();
		dlg.setTitle(updateSite);
		dlg.setMessage(getResources().getString(R.string.doUpdate));
		dlg.setButton(getResources().getString(R.string.accept),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri
									.parse("http://www.company.example/and.html")));
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				});
		dlg.setButton2(getResources().getString(co.ronash.pushe.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		return dlg;
	}

}
