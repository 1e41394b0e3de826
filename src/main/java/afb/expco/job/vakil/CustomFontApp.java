/*
 * An Application subclass that, as the process starts, calls FontsOverride.overrideFont for the
 * DEFAULT, MONOSPACE, SERIF and SANS_SERIF typeface names, each paired with a font asset path.
 */
package afb.expco.job.vakil;

import android.app.Application;

public class CustomFontApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FontsOverride.overrideFont(this, "DEFAULT", "fonts/nazanin.ttf");

        FontsOverride.overrideFont(this, "MONOSPACE", "fonts/yekan.ttf");
        FontsOverride.overrideFont(this, "SERIF", "fonts/nazanin.ttf");
        FontsOverride.overrideFont(this, "SANS_SERIF", "fonts/iransanse.ttf");
    }
}
