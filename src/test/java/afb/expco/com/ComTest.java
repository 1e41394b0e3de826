/*
 * Robolectric tests of a fee screen in which text typed into etFrom is recalculated at once into
 * tvTo. Tapping tvTo passes the amount as a double extra named price to a breakdown screen of ten
 * rows. For 2,000,000,000, the rows 1,500,000, 500,000, 400,000, 2,250,000 and 1,250,000 add up to
 * the 5,900,000 shown, and the other five rows stay at 0. A zero amount shows 0 and a toast
 * instead of opening the breakdown. A breakdown opened with no amount shows 0 in its footer.
 */
package afb.expco.com;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import afb.expco.job.vakil.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ComTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void tieredFeeAndItsBreakdown() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        // typing recalculates at once
        ((TextView) a.findViewById(R.id.etFrom)).setText("2000000000");
        assertEquals("5,900,000", text(a, R.id.tvTo));

        a.findViewById(R.id.tvTo).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        // The amount crosses as a double, so 2e9 is compared with a tolerance of zero.
        assertEquals(2e9, i.getDoubleExtra("price", 0), 0);
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class, i).setup().get();
        String[] rows = {"1,500,000", "500,000", "400,000", "2,250,000", "1,250,000", "0", "0", "0", "0", "0"};
        int[] ids = {R.id.tvWageDetailVal01, R.id.tvWageDetailVal02, R.id.tvWageDetailVal03, R.id.tvWageDetailVal04,
                R.id.tvWageDetailVal05, R.id.tvWageDetailVal06, R.id.tvWageDetailVal07, R.id.tvWageDetailVal08,
                R.id.tvWageDetailVal09, R.id.tvWageDetailVal10};
        for (int k = 0; k < ids.length; k++) assertEquals(rows[k], text(d, ids[k]));

        // lv_lastprice opens a web address with a view intent rather than another screen of the
        // app.
        a.findViewById(R.id.lv_lastprice).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://company.example"), web.getData());
    }

    @Test
    public void zeroAmountGivesNoResult() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        ((TextView) a.findViewById(R.id.etFrom)).setText("0");
        assertEquals("0", text(a, R.id.tvTo));
        a.findViewById(R.id.tvTo).performClick();
        assertEquals(a.getString(R.string.noPrice), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aNonNumberDoesNotStopLaterRecalculation() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        TextView etFrom = (TextView) a.findViewById(R.id.etFrom);
        // A lone dot is not a number; what matters is that the next input is still handled, and it
        // must come back regrouped with thousands separators.
        etFrom.setText(".");
        etFrom.setText("2000000000");
        assertEquals("2,000,000,000", etFrom.getText().toString());
        assertEquals("5,900,000", text(a, R.id.tvTo));
    }

    @Test
    public void breakdownWithoutAPriceShowsZero() {
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class).setup().get();
        assertTrue(text(d, R.id.tv_footer).startsWith(d.getString(R.string.showDetailsTitle) + " 0 " + d.getString(R.string.rial)));
    }
}
