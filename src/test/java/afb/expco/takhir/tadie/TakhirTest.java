/*
 * Robolectric tests for this package's Main screen, which scales a price by the ratio of two index
 * values looked up by year and month. Before each test, the bundled experts.db asset is copied to
 * the app's database path, the newest year is found in the rows TestServer serves, and the test
 * waits for Main's refresh to put that year at the top of the year spinner. The tests then check
 * the calculation, the zero-index toasts, and that a truncated update leaves both the database and
 * the lastUpdate preference untouched.
 */
package afb.expco.takhir.tadie;

import android.content.Context;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.DecimalFormat;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.TestServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TakhirTest {

    private Main main;
    /**
     * newestYear is the largest first field among the served rows, and newest is that row split on
     * ';'. Field k+1 holds the index for month position k: field 1 is Farvardin and field 12 is
     * the twelfth month.
     */
    private String newestYear;
    private String[] newest;

    /** The bundled index table (years up to 1396), copied as the splash screen copies it; then the screen opens. */
    @Before
    public void openWithBundledTable() throws Exception {
        for (String row : TestServer.get().data.takhirRows) {
            String[] f = row.split(";");
            // Years are compared as strings, which orders them correctly only while every year has
            // the same number of digits.
            if (newestYear == null || f[0].compareTo(newestYear) > 0) {
                newestYear = f[0];
                newest = f;
            }
        }
        Context c = RuntimeEnvironment.getApplication();
        File db = c.getDatabasePath("experts.db");
        // The databases folder may not exist yet. Files.copy without a replace option throws if
        // experts.db is already there.
        db.getParentFile().mkdirs();
        try (InputStream in = c.getAssets().open("experts.db")) {
            Files.copy(in, db.toPath());
        }
        main = Robolectric.buildActivity(Main.class).setup().get();
        final Spinner years = (Spinner) main.findViewById(R.id.sp_ydate2);
        // the refresh from takhir.xml puts the newest served year on top of the year spinners
        TestServer.waitFor(() -> years.getItemAtPosition(0).toString().equals(newestYear));
        // waitFor only sees the spinner change; idling the main looper then runs the UI work
        // posted alongside it.
        idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void refreshedYearsAndIndexesOfAThousandOrMore() {
        // oldest year owed, newest year paid, both in Farvardin: 1390 holds index 1000.0
        assertEquals("1390", text(R.id.sp_edit_ydate1));
        assertEquals(newestYear, text(R.id.sp_edit_ydate2));
        assertEquals("1,000.0", text(R.id.etMotalebe));
        ((TextView) main.findViewById(R.id.etPrice)).setText("1000000");
        main.findViewById(R.id.butCalcute).performClick();
        // The result is price × paid index / owed index, rounded. If the newest Farvardin index
        // were 1250.0, then 1,000,000 × 1250.0 / 1000.0 would show as 1,250,000.
        assertEquals(new DecimalFormat("#,###").format(Math.round(1000000 * Double.parseDouble(newest[1]) / 1000.0)), text(R.id.etPayPrice));

        // another month writes its index and clears the price and the result
        ((Spinner) main.findViewById(R.id.sp_mdate2)).setSelection(11);
        idleMainLooper();
        // The separators are stripped so the shown index parses as a float, and it must match the
        // served value exactly, with a delta of 0.
        assertEquals(Float.parseFloat(newest[12]), Float.parseFloat(text(R.id.etPardakht).replace(",", "")), 0);
        assertEquals("", text(R.id.etPrice));
        assertEquals("", text(R.id.etPayPrice));
    }

    @Test
    public void zeroIndexesAreRefused() {
        ((TextView) main.findViewById(R.id.etMotalebe)).setText("0");
        main.findViewById(R.id.butCalcute).performClick();
        assertEquals(main.getString(R.string.mError), ShadowToast.getTextOfLatestToast());
        ((TextView) main.findViewById(R.id.etMotalebe)).setText("112.5");
        ((TextView) main.findViewById(R.id.etPardakht)).setText("0");
        main.findViewById(R.id.butCalcute).performClick();
        assertEquals(main.getString(R.string.pError), ShadowToast.getTextOfLatestToast());
        // Either zero index gets its own toast (mError for the owed index, pError for the paid
        // one), and no result is written.
        assertEquals("", text(R.id.etPayPrice));
    }

    @Test
    public void anUpdateCutShortWritesNothing() {
        String ver = main.getSharedPreferences("lastupdate", 0).getString("lastUpdate", "0");
        // The XML breaks off inside the second record. doUpdate returns false and lastUpdate keeps
        // its value, and even the complete record 1500 is not stored: fetchYear reports the
        // missing year with sal -1.
        UpdateDB u = new UpdateDB(main, "<takhir><ver>99</ver><record>1500;1;1;1;1;1;1;1;1;1;1;1;1;1;1</record><record>1501;1;1;1;1;1;1;1;1;1;1;1;1;1;1</rec");
        assertFalse(u.doUpdate());
        assertEquals(ver, main.getSharedPreferences("lastupdate", 0).getString("lastUpdate", "0"));
        TTSqlHelper db = new TTSqlHelper(main).openDB();
        assertEquals(-1, db.fetchYear(1500).sal);
        db.closeDB();
    }
}
