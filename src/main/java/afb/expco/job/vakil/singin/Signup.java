/*
 * Collects a new expert's registration across the pages of a ViewFlipper, checks each page when
 * the forward button is pressed, then gets payment details and posts the sign-up to the server.
 * The field-group/field and province/city spinners are filled from the local SqlHelper database,
 * and their listeners keep selectedFieldId and selectedCityId current. On the last page the
 * forward button either resumes a payment record saved in the "lasttran" preferences within the
 * past 24 hours or starts PayActivity, whose result saveTran stores before doSignUp runs. A
 * successful sign-up stores the returned session in "loginData" and opens TabbedActivity; a
 * session id of "0" leads instead to a dialog offering password recovery.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.RulesActivity;
import afb.expco.job.vakil.SqlHelper;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.classes.AesCipher;
import afb.expco.job.vakil.classes.City;
import afb.expco.job.vakil.classes.ExpertGroupAdapter;
import afb.expco.job.vakil.classes.Field;
import afb.expco.job.vakil.classes.JavaEncryption;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.pay.PayActivity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.AppCompatCheckBox;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so that bOk and bBack both go through the one onClick, which switches
 * on the view id and then on the displayed page.
 */
public class Signup extends Activity implements View.OnClickListener
{
	EditText etMobile, etPassword, etConfirm, etName, etFamily,
			etFileno;
	Button bBack, bOk;
	SqlHelper db;
	Spinner sp_fieldgroup;
	Spinner sp_field;
	/**
	 * Loaded once in onCreate and never reloaded; it backs groupsArrayAdapter.
	 */
	ArrayList<Field> groupfields = null;
	/**
	 * Backing list of citiesArrayAdapter, so the province listener changes it in place with clear
	 * and addAll instead of replacing it, and the adapter keeps showing the same list object.
	 */
	ArrayList<City> cities = null;
	ViewFlipper vf;
	ArrayAdapter<Field> groupsArrayAdapter;
	ArrayAdapter<Field> fieldsArrayAdapter;
	ArrayAdapter<City> citiesArrayAdapter;
	/**
	 * Backing list of fieldsArrayAdapter; like cities, it is refilled in place whenever the field
	 * group changes.
	 */
	ArrayList<Field> fields = null;
	/**
	 * Posted as field_code; it stays 101 until a field-group or field selection callback sets it.
	 */
	int selectedFieldId = 101;
	/**
	 * Posted as city; it stays 0 until a city is selected and goes back to 0 when the city spinner
	 * reports nothing selected.
	 */
	int selectedCityId = 0;
	ExpertGroupAdapter groupAdapter;
	Spinner sp_group, sp_province, sp_city;
	AppCompatCheckBox check_rules;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);
		etMobile = (EditText) findViewById(R.id.etMobile);
		etPassword = (EditText) findViewById(R.id.etPassword);
		etConfirm = (EditText) findViewById(R.id.etConfirm);
		etName = (EditText) findViewById(R.id.etName);
		etFamily = (EditText) findViewById(R.id.etFamily);
		etFileno = (EditText) findViewById(R.id.etFileno);
		// Works with the listener below: the SEND key on the confirm field hides the keyboard and
		// performs a click on bOk, so the keyboard can move forward or submit the same way the
		// button does.
		etConfirm.setImeActionLabel("Send", EditorInfo.IME_ACTION_SEND);
		bBack = (Button) findViewById(R.id.bBack);
		bOk = (Button) findViewById(R.id.bOk);
		check_rules = (AppCompatCheckBox) findViewById(R.id.check_rules);
		bOk.setOnClickListener(this);
		bBack.setOnClickListener(this);
		etConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if (actionId == EditorInfo.IME_ACTION_SEND)
				{
					hideKeyboard(etConfirm);
					bOk.performClick();
					return true;
				}
				return false;
			}
		});
		// Opened for the whole life of the activity, because the selection listeners query it
		// again at every change; finish() closes it.
		db = new SqlHelper(this);
		db.openDB();

		vf = (ViewFlipper) findViewById(R.id.viewFlipper);
		// Set in/out flipping animations
		Animation in = AnimationUtils.loadAnimation(this, R.anim.fade_in_simple);
		Animation out = AnimationUtils.loadAnimation(this, R.anim.fade_out_simple);
		vf.setInAnimation(in);
		vf.setOutAnimation(out);


		sp_fieldgroup = (Spinner) findViewById(R.id.sp_fieldgroup);
		sp_field = (Spinner) findViewById(R.id.sp_field);
		sp_group = (Spinner) findViewById(R.id.sp_usergroup);
		groupAdapter = new ExpertGroupAdapter(this);
		sp_group.setAdapter(groupAdapter);
		sp_province = (Spinner) findViewById(R.id.sp_provinces);
		sp_city = (Spinner) findViewById(R.id.sp_cities);

		// Loads the group list, the fields of group 1 and the cities for index 0 before the
		// adapters are built, so each spinner has items from the start.
		groupfields = db.getFieldsGroups(100003);
		fields = db.getFields(1);
		cities = db.getCities(0);
		citiesArrayAdapter = new ArrayAdapter<City>(this, android.R.layout.simple_spinner_item, cities);
		citiesArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_city.setAdapter(citiesArrayAdapter);

		groupsArrayAdapter = new ArrayAdapter<Field>(this, android.R.layout.simple_spinner_item, groupfields);
		groupsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_fieldgroup.setAdapter(groupsArrayAdapter);

		fieldsArrayAdapter = new ArrayAdapter<Field>(this, android.R.layout.simple_spinner_item, fields);
		fieldsArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp_field.setAdapter(fieldsArrayAdapter);

		sp_fieldgroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// The list is refilled in place so fieldsArrayAdapter, which wraps this same
				// object, sees the new group's fields once it is notified.
				fields.clear();
				fields.addAll(db.getFields(groupsArrayAdapter.getItem(position).id));
				// sp_field keeps its position and so reports no new selection: take the field now
				// shown there (a position past the new list's end moves to its last field, which
				// reports that selection).
				selectedFieldId = fields.get(Math.min(sp_field.getSelectedItemPosition(), fields.size() - 1)).id;
				// Notified only after selectedFieldId is set, so the redraw shows the list the id
				// was read from.
				fieldsArrayAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});
		sp_field.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// A direct pick in sp_field overrides the id that the group listener took from the
				// kept position.
				selectedFieldId = fieldsArrayAdapter.getItem(position).id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		sp_province.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				cities.clear();
				// The province spinner's position, not an id read from an item, is what goes to
				// getCities.
				cities.addAll(db.getCities(sp_province.getSelectedItemPosition()));
				// As for the fields: take the city now shown at sp_city's kept position.
				selectedCityId = cities.get(Math.min(sp_city.getSelectedItemPosition(), cities.size() - 1)).city_id;
				citiesArrayAdapter.notifyDataSetChanged();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{

			}
		});

		sp_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				selectedCityId = citiesArrayAdapter.getItem(position).city_id;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				// Resets the city to 0 so that doSignUp posts 0 and not a city left over from an
				// earlier list.
				selectedCityId = 0;
			}
		});

	}

	/**
	 * Only the window token of the given view is used, so any view in this window works; the rules
	 * dialog passes check_rules for that reason.
	 */
	protected void hideKeyboard(View view)
	{
		InputMethodManager in = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		in.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Accepts exactly ten characters starting with '9': "9121234567" passes, while the
	 * eleven-character "09121234567" fails; the other nine characters are not checked.
	 */
	public static boolean validateMobile(String mobile)
	{
		if (mobile.length() != 10) return false;
		return (mobile.charAt(0) == '9');
	}

	/**
	 * Accepts lengths from 6 to 12 inclusive: "abcde" (5) fails, a 12-character password passes
	 * and a 13-character one fails.
	 */
	public static boolean validatePassword(String pass)
	{
		if (pass.length() > 12) return false;
		return pass.length() >= 6;
	}

	/**
	 * Does nothing on the last page. Otherwise both buttons are disabled for 100 ms around the
	 * flip, so a second tap in that time is ignored and can't skip a page.
	 */
	private void showNext()
	{
		if (vf.getDisplayedChild() < vf.getChildCount() - 1)
		{
			hideKeyboard(etConfirm);
			bOk.setEnabled(false);
			bBack.setEnabled(false);
			vf.showNext();
			bBack.setText("قبلی");
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					bOk.setEnabled(true);
					bBack.setEnabled(true);
				}
			}, 100);
			// Runs after the flip, so getDisplayedChild is the new page; with three pages, moving
			// from page 1 to page 2 gives bOk the final-submit label and any other move gives it
			// the continue label.
			if (vf.getDisplayedChild() == vf.getChildCount() - 1)
				bOk.setText("ثبت نهایی");
			else
				bOk.setText("ادامه");
		}
	}

	/**
	 * Mirror of showNext: does nothing on page 0, and bBack takes the rules label once page 0 is
	 * reached, because on that page bBack opens RulesActivity instead of going back.
	 */
	private void showPrev()
	{
		if (vf.getDisplayedChild() > 0)
		{
			hideKeyboard(etConfirm);
			bBack.setEnabled(false);
			bOk.setEnabled(false);
			vf.showPrevious();
			bBack.setText(vf.getDisplayedChild() > 0 ? "قبلی" : "قوانین و مقررات");
			new Handler().postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					bOk.setEnabled(true);
					bBack.setEnabled(true);
				}
			}, 100);
			bOk.setText("ادامه");
		}
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.bOk:
				Log.e("getSelectedItem", "" + sp_group.getSelectedItemPosition());
				// The displayed page selects which checks run: page 0 checks mobile, name, family
				// and the rules checkbox, page 1 the file number, and page 2 the passwords and
				// then payment.
				switch (vf.getDisplayedChild())
				{
					case 0:
					{
						// The checks are nested, so they stop at the first failing field and later
						// fields get no error yet; each field that passes has its error cleared
						// with "".
						if (!validateMobile(etMobile.getText().toString()))
						{
							TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.inputlayoutMobile);
							inputLayout.setError(getString(R.string.wrong_mobile_number));
						}
						else
						{
							((TextInputLayout) findViewById(R.id.inputlayoutMobile)).setError("");
							if (etName.getText().toString().isEmpty())
							{
								TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.inputlayoutName);
								inputLayout.setError(getString(R.string.cannot_be_empty));
							}
							else
							{
								((TextInputLayout) findViewById(R.id.inputlayoutName)).setError("");
								if (etFamily.getText().toString().isEmpty())
								{
									TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.inputlayoutFamily);
									inputLayout.setError(getString(R.string.cannot_be_empty));
								}
								else
								{
									((TextInputLayout) findViewById(R.id.inputlayoutFamily)).setError("");
									// Even with valid fields, the page won't advance until
									// check_rules is ticked; the dialog's only button just hides
									// the keyboard and leaves the user on this page.
									if (!check_rules.isChecked())
										new MaterialDialog.Builder(this).content("لطفا برای ادامه ابتدا قوانین و مقررات استفاده از اپلیکیشن را مطالعه و تایید نمایید").positiveText("برگشت").onPositive(new MaterialDialog.SingleButtonCallback()
										{
											@Override public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction)
											{
												hideKeyboard(check_rules);
											}
										}).show();
									else
										showNext();
								}
							}
						}

					}
					break;
					case 1:
					{
						boolean valid;
						// Only emptiness is checked; any non-empty file number lets the user move
						// on.
						if (etFileno.getText().toString().isEmpty())
						{
							TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.inputlayoutFileno);
							inputLayout.setError(getString(R.string.cannot_be_empty));
							valid = false;
						}
						else
						{
							((TextInputLayout) findViewById(R.id.inputlayoutFileno)).setError("");
							valid = true;
						}

						if (valid)
							showNext();
					}
					break;

					case 2:
					{
						boolean valid = true;
						if (!validatePassword(etPassword.getText().toString()))
						{
							TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.inputlayoutPassword);
							inputLayout.setError(getString(R.string.wrong_password));
							valid = false;
						}
						else
						{
							((TextInputLayout) findViewById(R.id.inputlayoutPassword)).setError("");
							// The confirm field must equal the password exactly; it is only
							// compared once the password is 6 to 12 characters long.
							if (!etConfirm.getText().toString().equals(etPassword.getText().toString()))
							{
								TextInputLayout inputLayout = (TextInputLayout) findViewById(R.id.inputlayoutPassword2);
								inputLayout.setError(getString(R.string.wrong_password2));
								valid = false;
							}
							else
							{
								((TextInputLayout) findViewById(R.id.inputlayoutPassword2)).setError("");
								valid = true;
							}
						}
						if (valid)
						{
							// Reads the record that saveTran writes after a payment and clearTran
							// resets after sign-up, with null and 0 as defaults when nothing was
							// saved.
							SharedPreferences sp = getSharedPreferences("lasttran", Context.MODE_PRIVATE);
							String bankSlip = sp.getString("tran_bank_slip", null);
							long date = sp.getLong("date", 0);
							String discp = sp.getString("tran_discp", null);
							int price = sp.getInt("tran_price", 0);
							Calendar now = Calendar.getInstance();

							// Resume an unfinished transaction saved within the last day
							if (bankSlip != null && now.getTimeInMillis() - date < 24 * 60 * 60 * 1000)
							{
								Toast mToast = Toast.makeText(this, "تراکنش ناتمام قبلی شما بازیابی شد. لظفا منتظر اتمام عملیات ثبت نام باشید", Toast.LENGTH_LONG);
								mToast.setGravity(Gravity.CENTER, 0, 0);
								mToast.show();
								doSignUp(bankSlip, discp, price);
							}
							else
							{
								Intent intent = new Intent(this, PayActivity.class);
								// The type is "signup" followed by the field spinner's position,
								// e.g. position 2 gives "signup2"; the result comes back in
								// onActivityResult, which does not check the request code.
								intent.putExtra("type", "signup" + sp_field.getSelectedItemPosition());
								startActivityForResult(intent, 1001001);
							}
						}
					}
					break;
				}
				break;
			case R.id.bBack:
				// On page 0, bBack opens RulesActivity on top of this activity without ending it;
				// on later pages it steps back one page.
				if (vf.getDisplayedChild() == 0)
				{
					startActivity(new Intent(this, RulesActivity.class));
				}
				else
				{
					showPrev();
				}
				break;
		}
	}

	@Override
	public void onBackPressed()
	{
		// The hardware back key steps back through the pages, and only on page 0 does it finish
		// the activity, which also closes the database.
		if (vf.getDisplayedChild() > 0)
			showPrev();
		else
			finish();
	}

	@Override
	public void finish()
	{
		// Closes the database opened in onCreate, so every exit through finish(), including the
		// one after a successful sign-up, releases it.
		db.closeDB();
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a result code of 1000 goes on. The payment data is saved first, so if sign-up
		// doesn't complete, another submit within 24 hours resumes from the saved record rather
		// than paying again.
		if (resultCode == 1000)
		{
			saveTran(data);
			int tran_price = data.getIntExtra("tran_price", 0);
			String tran_discp = data.getStringExtra("tran_discp");
			String tran_slip = data.getStringExtra("tran_bank_slip");
			doSignUp(tran_slip, tran_discp, tran_price);

		}
	}

	/**
	 * The dialog accepts exactly ten digits, and validateMobile then requires a leading '9'. The
	 * mobile is posted to forgotUrl, and the raw response string goes to ChangePass as "code",
	 * together with the mobile.
	 */
	private void forgot()
	{
		new MaterialDialog.Builder(Signup.this)
				.title("بازیابی رمز عبور")
				.content("لطفا شماره تلفن همراه خود را وارد نمایید")
				.inputType(InputType.TYPE_CLASS_NUMBER)
				.inputRange(10, 10)
				.input("نمونه: 912xxxzzz", "", false, new MaterialDialog.InputCallback() {
					@Override
					public void onInput(MaterialDialog dialog, CharSequence input) {
						if (!validateMobile(input.toString())) {
							Toast.makeText(Signup.this, "شماره تلفن همراه معتبر نیست", Toast.LENGTH_SHORT).show();
						} else {
							List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>(10);
							postData.add(new BasicNameValuePair("mobile", input.toString()));
							final Dialog dg = Utils.prepareLoadingDialog(Signup.this, true);
							dg.show();
							final TaskRunner mr = new TaskRunner(URLs.forgotUrl, 2, postData,
									new TaskRunner.onTaskCompleteListener() {
										@Override
										public void onTaskComplete(String result) {
											dg.dismiss();
											Intent myintent = new Intent(Signup.this, ChangePass.class);
											myintent.putExtra("code", result);
											myintent.putExtra("mobile", input.toString());
											startActivity(myintent);
										}
									});
							mr.execute();
						}
					}
				})
				.positiveText("ارسال")
				.show();
	}

	/**
	 * Copies the slip, description and price extras and stamps them with the current time, which
	 * the 24-hour check reads; commit() writes them synchronously, so they are stored before
	 * doSignUp is called.
	 */
	private void saveTran(Intent data) {
		SharedPreferences lasttran = getSharedPreferences("lasttran", MODE_PRIVATE);
		int tran_price = data.getIntExtra("tran_price", 0);
		String tran_discp = data.getStringExtra("tran_discp");
		String tran_slip = data.getStringExtra("tran_bank_slip");
		long tran_time = Calendar.getInstance().getTimeInMillis();
		SharedPreferences.Editor lasteditor = lasttran.edit();
		lasteditor.putInt("tran_price", tran_price);
		lasteditor.putString("tran_discp", tran_discp);
		lasteditor.putString("tran_bank_slip", tran_slip);
		lasteditor.putLong("date", tran_time);
		lasteditor.commit();
	}

	/**
	 * Puts a null slip, which makes the resume check fail, so the next submit goes to PayActivity
	 * again.
	 */
	private void clearTran() {
		SharedPreferences.Editor lasteditor = getSharedPreferences("lasttran", MODE_PRIVATE).edit();
		lasteditor.putInt("tran_price", 0);
		lasteditor.putString("tran_discp", null);
		lasteditor.putString("tran_bank_slip", null);
		lasteditor.putLong("date", 0);
		lasteditor.commit();
	}

	/**
	 * Posts thirteen name/value pairs to signUpUrl, reading all form fields at call time, so it
	 * has to run while this activity's views still hold the user's input.
	 */
	private void doSignUp(String tran_slip, String tran_discp, int tran_price) {
		final String android_id = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);

		final List<BasicNameValuePair> postData = new ArrayList<BasicNameValuePair>(15);
		// 0 when radio01 is checked, 1 otherwise.
		int gender = ((RadioButton) findViewById(R.id.radio01)).isChecked() ? 0 : 1;
		JavaEncryption je = new JavaEncryption();
		String encryptedPassword = "";
		// If encryption throws, the exception is only printed, and the empty string set above is
		// what gets posted as the password.
		try {
			AesCipher aes = new AesCipher();
			encryptedPassword = aes.encrypt(etPassword.getText().toString());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidAlgorithmParameterException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		postData.add(new BasicNameValuePair("device_id", android_id));
		postData.add(new BasicNameValuePair("name", etName.getText().toString()));
		postData.add(new BasicNameValuePair("family", etFamily.getText().toString()));
		postData.add(new BasicNameValuePair("mobile", etMobile.getText().toString()));
		postData.add(new BasicNameValuePair("gender", "" + gender));
		postData.add(new BasicNameValuePair("field_code", "" + selectedFieldId));
		postData.add(new BasicNameValuePair("city", "" + selectedCityId));
		postData.add(new BasicNameValuePair("file_no", etFileno.getText().toString()));
		// The position in sp_group is sent, not a value read from the adapter's item.
		postData.add(new BasicNameValuePair("expert_group", "" + sp_group.getSelectedItemPosition()));
		postData.add(new BasicNameValuePair("password", encryptedPassword));
		postData.add(new BasicNameValuePair("tran_bank_slip", tran_slip));
		postData.add(new BasicNameValuePair("tran_price", "" + tran_price));
		postData.add(new BasicNameValuePair("tran_discp", tran_discp));
		final Dialog dg = Utils.prepareLoadingDialog(this, true);
		dg.show();
		// The listener gets the response as a string and dismisses the loading dialog on every
		// path, including the JSON failure path.
		TaskRunner ur = new TaskRunner(URLs.signUpUrl, 2, postData, new TaskRunner.onTaskCompleteListener()
		{
			@Override
			public void onTaskComplete(final String result)
			{
				try
				{
					SharedPreferences prefs = getSharedPreferences("loginData", MODE_PRIVATE);
					// The response must be a JSON array whose first object holds the session
					// fields; if parsing fails, only the loading dialog closes, and the saved
					// transaction stays available for a retry.
					JSONObject expertObject = (new JSONArray(result)).getJSONObject(0);
					final String session_expert_id = expertObject.getString("session_expert_id");
					// An id of "0" means the mobile number is already registered
					if (session_expert_id.equals("0"))
					{
						dg.dismiss();
						// The saved transaction is cleared in this case too, so a later submit
						// within the day leads to a new payment.
						clearTran();
						new MaterialDialog.Builder(Signup.this)
								.title("پیام سامانه")
								.content("این شماره همراه قبلا به نام "+expertObject.getString("expert_name")+" در سامانه ثبت شده است. اگر رمز عبور خود را فراموش کرده اید می توانید از بخش بازیابی رمز عبور براحتی نسبت به تغییر رمز اقدام فرمایید ")
								.positiveText("بازگشت")
								.negativeText("بازیابی رمز")
								.onPositive(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										dialog.dismiss();
										// Sends the user back to page 0 with an error on the
										// mobile field so that a different number can be entered;
										// the other option opens the forgot-password flow.
										vf.setDisplayedChild(0);
										bBack.setText("قوانین و مقررات");
										bOk.setText("بعدی");
										dg.dismiss();
										TextInputLayout til = (TextInputLayout) findViewById(R.id.inputlayoutMobile);
										til.setError("این شماره همراه از قبل ثبت شده است");
										etMobile.requestFocus();
									}
								})
								.onNegative(new MaterialDialog.SingleButtonCallback() {
									@Override
									public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
										dialog.dismiss();
										forgot();
									}
								})
								.cancelable(false)
								.show();
						return;
					}
					String session_mobile = "";
					String session_key = "";
					// session_mobile is read as a number and turned back into a string, so a
					// leading zero sent by the server would not be kept.
					session_mobile = "" + expertObject.getLong("session_mobile");
					session_key = expertObject.getString("session_key");

					SharedPreferences.Editor edit = prefs.edit();
					edit.putString("session_mobile", session_mobile);
					edit.putString("session_key", session_key);
					// Stored as an int, while the other session values are stored as strings.
					edit.putInt("session_expert_id", Integer.valueOf(session_expert_id));
					edit.putString("expert_image", expertObject.getString("expert_image"));
					edit.putString("expert_name", expertObject.getString("expert_name"));
					edit.putString("last_error_codes", expertObject.getJSONObject("expert").getString("password") + "lec");
					edit.commit();
					Intent tabactivityIntent = new Intent(Signup.this, TabbedActivity.class);
					// Two finish broadcasts are sent before TabbedActivity starts, for any
					// receivers registered under these action names.
					Signup.this.sendBroadcast(new Intent("AFB.EXPCO.JOBBANK.FINISH_LOGIN_ACTIVITY"));
					Signup.this.sendBroadcast(new Intent("AFB.EXPCO.JOBBANK.FINISH_TABBEDACTIVITY"));
					tabactivityIntent.putExtra("guest", false);
					// Marks the new TabbedActivity as a fresh, non-guest login with publishing
					// status, confirmation and expert type all set to 0.
					tabactivityIntent.putExtra("newlogin", true);
					tabactivityIntent.putExtra("expert_publishing_status", 0);
					tabactivityIntent.putExtra("expert_confirmed", 0);
					tabactivityIntent.putExtra("expert_type", 0);
					// The transaction is used up once the session is stored, so it is cleared
					// before leaving; otherwise a later sign-up within the day would try to resume
					// it.
					clearTran();
					startActivity(tabactivityIntent);
					finish();
					dg.dismiss();
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					dg.dismiss();
				}
			}
		});
		ur.execute();
	}

}
