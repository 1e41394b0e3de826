/*
 * Shows a detailed fee breakdown for a year, building type and floor area taken from the starting
 * intent, with the integer "output" extra choosing which sections appear. onCreate builds one Wage
 * and sets the shared header labels. It then fills or hides a watcher section and a designer
 * section and, for one output value, writes the combined total in the footer. Each section shows
 * five formatted amounts from a Wage array plus a sixth line taken as text from the matching Wage
 * string method.
 */
package afb.expco.mohandes;

import afb.expco.job.vakil.R;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class ShowWageDetails extends Activity implements View.OnClickListener {

	/**
	 * Amounts are rounded to whole numbers with thousands grouping, so 2500000.4 prints as
	 * 2,500,000.
	 */
	DecimalFormat df = new DecimalFormat("#,###");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wagedetails_mohandes);
		Bundle b = getIntent().getExtras();
		Wage wage;
		// A missing meter extra gives a Wage with area 0, and the meterage line then shows 0.0,
		// the default from Bundle.getDouble.
		if (getIntent().hasExtra("meter"))
			wage = new Wage(b.getInt("year"), b.getInt("building"),
					b.getDouble("meter"));
		else
			wage = new Wage(b.getInt("year"), b.getInt("building"), 0);

		Resources res = getResources();
		String[] buildingTypes = res.getStringArray(R.array.building_types);
		// Year 94 maps to index 0 of year_types and building 1 to index 0 of building_types;
		// values outside the arrays' ranges throw ArrayIndexOutOfBoundsException.
		String[] yearTypes = res.getStringArray(R.array.year_types);
		((TextView) findViewById(R.id.tv_title)).setText(yearTypes[b
				.getInt("year") - 94]);
		((TextView) findViewById(R.id.tvTableTitle1)).setText(buildingTypes[b
				.getInt("building") - 1]);
		((TextView) findViewById(R.id.tvTableTitle2)).setText(" "
				+ getResources().getString(R.string.meterage) + " "
				+ b.getDouble("meter") + " "
				+ getResources().getString(R.string.squareMeter) + " ");

		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/nazanin.ttf");

		// The output value picks the sections: 1 shows watcher, designer and the total; 2, or 0
		// and below, shows only the watcher part; 3 shows only the designer part; 4 and above
		// hides both.
		if (b.getInt("output") < 3) {
			TextView tvWatcherDetailVal01 = ((TextView) findViewById(R.id.tvWatcherDetailVal01));
			TextView tvWatcherDetailVal02 = ((TextView) findViewById(R.id.tvWatcherDetailVal02));
			TextView tvWatcherDetailVal03 = ((TextView) findViewById(R.id.tvWatcherDetailVal03));
			TextView tvWatcherDetailVal04 = ((TextView) findViewById(R.id.tvWatcherDetailVal04));
			TextView tvWatcherDetailVal05 = ((TextView) findViewById(R.id.tvWatcherDetailVal05));
			TextView tvWatcherDetailVal06 = ((TextView) findViewById(R.id.tvWatcherDetailVal06));

			((TextView) findViewById(R.id.tv_title)).setTypeface(tf);
			tvWatcherDetailVal01.setTypeface(tf);
			tvWatcherDetailVal02.setTypeface(tf);
			tvWatcherDetailVal03.setTypeface(tf);
			tvWatcherDetailVal04.setTypeface(tf);
			tvWatcherDetailVal05.setTypeface(tf);
			tvWatcherDetailVal06.setTypeface(tf);

			// Only indexes 0 to 4 are read, so the array needs at least five amounts.
			double[] watcherPrices = wage.getWatchersRightDetails();

			tvWatcherDetailVal01.setText(df.format(watcherPrices[0]));
			tvWatcherDetailVal02.setText(df.format(watcherPrices[1]));
			tvWatcherDetailVal03.setText(df.format(watcherPrices[2]));
			tvWatcherDetailVal04.setText(df.format(watcherPrices[3]));
			tvWatcherDetailVal05.setText(df.format(watcherPrices[4]));
			tvWatcherDetailVal06.setText(wage.getWatherRightToString());

		} else {

			((LinearLayout) findViewById(R.id.ll_watcher))
					.setVisibility(View.GONE);

		}

		if (b.getInt("output") == 1 || b.getInt("output") == 3) {
			TextView tvdesignerDetailVal01 = ((TextView) findViewById(R.id.tvdesignerDetailVal01));
			TextView tvdesignerDetailVal02 = ((TextView) findViewById(R.id.tvdesignerDetailVal02));
			TextView tvdesignerDetailVal03 = ((TextView) findViewById(R.id.tvdesignerDetailVal03));
			TextView tvdesignerDetailVal04 = ((TextView) findViewById(R.id.tvdesignerDetailVal04));
			TextView tvdesignerDetailVal05 = ((TextView) findViewById(R.id.tvdesignerDetailVal05));
			TextView tvdesignerDetailVal06 = ((TextView) findViewById(R.id.tvdesignerDetailVal06));

			((TextView) findViewById(R.id.tv_title)).setTypeface(tf);
			tvdesignerDetailVal01.setTypeface(tf);
			tvdesignerDetailVal02.setTypeface(tf);
			tvdesignerDetailVal03.setTypeface(tf);
			tvdesignerDetailVal04.setTypeface(tf);
			tvdesignerDetailVal05.setTypeface(tf);
			tvdesignerDetailVal06.setTypeface(tf);

			// Same five-amount layout as the watcher part, read from the designer array; its title
			// typeface is set again here for the case where the watcher branch was skipped.
			double[] DesignerPrices = wage.getDesignersRightDetails();

			tvdesignerDetailVal01.setText(df.format(DesignerPrices[0]));
			tvdesignerDetailVal02.setText(df.format(DesignerPrices[1]));
			tvdesignerDetailVal03.setText(df.format(DesignerPrices[2]));
			tvdesignerDetailVal04.setText(df.format(DesignerPrices[3]));
			tvdesignerDetailVal05.setText(df.format(DesignerPrices[4]));
			tvdesignerDetailVal06.setText(wage.getDesignerRightToString());
		} else {

			((LinearLayout) findViewById(R.id.ll_designer))
					.setVisibility(View.GONE);

		}

		// For any output other than 1 the footer keeps whatever text the layout gives it.
		if (b.getInt("output") == 1) {

			TextView prices = (TextView) findViewById(R.id.tv_designer_footer);
			prices.setText(getResources().getString(R.string.toalPrice) + " "
					+ wage.getTotalRightsToString() + " "
					+ getResources().getString(R.string.rial));
			prices.setTypeface(tf);

		}

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0, 0);
	}

	public void onClick(View v) {
	}
}
