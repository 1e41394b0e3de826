/*
 * Static helpers used across the app: province lookups against a string-array resource, a map box
 * around a point, stream copying and HTTP image download, circular bitmap cropping with a ring,
 * loading dialogs and views, number formatting and a greyscale filter. A group of getters reads
 * session data from the "loginData" preferences file, which setUpdateFieldsNeeded also writes, so
 * these methods share one key space; province data comes from a separate "generalData" file and
 * guide flags from "guide". downloadImage builds on getHttpConnection, and
 * getForgetConfirmationNumber builds on getOwnLastErrorCode. No method keeps mutable state between
 * calls.
 */
package afb.expco.job.vakil.classes;

import afb.expco.job.vakil.LoadingDialog;
import afb.expco.job.vakil.R;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;

@SuppressWarnings("all")
public class Utils {

    /**
     * Centre used by getLatLngBounds when it is given no location.
     */
    private static final LatLng BOUNDS_TEHRAN = new LatLng(35.7018797, 51.3376817);

    //*************************************************************************************
    public static String getProvinceName(Context context, int code) {
        // The code is used directly as an array index, so a code outside the array's range throws
        // ArrayIndexOutOfBoundsException instead of returning a default.
        return context.getResources().getStringArray(R.array.province_names)[code];
    }

    //*************************************************************************************
    public static int getProvinceCode(Context context, String provinceName) {
        String[] provinces = context.getResources().getStringArray(R.array.province_names);

        // Case-insensitive linear search; the index found is the code that
        // getProvinceName(Context, int) maps back to the same name.
        for (int i = 0; i < provinces.length; i++)
            if (provinces[i].equalsIgnoreCase(provinceName))
                return i;

        // A name not in the array, including null, yields 0, which is also the code of the first
        // entry.
        return 0;
    }

    //*************************************************************************************
    public static LatLngBounds getLatLngBounds(LatLng latLng) {
        // Half-width of the box in degrees on each axis: for (35.70, 51.33) the box runs from
        // (35.69, 51.32) to (35.71, 51.34).
        double segment = 0.01;

        // A null location falls back to the fixed centre instead of throwing.
        if (latLng == null) {
            return new LatLngBounds(
                    new LatLng(BOUNDS_TEHRAN.latitude - segment, BOUNDS_TEHRAN.longitude - segment),
                    new LatLng(BOUNDS_TEHRAN.latitude + segment, BOUNDS_TEHRAN.longitude + segment));
        } else {
            return new LatLngBounds(
                    new LatLng(latLng.latitude - segment, latLng.longitude - segment),
                    new LatLng(latLng.latitude + segment, latLng.longitude + segment));
        }
    }

    //*************************************************************************************
    public static void CopyStream(InputStream in, OutputStream out) {
        try {
            // Copies in 1 KB chunks until read returns -1 at end of stream; neither stream is
            // closed here, so the caller keeps ownership of both.
            byte[] buffer = new byte[1024];
            int len;
            while ((len = in.read(buffer, 0, buffer.length)) != -1)
                out.write(buffer, 0, len);
        } catch (Exception ex) {
        }
    }

