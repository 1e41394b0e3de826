/*
 * Robolectric tests of the ejare fee screen, where position 1 of the sp_output spinner adds a
 * share to the plain fee and swaps the hint text. For 50,000,000, the base fee of 4,700,000 is the
 * sum of the breakdown rows 1,500,000, 2,800,000 and 400,000. Choosing position 1 adds 1,175,000,
 * a quarter of the base, for a total of 5,875,000. The breakdown lists all six values in that
 * order.
 */
package afb.expco.ejare;

import android.app.Activity;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import afb.expco.job.vakil.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class EjareTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void feeWithAndWithoutShareAndBreakdown() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        ((TextView) a.findViewById(R.id.etFrom)).setText("50000000");
        assertEquals("4,700,000", text(a, R.id.tvTo));
        ((Spinner) a.findViewById(R.id.sp_output)).setSelection(1);
        // Runs the queued main-thread work, so the spinner's new selection has been reported and
        // the fee recomputed before tvTo is read.
        idleMainLooper();
        assertEquals("5,875,000", text(a, R.id.tvTo));
        assertEquals(a.getString(R.string.hintInputPrice2_ejare), text(a, R.id.tvHint));

        a.findViewById(R.id.tvTo).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class, i).setup().get();
        String[] rows = {"1,500,000", "2,800,000", "400,000", "4,700,000", "1,175,000", "5,875,000"};
        int[] ids = {R.id.tvWageDetailVal01, R.id.tvWageDetailVal02, R.id.tvWageDetailVal03,
                R.id.tvWageDetailVal04, R.id.tvWageDetailVal05, R.id.tvWageDetailVal06};
        for (int k = 0; k < ids.length; k++) assertEquals(rows[k], text(d, ids[k]));
    }

    @Test
    public void aNonNumberDoesNotStopLaterRecalculation() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        TextView etFrom = (TextView) a.findViewById(R.id.etFrom);
        etFrom.setText(".");
        etFrom.setText("50000000");
        assertEquals("50,000,000", etFrom.getText().toString());
        assertEquals("4,700,000", text(a, R.id.tvTo));
    }
}
