/*
 * Robolectric tests for the stamp-charge screen Main. Text typed into etFrom recomputes the six
 * results listed in RESULTS, and changing the output type clears the input and the results. A
 * stray non-number must not stop later recalculation, and ShowWageDetails opened without a price
 * must show a zero footer.
 */
package afb.expco.tambr;

import android.app.Activity;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import afb.expco.job.vakil.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TambrTest {

    /**
     * Order matters: assertResults pairs these ids with its arguments by index.
     */
    private static final int[] RESULTS = {R.id.tvTo, R.id.tvToFirstStage, R.id.tvtoSeccondStage,
            R.id.tvtosandoogh, R.id.tvtokanoon, R.id.tvTokol};

    private static void assertResults(Activity a, String... want) {
        for (int k = 0; k < RESULTS.length; k++)
            assertEquals(want[k], ((TextView) a.findViewById(RESULTS[k])).getText().toString());
    }

    @Test
    public void stampChargeOnClaimAndOnBaseAmount() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        TextView etFrom = (TextView) a.findViewById(R.id.etFrom);
        // position 0: the base is the attorney fee of the claim amount
        etFrom.setText("200000000");
        // 500,000 splits 60/40 into the two stages (300,000 and 200,000). The next two results are
        // half and a quarter of it, 250,000 and 125,000, and the last is the sum of the three,
        // 875,000.
        assertResults(a, "500,000", "300,000", "200,000", "250,000", "125,000", "875,000");

        // another output type clears the input and every result
        ((Spinner) a.findViewById(R.id.sp_output)).setSelection(1);
        idleMainLooper();
        assertEquals("", etFrom.getText().toString());
        assertResults(a, "0", "0", "0", "0", "0", "0");
        etFrom.setText("12345678");
        // At position 1 the base is 5% of the input: 12,345,678 × 0.05 = 617,283.9, shown as
        // 617,284. Half of it is 308,642, a quarter is 154,321, and the three add up to 1,080,247.
        assertResults(a, "617,284", "370,370", "246,914", "308,642", "154,321", "1,080,247");
    }

    @Test
    public void aNonNumberDoesNotStopLaterRecalculation() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        TextView etFrom = (TextView) a.findViewById(R.id.etFrom);
        etFrom.setText(".");
        etFrom.setText("200000000");
        // After the rejected ".", the next value is still parsed and shown with grouping.
        assertEquals("200,000,000", etFrom.getText().toString());
        assertResults(a, "500,000", "300,000", "200,000", "250,000", "125,000", "875,000");
    }

    @Test
    public void breakdownWithoutAPriceShowsZero() {
        // Built with no intent, so no price extra reaches the screen.
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class).setup().get();
        assertTrue(((TextView) d.findViewById(R.id.tv_footer)).getText().toString()
                .startsWith(d.getString(R.string.showDetailsTitle) + " 0 " + d.getString(R.string.rial)));
    }
}
