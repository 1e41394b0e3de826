/*
 * Robolectric tests of the davar fee screen, which uses its own fee table and its own footer
 * title. For 100,000,000, the shown fee of 4,000,000 is the sum of the first two breakdown rows,
 * 2,500,000 and 1,500,000, with the third row at 0. Typing a non-number first must not stop the
 * next amount from being formatted and priced. A breakdown opened without an amount reports 0
 * followed by the rial string in its footer.
 */
package afb.expco.davar;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import afb.expco.job.vakil.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DavarTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void arbitratorFeeUsesItsOwnTableAndBreakdown() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        ((TextView) a.findViewById(R.id.etFrom)).setText("100000000");
        assertEquals("4,000,000", text(a, R.id.tvTo));

        a.findViewById(R.id.tvTo).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The click must target this package's own breakdown activity, which is checked by class
        // name before the activity is built.
        assertEquals(ShowWageDetails.class.getName(), i.getComponent().getClassName());
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class, i).setup().get();
        assertEquals("2,500,000", text(d, R.id.tvWageDetailVal01));
        assertEquals("1,500,000", text(d, R.id.tvWageDetailVal02));
        assertEquals("0", text(d, R.id.tvWageDetailVal03));
        assertTrue(text(d, R.id.tv_footer).startsWith(d.getString(R.string.showDetailsTitle_davar)));
        assertTrue(text(d, R.id.tv_footer).contains("4,000,000"));
    }

    @Test
    public void aNonNumberDoesNotStopLaterRecalculation() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        TextView etFrom = (TextView) a.findViewById(R.id.etFrom);
        etFrom.setText(".");
        etFrom.setText("100000000");
        assertEquals("100,000,000", etFrom.getText().toString());
        assertEquals("4,000,000", text(a, R.id.tvTo));
    }

    @Test
    public void breakdownWithoutAPriceShowsZero() {
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class).setup().get();
        assertTrue(text(d, R.id.tv_footer).startsWith(d.getString(R.string.showDetailsTitle_davar) + " 0 " + d.getString(R.string.rial)));
    }
}
