/*
 * Robolectric tests for the engineering fee screen Main, driven through its views the way a user
 * would. Typing an area in etFrom refreshes tvTo, and the output-type spinner picks which share
 * tvTo shows. The details and stages buttons start ShowWageDetails and ShowStages, and those
 * screens are built from the very intents Main started, so they read the extras Main put in them.
 * The second test covers the help controls: a dialog for the building type, and Rules pages that
 * load bundled HTML assets into a WebView.
 */
package afb.expco.mohandes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.Spinner;
import android.widget.TextView;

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
public class MohandesTest {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pairs ids and want by index, so want needs at least ids.length entries; any extra entries
     * are ignored.
     */
    private static void assertRows(Activity a, int[] ids, String... want) {
        for (int k = 0; k < ids.length; k++) assertEquals(want[k], text(a, ids[k]));
    }

    @Test
    public void feePerAreaSplitByRoleAndStages() {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        // nothing typed: no result, and neither the split nor the stages open
        assertEquals("0", text(a, R.id.tvTo));
        a.findViewById(R.id.b_help_showdetails).performClick();
        assertEquals(a.getString(R.string.noPrice), ShadowToast.getTextOfLatestToast());
        // With no price, the details button shows only the noPrice toast and starts no activity.
        assertNull(shadowOf(a).getNextStartedActivity());

        // year 97 (starting position), building type 1, total
        ((TextView) a.findViewById(R.id.etFrom)).setText("100");
        // An area of 100 with the default spinners gives 35,158,900, the watcher total 19,307,900
        // plus the designer total 15,851,000 shown in the details.
        assertEquals("35,158,900", text(a, R.id.tvTo));
        ((Spinner) a.findViewById(R.id.sp_output_type)).setSelection(2);
        idleMainLooper();
        // Position 2 shows the designer share alone, 15,851,000.
        assertEquals("15,851,000", text(a, R.id.tvTo));
        ((Spinner) a.findViewById(R.id.sp_output_type)).setSelection(0);
        idleMainLooper();

        a.findViewById(R.id.b_help_showdetails).performClick();
        // Building the activity from Main's started intent hands it the same extras that Main
        // wrote.
        ShowWageDetails d = Robolectric.buildActivity(ShowWageDetails.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(a.getResources().getStringArray(R.array.year_types)[3], text(d, R.id.tv_title));
        // Each role splits its total 6/43/35/10/6 percent: 19,307,900 × 0.43 = 8,302,397, and the
        // five rows add up to the sixth.
        assertRows(d, new int[]{R.id.tvWatcherDetailVal01, R.id.tvWatcherDetailVal02, R.id.tvWatcherDetailVal03,
                        R.id.tvWatcherDetailVal04, R.id.tvWatcherDetailVal05, R.id.tvWatcherDetailVal06},
                "1,158,474", "8,302,397", "6,757,765", "1,930,790", "1,158,474", "19,307,900");
        assertRows(d, new int[]{R.id.tvdesignerDetailVal01, R.id.tvdesignerDetailVal02, R.id.tvdesignerDetailVal03,
                        R.id.tvdesignerDetailVal04, R.id.tvdesignerDetailVal05, R.id.tvdesignerDetailVal06},
                "951,060", "6,815,930", "5,547,850", "1,585,100", "951,060", "15,851,000");
        assertEquals(a.getString(R.string.toalPrice) + " 35,158,900 " + a.getString(R.string.rial), text(d, R.id.tv_designer_footer));

        a.findViewById(R.id.b_showstages).performClick();
        ShowStages s = Robolectric.buildActivity(ShowStages.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The stages use the same 6/43/35/10/6 split, of 9,653,950, which is half the watcher
        // total 19,307,900.
        assertRows(s, new int[]{R.id.tvStage1Val, R.id.tvStage2Val, R.id.tvStage3Val, R.id.tvStage4Val, R.id.tvStage5Val},
                "579,237", "4,151,198", "3,378,882", "965,395", "579,237");
        assertEquals(a.getString(R.string.toalPrice) + " 9,653,950 " + a.getString(R.string.rial), text(s, R.id.tv_designer_footer));
    }

    @Test
    public void rulePagesAndBuildingCategoryHelp() throws Exception {
        Main a = Robolectric.buildActivity(Main.class).setup().get();
        ((Spinner) a.findViewById(R.id.sp_bulilding_type)).setSelection(2);
        idleMainLooper();
        a.findViewById(R.id.b_help_build_type).performClick();
        Dialog dlg = ShadowDialog.getLatestDialog();
        // For building-type position 2 the title is entry 1 of building_cat_types, while the body
        // uses the same index 2 of building_payments_97.
        assertEquals(a.getResources().getStringArray(R.array.building_cat_types)[1],
                ((TextView) dlg.findViewById(R.id.tv_band_title)).getText().toString());
        assertEquals(a.getResources().getStringArray(R.array.building_payments_97)[2],
                ((TextView) dlg.findViewById(R.id.tv_band_body)).getText().toString());

        int[] buttons = {R.id.b_help_year_type, R.id.b_help_output_type, R.id.b_help_stages, R.id.tvLinkToRules};
        // The pages line up with buttons by index, and both the year-type help and the rules link
        // load tarefe96v97.
        String[] pages = {"tarefe96v97", "percent96v97", "stages96v97", "tarefe96v97"};
        for (int k = 0; k < buttons.length; k++) {
            a.findViewById(buttons[k]).performClick();
            Intent i = shadowOf(a).getNextStartedActivity();
            Rules r = Robolectric.buildActivity(Rules.class, i).setup().get();
            WebView wv = (WebView) r.findViewById(R.id.webView1);
            assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("android_asset/mohandes/" + pages[k] + ".htm"));
            // open throws if the asset is missing, and the test declares Exception, so a page the
            // WebView points at but the APK lacks fails the test.
            r.getAssets().open("mohandes/" + pages[k] + ".htm").close();
        }
    }
}
