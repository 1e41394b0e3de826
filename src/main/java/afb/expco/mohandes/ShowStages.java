/*
 * Shows the fee breakdown of one construction stage for a year, building type and floor area
 * passed in the starting intent. onCreate builds a Wage from those extras and fills the header
 * labels from string arrays. It then writes the five values of the chosen stage and that stage's
 * total payment, and keeps the array from getWachersPercents in a field. onClick later reads that
 * field to toast the percentage behind whichever of the five stage labels was tapped, so it
 * depends on onCreate having run first.
 */
package afb.expco.mohandes;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;

public class ShowStages extends Activity implements View.OnClickListener {
	private int currentStage;
	/**
	 * Whole numbers with thousands grouping, so 1234567.8 shows as 1,234,568; df2 keeps one
	 * decimal, so 12.34 becomes 12.3 in the percentage toasts.
	 */
	DecimalFormat df = new DecimalFormat("#,###");
	DecimalFormat df2 = new DecimalFormat("#,###.#");

	double[] percents;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stages_mohandes);
		Bundle b = getIntent().getExtras();
		Wage wage;
		// Without a meter extra the Wage is built with an area of 0; the header line below still
		// reads the extra, and Bundle.getDouble then yields 0.0.
		if (getIntent().hasExtra("meter"))
			wage = new Wage(b.getInt("year"), b.getInt("building"), b.getDouble("meter"));
		else
			wage = new Wage(b.getInt("year"), b.getInt("building"), 0);

		Resources res = getResources();
		String[] buildingTypes = res.getStringArray(R.array.building_types);
		String[] yearTypes = res.getStringArray(R.array.year_types);
		String[] stageTypes = res.getStringArray(R.array.stages);
		
		// The stage is a zero-based index into the stages array and into payStages below. Year is
		// offset so that 94 maps to the first entry of year_types (96 picks index 2), and building
		// is one-based.
		currentStage = b.getInt("stage");
		
		((TextView) findViewById(R.id.tv_stagesheader)).setText(yearTypes[b
				.getInt("year") - 94]);
		((TextView) findViewById(R.id.tvTableTitle3)).setText(stageTypes[currentStage]);
		((TextView) findViewById(R.id.tvTableTitle1)).setText(buildingTypes[b
				.getInt("building") - 1]);
		((TextView) findViewById(R.id.tvTableTitle2)).setText(" "
				+ getResources().getString(R.string.meterage) + " "
				+ b.getDouble("meter") + " "
				+ getResources().getString(R.string.squareMeter) + " ");

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");
		((TextView) findViewById(R.id.tv_title)).setTypeface(tf);

		// Both arrays are read at indexes 0 to 4, so each must hold at least five values.
		double[] currentPercents = wage.getStagePercents(currentStage);
		percents = wage.getWachersPercents();

		((TextView) findViewById(R.id.tvStage1Val)).setTypeface(tf);
		((TextView) findViewById(R.id.tvStage2Val)).setTypeface(tf);
		((TextView) findViewById(R.id.tvStage3Val)).setTypeface(tf);
		((TextView) findViewById(R.id.tvStage4Val)).setTypeface(tf);
		((TextView) findViewById(R.id.tvStage5Val)).setTypeface(tf);
		
		((TextView) findViewById(R.id.tvStage1Val)).setText(df
				.format(currentPercents[0]));
		((TextView) findViewById(R.id.tvStage2Val)).setText(df
				.format(currentPercents[1]));
		((TextView) findViewById(R.id.tvStage3Val)).setText(df
				.format(currentPercents[2]));
		((TextView) findViewById(R.id.tvStage4Val)).setText(df
				.format(currentPercents[3]));
		((TextView) findViewById(R.id.tvStage5Val)).setText(df
				.format(currentPercents[4]));
		
		

		((TextView) findViewById(R.id.tvStage1)).setOnClickListener(this);
		((TextView) findViewById(R.id.tvStage2)).setOnClickListener(this);
		((TextView) findViewById(R.id.tvStage3)).setOnClickListener(this);
		((TextView) findViewById(R.id.tvStage4)).setOnClickListener(this);
		((TextView) findViewById(R.id.tvStage5)).setOnClickListener(this);

		double[] payStages;

		payStages = wage.getPayStages();
		TextView prices = (TextView) findViewById(R.id.tv_designer_footer);
		// The footer shows only the chosen stage's payment; for example, stage 2 prints
		// payStages[2] followed by the rial label.
		prices.setText(getResources().getString(R.string.toalPrice) + " " + df.format(payStages[currentStage])+ " "
				+ getResources().getString(R.string.rial));
		prices.setTypeface(tf);

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	public void onClick(View v) {
		// The labels tvStage1 to tvStage5 map to indexes 0 to 4 of the stored percents array, not
		// of the stage values shown beside them.
		switch (v.getId()) {
		case R.id.tvStage1:
			Toast.makeText(ShowStages.this,
							df2.format(percents[0]) + " "
									+ getResources().getString(R.string.percent),
							Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvStage2:
			Toast.makeText(ShowStages.this,
					df2.format(percents[1]) + " "
							+ getResources().getString(R.string.percent),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvStage3:
			Toast.makeText(ShowStages.this,
					df2.format(percents[2]) + " "
							+ getResources().getString(R.string.percent),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvStage4:
			Toast.makeText(ShowStages.this,
					df2.format(percents[3]) + " "
							+ getResources().getString(R.string.percent),
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.tvStage5:
			Toast.makeText(ShowStages.this,
					df2.format(percents[4]) + " "
							+ getResources().getString(R.string.percent),
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
