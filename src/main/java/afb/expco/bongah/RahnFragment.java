/*
 * Builds a calculator fragment. The user picks one of two type radio buttons and a deal mode,
 * types amounts, and presses bCalc to fill three result views from a RahnClass built from those
 * inputs. TextWatchers on etRahn and etEjare strip commas and reformat the text through
 * Functions.myDecimalFormat while typing, so onClick must strip commas again before parsing. The
 * fragment is the click listener for every wired button and radio, and onClick vibrates briefly
 * before it dispatches on the view id.
 */
package afb.expco.bongah;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

public class RahnFragment extends Fragment implements View.OnClickListener
{

	Button bCalc;
	RadioButton radioTejari;
	RadioButton radioMaskooni;
	RadioButton radioRahn;
	RadioButton radioEjare;
	RadioButton radioRahnEjare;
	EditText etRahn;
	EditText etEjare;
	EditText etAfzoode;
	Typeface yekan, nazaninb;
	/**
	 * tvval1 to tvval3 receive the commission, afzoodeh and total price from the bCalc case of
	 * onClick.
	 */
	TextView tv1, tv2, tv3, tvval1, tvval2, tvval3;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.rahn, container, false);

		bCalc = (Button) view.findViewById(R.id.bCalc);
		bCalc.setOnClickListener(this);
		((Button) view.findViewById(R.id.but_narm)).setOnClickListener(this);
		((Button) view.findViewById(R.id.but_sayer)).setOnClickListener(this);
		((Button) view.findViewById(R.id.text_bot)).setOnClickListener(this);
		radioTejari = (RadioButton) view.findViewById(R.id.radioTejari);
		radioMaskooni = (RadioButton) view.findViewById(R.id.radioMaskooni);
		radioRahn = (RadioButton) view.findViewById(R.id.radioRahn);
		radioEjare = (RadioButton) view.findViewById(R.id.radioEjare);
		radioRahnEjare = (RadioButton) view.findViewById(R.id.radioRahnEjare);
		etRahn = (EditText) view.findViewById(R.id.etRahn);
		etEjare = (EditText) view.findViewById(R.id.etEjare);
		etAfzoode = (EditText) view.findViewById(R.id.etAfzoode);
		// Clicks on radioMaskooni and radioTejari only vibrate, because onClick has no case for
		// them; their checked state is read later, when bCalc is pressed.
		radioRahn.setOnClickListener(this);
		radioEjare.setOnClickListener(this);
		radioRahnEjare.setOnClickListener(this);
		radioMaskooni.setOnClickListener(this);
		radioTejari.setOnClickListener(this);
		yekan = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/yekan.ttf");
		nazaninb = Typeface.createFromAsset(getActivity().getAssets(),
				"fonts/nazanin.ttf");
		radioEjare.setTypeface(yekan);
		radioRahnEjare.setTypeface(yekan);
		radioRahn.setTypeface(yekan);
		radioMaskooni.setTypeface(yekan);
		radioTejari.setTypeface(yekan);
		etAfzoode.setTypeface(yekan);
		etEjare.setTypeface(yekan);
		etRahn.setTypeface(yekan);
		((TextView) view.findViewById(R.id.textView1)).setTypeface(yekan);
		((TextView) view.findViewById(R.id.textView2)).setTypeface(yekan);
		((TextView) view.findViewById(R.id.textView3)).setTypeface(yekan);
		((TextView) view.findViewById(R.id.tv1)).setTypeface(yekan);
		((TextView) view.findViewById(R.id.tv2)).setTypeface(yekan);
		((TextView) view.findViewById(R.id.tv3)).setTypeface(yekan);
		tvval1 = (TextView) view.findViewById(R.id.tv1val);
		tvval2 = (TextView) view.findViewById(R.id.tv2val);
		tvval3 = (TextView) view.findViewById(R.id.tv3val);
		tvval1.setTypeface(yekan);
		tvval2.setTypeface(yekan);
		tvval3.setTypeface(yekan);
		etRahn.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				try
				{
					// Detaching first keeps the setText below from calling this watcher again
					// recursively. The watcher is reattached on both the normal and the exception
					// path, so later edits are still formatted.
					etRahn.removeTextChangedListener(this);
					if (!etRahn.getText().toString().isEmpty())
					{
						// Example: typing 5 after "1,234" gives "1,2345", which becomes "12345"
						// before formatting. Text made only of commas strips to empty and is
						// replaced by "0".
						String v = etRahn.getText().toString()
								.replaceAll(",", "");
						etRahn.setText(v.isEmpty() ? "0" : Functions
								.myDecimalFormat(v));
						// setText replaces the whole text, so the cursor is put back at the end to
						// let typing continue appending.
						etRahn.setSelection(etRahn.getText().toString()
								.length());
					}

					etRahn.addTextChangedListener(this);
				} catch (Exception e)
				{
					e.printStackTrace();
					etRahn.addTextChangedListener(this);
				}
			}
		});
		etEjare.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{
			}

			@Override
			public void afterTextChanged(Editable arg0)
			{
				try
				{
					// This follows the same sequence as the etRahn watcher: detach, strip commas,
					// reformat, move the cursor and reattach.
					etEjare.removeTextChangedListener(this);
					if (!etEjare.getText().toString().isEmpty())
					{
						String v = etEjare.getText().toString()
								.replaceAll(",", "");
						etEjare.setText(v.isEmpty() ? "0" : Functions
								.myDecimalFormat(v));
						etEjare.setSelection(etEjare.getText().toString()
								.length());
					}

					etEjare.addTextChangedListener(this);
				} catch (Exception e)
				{
					e.printStackTrace();
					etEjare.addTextChangedListener(this);
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v)
	{
		((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE))
				.vibrate(50);
		switch (v.getId())
		{
		// In radioEjare mode, clearing etRahn makes it parse as 0 at calculation time, and
		// disabling it keeps it at 0.
		case R.id.radioEjare:
			etRahn.setText("");
			etRahn.setEnabled(false);
			etEjare.setEnabled(true);
			etEjare.requestFocus();
			break;
		case R.id.radioRahn:
			etEjare.setText("");
			etRahn.setEnabled(true);
			etEjare.setEnabled(false);
			etRahn.requestFocus();
			break;
		// Both fields stay enabled and neither is cleared, so amounts typed earlier are kept.
		case R.id.radioRahnEjare:
			etRahn.setEnabled(true);
			etEjare.setEnabled(true);
			etRahn.requestFocus();
			break;
		case R.id.text_bot:
			startActivity(new Intent(getActivity(), Rules_Bongah.class));
			break;
		case R.id.bCalc:
			int typeid;
			// Any state where radioMaskooni is not checked, including neither radio checked, is
			// treated as TYPE_TEJARI.
			if (radioMaskooni.isChecked())
				typeid = RahnClass.TYPE_MASKOONI;
			else
				typeid = RahnClass.TYPE_TEJARI;
			// An empty etAfzoode passes 9; otherwise the text is parsed with a leading "0", so
			// "12" reads as 12.
			int afz = etAfzoode.getText().toString().isEmpty() ? 9 : Integer
					.valueOf("0" + etAfzoode.getText().toString());
			// The leading "0" makes a cleared or empty field parse as 0, and the commas added by
			// the watchers are removed first. For example, "1,500,000" becomes "01500000", which
			// is 1500000.
			RahnClass r = new RahnClass(Long.valueOf("0"
					+ etRahn.getText().toString().replaceAll(",", "")), Long
					.valueOf("0"
							+ etEjare.getText().toString().replaceAll(",", "")),
					afz, typeid);
			// Each long result is turned into a string by appending "", passed through toRial, and
			// formatted with the same helper the watchers use.
			tvval1.setText(Functions.myDecimalFormat(toRial(r.getKomision()
					+ "")));
			tvval2.setText(Functions.myDecimalFormat(toRial(r.getAfzoodeh()
					+ "")));
			tvval3.setText(Functions
					.myDecimalFormat(toRial(r.getTotalPrice() + "")));
			break;
		case R.id.but_narm:
			Uri uri = Uri.parse("http://partner.example");
			startActivity(new Intent(Intent.ACTION_VIEW, uri));
			break;
		}
	}

	public String toRial(String toman)
	{

		return toman;
	}
}
