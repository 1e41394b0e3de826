/*
 * Purchase commission screen: the user enters either meter and meterPrice or a total price,
 * choosing the mode with two radio buttons, and Calc passes the total and afzoode to BuyClass and
 * shows its three results. Text watchers reformat each numeric field as the user types. In meter
 * mode they also blank the total, so a figure from the last calculation does not stay on screen
 * once its inputs change.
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

public class BuyFragment extends Fragment implements View.OnClickListener {

    TextView tv1,tv2,tv3,tvval1,tvval2,tvval3 ;
    Button bCalc;
    EditText etMeter , etMeterPrice,etAfzoode , etTotalBuyPrice ;
    RadioButton radioMeter , radioKol;

    Typeface nazaninb, yekan;
    public BuyFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.buy, container, false);
        bCalc = (Button) rootView.findViewById(R.id.bCalc);
        bCalc.setOnClickListener(this);
        ((Button) rootView.findViewById(R.id.text_bot)).setOnClickListener(this);


        radioMeter = (RadioButton) rootView.findViewById(R.id.radioMeter);
        radioKol = (RadioButton) rootView.findViewById(R.id.radioKol);
        etMeter = (EditText) rootView.findViewById(R.id.etMeter);
        etMeterPrice = (EditText) rootView.findViewById(R.id.etMeterPrice);
        etAfzoode = (EditText) rootView.findViewById(R.id.etAfzoode);
        etTotalBuyPrice = (EditText) rootView.findViewById(R.id.etTotalBuyPrice);
        // The total field starts disabled, as in meter mode, and becomes editable only after
        // radioKol is clicked.
        etTotalBuyPrice.setEnabled(false);
        radioMeter.setOnClickListener(this);
        radioKol.setOnClickListener(this);

        yekan = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/yekan.ttf");
        nazaninb = Typeface.createFromAsset(getActivity().getAssets(),  "fonts/nazanin.ttf");

        radioKol.setTypeface(yekan);
        radioMeter.setTypeface(yekan);
        etAfzoode.setTypeface(yekan);
        etMeter.setTypeface(yekan);
        etMeterPrice.setTypeface(yekan);
        etTotalBuyPrice.setTypeface(yekan);

        ((TextView) rootView.findViewById(R.id.textView1)).setTypeface(yekan);
        ((TextView) rootView.findViewById(R.id.textView2)).setTypeface(yekan);
        ((TextView) rootView.findViewById(R.id.textView3)).setTypeface(yekan);
        ((TextView) rootView.findViewById(R.id.textView4)).setTypeface(yekan);

        ((TextView) rootView.findViewById(R.id.tv1)).setTypeface(yekan);
        ((TextView) rootView.findViewById(R.id.tv2)).setTypeface(yekan);
        ((TextView) rootView.findViewById(R.id.tv3)).setTypeface(yekan);


        // These receive the commission, the add-on and their sum from the Calc branch of onClick.
        tvval1 = (TextView) rootView.findViewById(R.id.tv1val);
        tvval2 = (TextView) rootView.findViewById(R.id.tv2val);
        tvval3 = (TextView) rootView.findViewById(R.id.tv3val);

        tvval1.setTypeface(yekan);
        tvval2.setTypeface(yekan);
        tvval3.setTypeface(yekan);
        etMeter.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // The listener is detached while the text is rewritten, because setText would
                    // otherwise fire afterTextChanged again and recurse. It is reattached on the
                    // normal path and on the exception path.
                    etMeter.removeTextChangedListener(this);
                    if(!etMeter.getText().toString().isEmpty()) {
                        // Commas are stripped before formatting so a value that is already
                        // formatted is not formatted twice; a field holding only commas becomes
                        // "0".
                        String temp = etMeter.getText().toString().replaceAll(",", "");
                        etMeter.setText(temp.isEmpty() ? "0" : Functions.myDecimalFormat(temp));
                        // Rewriting the text moves the cursor, so it is put back at the end for
                        // further typing.
                        etMeter.setSelection(etMeter.getText().toString().length());
                    }
                    // A disabled total field means meter mode, where the total is derived, so
                    // editing meter makes the shown total stale and it is cleared until Calc runs
                    // again.
                    if(!etTotalBuyPrice.isEnabled())
                        etTotalBuyPrice.setText("");
                    etMeter.addTextChangedListener(this);
                }catch(Exception e){
                    e.printStackTrace();
                    etMeter.addTextChangedListener(this);
                }

            }
        });
        etMeterPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // This is the same reformatting as the meter field, including clearing a
                    // derived total.
                    etMeterPrice.removeTextChangedListener(this);
                    if(!etMeterPrice.getText().toString().isEmpty()) {
                        String temp = etMeterPrice.getText().toString().replaceAll(",", "");
                        etMeterPrice.setText(temp.isEmpty() ? "0" : Functions.myDecimalFormat(temp));
                        etMeterPrice.setSelection(etMeterPrice.getText().toString().length());
                    }
                    if(!etTotalBuyPrice.isEnabled())
                        etTotalBuyPrice.setText("");
                    etMeterPrice.addTextChangedListener(this);
                }catch(Exception e){
                    e.printStackTrace();
                    etMeterPrice.addTextChangedListener(this);
                }

            }
        });
        etTotalBuyPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                try{
                    // This watcher never clears another field. It also fires when the Calc branch
                    // writes the computed total, and then reformats that value.
                    etTotalBuyPrice.removeTextChangedListener(this);
                    if(!etTotalBuyPrice.getText().toString().isEmpty()) {
                        String temp = etTotalBuyPrice.getText().toString().replaceAll(",", "");
                        etTotalBuyPrice.setText(temp.isEmpty() ? "0" : Functions.myDecimalFormat(temp));
                        etTotalBuyPrice.setSelection(etTotalBuyPrice.getText().toString().length());
                    }

                    etTotalBuyPrice.addTextChangedListener(this);
                }catch(Exception e){
                    e.printStackTrace();
                    etTotalBuyPrice.addTextChangedListener(this);
                }

            }
        });

        return rootView;
    }


    @Override
    public void onClick(View view) {
        // Every click gives a 50 ms vibration before it is handled.
        Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(50);
        switch (view.getId()) {
            case R.id.text_bot:
                startActivity(new Intent(getActivity(), Rules_Bongah.class));
                break;

            case R.id.bCalc:
                // afzoode defaults to 9 when its field is empty.
                int afzoode=9 ;
                long meter,meterPrice,total;
                if(!etAfzoode.getText().toString().isEmpty()) {
                    // Prefixing "0" lets an empty field parse as 0 and leaves a digit string's
                    // value unchanged ("12" becomes "012", still 12); any other character makes
                    // valueOf throw.
                    String tempA = "0"+etAfzoode.getText().toString();
                    afzoode = Integer.valueOf(tempA);
                }
                String tempm = "0"+etMeter.getText().toString().replaceAll(",", "");
                meter = Long.valueOf(tempm);
                tempm = "0"+etMeterPrice.getText().toString().replaceAll(",", "");
                meterPrice = Long.valueOf(tempm);
                // In total mode the typed total is used as is and meter fields are ignored.
                // Otherwise the total is meter × meterPrice, e.g. 100 × 5,000,000 = 500,000,000,
                // and it is written into the disabled total field.
                if(radioKol.isChecked())
                {
                    tempm = "0"+etTotalBuyPrice.getText().toString().replaceAll(",","");
                    total = Long.valueOf(tempm);
                }
                else
                {
                    total = meter * meterPrice;
                    etTotalBuyPrice.setText(Functions.myDecimalFormat(""+total));
                }
                // Only the total and afzoode reach BuyClass; with the two-argument constructor,
                // meter and meterPrice stay 0.
                BuyClass bc = new BuyClass(total,afzoode);
                // toRial returns its argument unchanged, so each shown value is BuyClass's result
                // passed through Functions.myDecimalFormat.
                tvval1.setText(Functions.myDecimalFormat(toRial(""+bc.getKomision())));
                tvval2.setText(Functions.myDecimalFormat(toRial(""+bc.getAfzoodeh())));
                tvval3.setText(Functions.myDecimalFormat(toRial(""+bc.getTotalPrice())));
                break;

            case R.id.but_narm:
                Uri uri = Uri.parse("http://calculator.example"); // missing 'http://' will cause crashed

                Intent intent2 = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent2);
                break;


            case R.id.radioMeter:
                // Meter mode makes the total a derived, read-only field and empties it so no old
                // value lingers.
                etTotalBuyPrice.setEnabled(false);
                etTotalBuyPrice.setText("");

                etMeter.setEnabled(true);
                etMeterPrice.setEnabled(true);
                etMeter.requestFocus();
                break;

            case R.id.radioKol:
                // The total field is enabled before the meter fields are emptied. Their watchers
                // then see it enabled and leave it alone, and since the fields are empty they skip
                // formatting.
                etTotalBuyPrice.setEnabled(true);
                etMeterPrice.setEnabled(false);
                etMeter.setEnabled(false);
                etMeterPrice.setText("");
                etMeter.setText("");
                etTotalBuyPrice.requestFocus();
                break;


            default:
                break;
        }
    }

    /**
     * Returns the string as given; the Calc branch sends every result through it before
     * formatting.
     */
    public String toRial(String str){
        return str;
    }
}
