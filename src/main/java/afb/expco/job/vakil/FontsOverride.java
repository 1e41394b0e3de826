/*
 * Replaces a static Typeface field, named by defaultFontname, with a font loaded from the app's
 * assets, using reflection so later reads of that field get the custom font. Any failure is only
 * logged, and the field keeps its value.
 */
package afb.expco.job.vakil;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import com.afollestad.materialdialogs.util.TypefaceHelper;

import java.lang.reflect.Field;

public class FontsOverride {
    public  static void overrideFont (Context context,String defaultFontname,String customFontname)
    {

        try
        {
        Typeface customfontface=Typeface.createFromAsset(context.getAssets(),customFontname);
        Field defaultfield= Typeface.class.getDeclaredField(defaultFontname);
            defaultfield.setAccessible(true);
            defaultfield.set(null,customfontface);

        }catch (Exception ex)
        {
            Log.e(TypefaceHelper.class.getSimpleName(),"Can not set custom font " +customFontname+" instead of " +defaultFontname);
        }
            
    }
}
