/*
 * Robolectric tests that start the main activity and drive its rent and purchase fragments by
 * typing amounts and tapping calculate. They then compare the three result fields tv1val, tv2val
 * and tv3val. In every case shown, the third value is the sum of the first two, and the second is
 * 9 percent of the first with any fraction dropped: for example, 1,250,000 plus 112,500 gives
 * 1,362,500. The purchase test also follows the rules link into its own activity and checks which
 * asset page its web view loaded.
 */
package afb.expco.bongah;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import afb.expco.job.vakil.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BongahTest {

    private MainActivity main;

    @Before
    public void open() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Looks for a fragment of the given type among those the activity's fragment manager holds and
     * returns its view. The test fails with an AssertionError when no such fragment is present.
     */
    private View tab(Class<?> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        throw new AssertionError(type + " not shown");
    }

    private static void type(View v, int id, String s) {
        ((TextView) v.findViewById(id)).setText(s);
    }

    private static void assertResults(View v, String komision, String afzoodeh, String total) {
        assertEquals(komision, ((TextView) v.findViewById(R.id.tv1val)).getText().toString());
        assertEquals(afzoodeh, ((TextView) v.findViewById(R.id.tv2val)).getText().toString());
        assertEquals(total, ((TextView) v.findViewById(R.id.tv3val)).getText().toString());
    }

    @Test
    public void rentAndDepositCommission() {
        View v = tab(RahnFragment.class);
        // residential, deposit and rent, percent left empty (9)
        type(v, R.id.etRahn, "100000000");
        type(v, R.id.etEjare, "2000000");
        v.findViewById(R.id.bCalc).performClick();
        assertResults(v, "1,250,000", "112,500", "1,362,500");

        // commercial, rent only: the deposit is cleared and locked
        v.findViewById(R.id.radioTejari).performClick();
        // After choosing commercial and rent only, the deposit field must be empty and disabled,
        // so only the rent of 5,000,000 is typed.
        v.findViewById(R.id.radioEjare).performClick();
        assertEquals("", ((TextView) v.findViewById(R.id.etRahn)).getText().toString());
        assertFalse(v.findViewById(R.id.etRahn).isEnabled());
        type(v, R.id.etEjare, "5000000");
        v.findViewById(R.id.bCalc).performClick();
        // 149,999 is 9 percent of 1,666,666, which is 149,999.94 with the fraction dropped, and
        // the total 1,816,665 is the sum of the two.
        assertResults(v, "1,666,666", "149,999", "1,816,665");
    }

    @Test
    public void purchaseCommissionAndRulesPage() throws Exception {
        View v = tab(BuyFragment.class);
        type(v, R.id.etMeter, "100");
        type(v, R.id.etMeterPrice, "4000000");
        type(v, R.id.etAfzoode, "9");
        v.findViewById(R.id.bCalc).performClick();
        // 100 times 4,000,000 gives the total price of 400,000,000, shown with thousands
        // separators.
        assertEquals("400,000,000", ((TextView) v.findViewById(R.id.etTotalBuyPrice)).getText().toString());
        assertResults(v, "2,250,000", "202,500", "2,452,500");

        v.findViewById(R.id.text_bot).performClick();
        // The rules screen is built from the intent the activity tried to start, because
        // Robolectric records that intent rather than launching it.
        Intent i = shadowOf(main).getNextStartedActivity();
        Rules_Bongah r = Robolectric.buildActivity(Rules_Bongah.class, i).setup().get();
        assertEquals("file:///android_asset/price_bongah.htm", shadowOf((WebView) r.findViewById(R.id.wv_rule)).getLastLoadedUrl());
        // Opening the asset throws if price_bongah.htm is not bundled, which adds a check beyond
        // the web view's URL.
        r.getAssets().open("price_bongah.htm").close();
    }
}
