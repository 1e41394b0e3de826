/*
 * Robolectric tests for the attorney fee screen Main and its ShowWageDetails breakdown. The fee is
 * computed on bCalc, and clicking tvTo starts the breakdown with the fee's parts. One test runs
 * under the app's "fa" locale, restoring the default afterwards, and checks that an empty amount
 * only shows a toast. Others check input grouping, the surcharged fee and its 60/40 stage split,
 * the band help dialog, and the zero footer without a price.
 */
package afb.expco.vakil;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import afb.expco.job.vakil.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class VakilTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void emptyAmountInTheAppsLocaleGivesTheToastAndOpensNothing() {
        Locale saved = Locale.getDefault();
        // The finally block restores the previous default so later tests don't run under "fa".
        Locale.setDefault(new Locale("fa")); // as SplashActivity and TabbedActivity set it
        try {
            Main a = Robolectric.buildActivity(Main.class).setup().get();
            a.findViewById(R.id.bCalc).performClick();
            a.findViewById(R.id.tvTo).performClick();
            assertEquals(a.getString(R.string.noPrice_vakil), ShadowToast.getTextOfLatestToast());
            // Neither the calc button nor the result view starts the breakdown when no amount was
            // entered.
            assertNull(shadowOf(a).getNextStartedActivity());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void feeWithSurchargesAndItsBreakdown() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        ((TextView) a.findViewById(R.id.etFrom)).setText("6000000000");
        // The amount is regrouped as it is typed.
        assertEquals("6,000,000,000", text(a, R.id.etFrom));
        ((Spinner) a.findViewById(R.id.sp_location)).setSelection(1);
        ((Spinner) a.findViewById(R.id.sp_edu)).setSelection(2);
        idleMainLooper();
        assertEquals(a.getResources().getStringArray(R.array.calc_vakil_edus)[2], text(a, R.id.tv_edu));
        a.findViewById(R.id.bCalc).performClick();
        // With these location and education choices the fee is the breakdown's 182,000,000 plus
        // 15%. The stages split it 60/40: 125,580,000 and 83,720,000.
        assertEquals("209,300,000", text(a, R.id.tvTo));
        assertEquals("125,580,000", text(a, R.id.tvToFirstStage));
        assertEquals("83,720,000", text(a, R.id.tvtoSeccondStage));

        a.findViewById(R.id.tvTo).performClick();
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(ShowWageDetails.class.getName(), i.getComponent().getClassName());
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class, i).setup().get();
        assertEquals("6,000,000", text(d, R.id.tvWageDetailVal01));
        assertEquals("36,000,000", text(d, R.id.tvWageDetailVal02));
        assertEquals("120,000,000", text(d, R.id.tvWageDetailVal03));
        assertEquals("20,000,000", text(d, R.id.tvWageDetailVal04));
        assertEquals("0", text(d, R.id.tvWageDetailVal05));
        // The five rows add up to this footer: 6,000,000 + 36,000,000 + 120,000,000 + 20,000,000 +
        // 0.
        assertTrue(text(d, R.id.tv_footer).endsWith("182,000,000 " + d.getString(R.string.rial)));

        // Clicking a row's label, not its value, opens the dialog that explains that band.
        d.findViewById(R.id.tvWageDetail04).performClick();
        Dialog band = ShadowDialog.getLatestDialog();
        assertEquals(d.getString(R.string.band04), ((TextView) band.findViewById(R.id.tv_band_title)).getText().toString());
        assertEquals(d.getString(R.string.band04desc_vakil), ((TextView) band.findViewById(R.id.tv_band_body)).getText().toString());
    }

    @Test
    public void aNonNumberDoesNotStopLaterFormatting() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        TextView etFrom = (TextView) a.findViewById(R.id.etFrom);
        etFrom.setText(".");
        etFrom.setText("6000000000");
        // After the rejected ".", grouping still applies to the next value typed.
        assertEquals("6,000,000,000", etFrom.getText().toString());
    }

    @Test
    public void breakdownWithoutAPriceShowsZero() {
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class).setup().get();
        assertTrue(text(d, R.id.tv_footer).startsWith(d.getString(R.string.showDetailsTitle) + " 0 " + d.getString(R.string.rial)));
    }
}