    //*************************************************************************************
    public static Bitmap getRoundedCroppedBitmap(Bitmap bitmap, int radius, int shadowWidth, int shadowRadius, int shadowColor) {
        // The source is stretched to a radius-by-radius square first, so its aspect ratio is not
        // kept.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, radius, radius, true);
        Bitmap finalBitmap = Bitmap.createBitmap(radius, radius, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(finalBitmap);

        Paint paint = new Paint();
        // Inset from each edge so the ring and its shadow fit inside the square; with integer
        // division, radius 100, shadowWidth 4 and shadowRadius 6 give dist 5 and a rect from 5 to
        // 95.
        int dist = ((shadowWidth + shadowRadius) / 2);
        Rect rect = new Rect(dist, dist, radius - dist, radius - dist);

        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Clears the new bitmap to fully transparent so everything outside the circle stays
        // see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.parseColor("#BAB399"));
        // Draws the circular mask; only its coverage matters, since the next draw replaces its
        // colour with the image. With the numbers above the centre is 50.7 and the radius 45 - 6 +
        // 0.1 = 39.1; both coordinates use left and right, which works because the rect is square.
        canvas.drawCircle((rect.left + rect.right) / 2 + 0.7f, (rect.left + rect.right) / 2 + 0.7f, (rect.right - rect.left) / 2 - shadowRadius + 0.1f, paint);
        // SRC_IN keeps the image's pixels only where the mask was drawn, cropping it to the
        // circle.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);

        // The transfer mode is reset before the ring is drawn, otherwise the ring would also be
        // limited to the masked area.
        paint.setXfermode(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(shadowColor);
        paint.setStrokeWidth(shadowWidth);
        paint.setShadowLayer(shadowRadius, 0.0f, 0.0f, Color.BLACK);
        // Ring around the cropped image with a black shadow of shadowRadius; with the numbers
        // above its radius is 50 - 4 - 6 + 0.1 = 40.1 and its stroke is 4 wide.
        canvas.drawCircle(finalBitmap.getWidth() / 2 + 0.7f, finalBitmap.getHeight() / 2 + 0.7f, finalBitmap.getWidth() / 2 - shadowWidth - shadowRadius + 0.1f, paint);

        return (finalBitmap);
    }

    //*************************************************************************************
    public static Dialog prepareLoadingDialog(Context context, boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, cancelable);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        // Starts from the window's current attributes so only the size changes; WRAP_CONTENT makes
        // the dialog shrink to its content instead of the default dialog width.
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    //*************************************************************************************
    public static Dialog prepareLoadingDialog(Context context, String message, boolean cancelable) {
        // Same window setup as the other overloads; only the message passed to LoadingDialog
        // differs.
        LoadingDialog dialog = new LoadingDialog(context, message, cancelable);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    //*************************************************************************************
    public static Dialog prepareLoadingDialog(Context context, int messageID, boolean cancelable) {
        // Same as the string overload, but the message is given as a resource id.
        LoadingDialog dialog = new LoadingDialog(context, messageID, cancelable);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = dialog.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        return dialog;
    }

    //*************************************************************************************
    public static View prepareLoadingLayout(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // Inflating with a null parent drops the root's layout params from the XML, which is why
        // MATCH_PARENT params are set explicitly below.
        View layout = inflater.inflate(R.layout.loading_layout, null);

        ProgressBar pb = layout.findViewById(R.id.progressBar1);
        // Replaces the progress bar's default indeterminate animation with a DoubleBounce spinner,
        // 100 by 100 pixels, tinted with the accent colour.
        DoubleBounce spinnerDrawable = new DoubleBounce();
        spinnerDrawable.setBounds(0, 0, 100, 100);
        spinnerDrawable.setColor(context.getResources().getColor(R.color.colorAccent));
        pb.setIndeterminateDrawable(spinnerDrawable);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setLayoutParams(params);

        return layout;
    }

    //*************************************************************************************
    public static boolean hasActiveInternetConnection(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is up, giving false; a network that is
        // still connecting already counts as true.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    //*************************************************************************************
    public static InputStream getHttpConnection(String urlString) {
        InputStream stream = null;
        try {
            URL url = new URL(urlString);
            HttpURLConnection connection;
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            // Any status other than 200 leaves the result null, as does any exception, so callers
            // must check for null; the caller owns and must close a returned stream.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
                stream = connection.getInputStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return stream;
    }

    //*************************************************************************************
    public static Bitmap downloadImage(String url) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Sample size 1 decodes at full resolution.
        options.inSampleSize = 1;
        Bitmap bitmap = null;
        InputStream stream;
        try {
            stream = getHttpConnection(url);
            // BitmapFactory.decodeStream returns null for a null stream, so a failed request
            // yields a null bitmap rather than an exception.
            bitmap = BitmapFactory.decodeStream(stream, null, options);
            if(stream != null)
                stream.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return bitmap;
    }

    //*************************************************************************************
    private static boolean checkIfLoggined(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        String email = sharedPref.getString("email", null);
        String password = sharedPref.getString("key", null);

        // Logged in means a "key" entry exists in loginData, whatever its value.
        return password != null;
    }

    //*************************************************************************************
    public static boolean isValidEmailAddress(String email) {
        String[] parts = email.split("@");
        if (parts.length != 2) return false;

        for (int i = 0; i < parts[1].length(); i++) {
            if (parts[1].charAt(i) == '.') {
                if (i == 0 || i == parts[1].length() - 1)
                    return false;
            }
        }

        // A space anywhere, or two dots in a row anywhere including the local part, also rejects
        // the address.
        if (email.contains(" ")) return false;
        if (email.contains("..")) return false;

        return true;
    }

    //*************************************************************************************
    public static boolean ifUpdateNeeded(Context context, String storeName) {
        // Flags are ints stored in loginData under a key chosen by the caller; a key never set
        // reads as 0, so by default no update is needed.
        int needUpdate = context.getSharedPreferences("loginData", Context.MODE_PRIVATE).getInt(storeName, 0);
        return needUpdate > 0;
    }

    //*************************************************************************************
    public static void setUpdateFieldsNeeded(Context context, boolean needed, String storeName) {
        SharedPreferences.Editor editor = context.getSharedPreferences("loginData", Context.MODE_PRIVATE).edit();
        // true is stored as 1 and false as 0, matching the > 0 test in ifUpdateNeeded; commit
        // writes synchronously before returning.
        editor.putInt(storeName, needed ? 1 : 0);
        editor.commit();
    }

    //*************************************************************************************
    public static int getOwnId(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        // 0 when no session id has been stored, which isAdminLogined treats as not an
        // administrator.
        return sharedPref.getInt("session_expert_id", 0);
    }

    //*************************************************************************************
    // Ids 1 to 20 belong to administrators
    public static boolean isAdminLogined(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        int id = sharedPref.getInt("session_expert_id", 0);
        // id 0, meaning no session, and every id from 21 up return false.
        return (id > 0 && id < 21);
    }

    //*************************************************************************************
    public static String getOwnMobile(Context context) {

        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        return sharedPref.getString("session_mobile", "");
    }

    //*************************************************************************************
    public static String getOwnImage(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        // File name returned when no image is stored for the user.
        return sharedPref.getString("expert_image", "blank_user.png");
    }

    //*************************************************************************************
    public static String getOwnName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        // Display name returned when no name has been saved.
        return sharedPref.getString("expert_name", "کاربر مهمان");
    }

    //*************************************************************************************
    public static String getOwnLastErrorCode(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        String temp = sharedPref.getString("last_error_codes", "");
        // Drops the last three characters when there are more than three: "abcdef" becomes "abc",
        // while "abc" or shorter is returned unchanged.
        if (temp != null && temp.length() > 3) {
            temp = temp.substring(0, temp.length() - 3);
        }
        return temp;
    }

    //*************************************************************************************
    public static String getOwnLoginKey(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("loginData", Context.MODE_PRIVATE);
        return sharedPref.getString("session_key", "");
    }

    //*************************************************************************************
    public static int getProvince(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("generalData", Context.MODE_PRIVATE);
        // Reads the saved province code from generalData rather than loginData, giving 32 when
        // nothing has been saved.
        return sharedPref.getInt("province", 32);
    }

    //*************************************************************************************
    public static String getProvinceName(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("generalData", Context.MODE_PRIVATE);
        // Unlike the int overload above, this reads a saved name from preferences, not the
        // resource array.
        return sharedPref.getString("province_name", "100Niaz");
    }

    //*************************************************************************************
    public static String getOwnDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    //*************************************************************************************
    public static String readAsset(Context context, String filename) {
        String jsonString = null;
        try {
            AssetManager assets = context.getAssets();
            InputStream is = assets.open(filename);

            // The whole asset is read in one call into a buffer sized by available() and decoded
            // with the platform default charset; an IOException, such as for a missing file, is
            // rethrown unchecked.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonString = new String(buffer);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return jsonString;
    }

    //*************************************************************************************
    public static String myDecimalFormat(Double number) {
        // Groups the digits before the decimal point in threes and keeps the fraction, written out
        // without exponent or trailing zeros: 1234.5 gives "1,234.5". A null number throws on
        // unboxing.
        String in = BigDecimal.valueOf(number).stripTrailingZeros().toPlainString();
        int dot = in.indexOf('.');
        // str starts as the fraction including its dot, or empty for a whole number.
        String str = dot < 0 ? "" : in.substring(dot);

        int digitsInGroup = 0;
        // Walks the integer digits right to left, prepending each one and putting a comma before
        // every fourth: 1234567 builds "567", then ",567", then "4,567", and so on to "1,234,567".
        for (int i = (dot < 0 ? in.length() : dot) - 1; i >= 0; i--, digitsInGroup++) {
            if (digitsInGroup == 3) {
                str = "," + str;
                digitsInGroup = 0;
            }
            str = in.charAt(i) + str;
        }
        return str;
    }

    //*************************************************************************************
    public static void setForceShowIcon(PopupMenu popupMenu) {
        try {
            // Looks only at fields declared by the menu's runtime class, finds its "mPopup" helper
            // and calls that helper's setForceShowIcon(true) by reflection so item icons show in
            // the popup.
            Field[] fields = popupMenu.getClass().getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popupMenu);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    break;
                }
            }
        } catch (Throwable e) {
            // Any reflective failure is printed and the menu keeps its default icon behaviour.
            e.printStackTrace();
        }
    }

    //*************************************************************************************
    public static GuideStatus getGuideStatus(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("guide", Context.MODE_PRIVATE);
        // Each flag is false when it has never been saved in the "guide" preferences.
        GuideStatus guideStatus = new GuideStatus();
        guideStatus.navigationDrawer = sharedPref.getBoolean("navigationDrawer", false);
        guideStatus.profile = sharedPref.getBoolean("profile", false);
        guideStatus.tabbedActivity = sharedPref.getBoolean("tabbedActivity", false);
        guideStatus.imagesHint = sharedPref.getBoolean("imagesHint", false);
        return guideStatus;
    }

    //*************************************************************************************
    // Derives the confirmation number from the decrypted last error code
    public static String getForgetConfirmationNumber(Context context) {
        String error_id = Utils.getOwnLastErrorCode(context);
        try {
            // If decryption throws, the stored string is parsed below as it is.
            error_id = new AesCipher().decrypt(error_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A decrypted "10" gives floor(10 / 3) = 3, plus 374000 and 748454 is 1122457, doubled is
        // 2244914.0, returned as "2244914.0" because the arithmetic is in double. A value that
        // does not parse as a number throws NumberFormatException.
        return (Math.floor((Double.parseDouble(error_id) / 3)) + 374000 + 748454) * 2 + "";
    }

    //*************************************************************************************
    public static void setLocked(ImageView smallimage) {
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 renders the view in greyscale; only how the view draws is changed, not the
        // drawable itself.
        matrix.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
        smallimage.setColorFilter(filter);
    }

    public static boolean isOdd(int num) {
        // Tests the lowest bit, which also holds for negatives: -3 & 1 is 1, so -3 counts as odd,
        // whereas -3 % 2 would be -1.
        return (num & 1) != 0;
    }

    public static String decryptKey(String hashedData)
    {
        return hashedData;
    }

    public static String encryptKey(String data)
    {
        return data;
    }


}
