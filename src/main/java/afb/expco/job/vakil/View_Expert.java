/*
 * Shows one expert's profile, fetched from the server, as a scrolling page. onCreate wires the
 * buttons and a scroll effect that fades the header and slides the image pager, then picks the
 * expert id from the launching intent and calls loadExpert. loadExpert posts the ids through
 * TaskRunner; its callback fills the text views, the image pager with its dots, and the ability
 * and contact rows. The callback also stores the coordinates, the share text and the expert id in
 * fields. onClick reads those fields later, so share, message and map actions only have real data
 * once the callback has run.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.ImageInfo;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.manage.Messages;
import afb.expco.job.vakil.widgets.ImagePagerAdapter;
import afb.expco.job.vakil.widgets.ObservableScrollView;
import afb.expco.job.vakil.widgets.SquareViewPager;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View_Expert extends AppCompatActivity implements View.OnClickListener {

    ImageButton bShare;
    /**
     * One dot per pager page; the array is sized in the load callback and refilled by
     * addBottomDots on each page change.
     */
    private TextView[] dots;
    private LinearLayout dotsLayout;
    SquareViewPager mViewPager;
    RelativeLayout header, info1, info2;
    ViewGroup.MarginLayoutParams viewpagermargins;

    /**
     * Window y of the pinned info bar, refreshed on every scroll event and compared with the
     * scrolling info bar's y.
     */
    int info_fixed_y = 0;
    /**
     * Scroll range for the header fade: screen width minus 20, then minus the header height once
     * the header is laid out.
     */
    int diff = 0;

    /**
     * Coordinates parsed from the expert's location; 0 means unknown, and the map is usable only
     * while lat*lng > 0.
     */
    double lat = 0, lng = 0;

    /**
     * Text sent by the share button; it stays empty until the load callback fills it.
     */
    String shareBody = "";
    /**
     * Id returned by the server for the shown expert; it stays -1 until the load succeeds and is
     * passed to the message screen.
     */
    int viewing_expert_id = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_bulletin);
        int src_id = Utils.getOwnId(View_Expert.this);
        // The message button is shown only when the user's own id is between 1 and 20; otherwise
        // it keeps its layout visibility and gets no listener.
        if(src_id<21 && src_id>0){
            ImageButton bMessage = (ImageButton)findViewById(R.id.bMessage);
            bMessage.setVisibility(View.VISIBLE);
            bMessage.setOnClickListener(this);
        }
        ((LinearLayout)findViewById(R.id.ll_progress)).setVisibility(View.VISIBLE);
        mViewPager = (SquareViewPager)findViewById(R.id.viewpager);
        // The pager's margin params are kept so the scroll listener can change the top margin
        // directly.
        viewpagermargins = (ViewGroup.MarginLayoutParams) mViewPager.getLayoutParams();

        ImageButton bBack = (ImageButton)findViewById(R.id.bBack);
        bBack.setOnClickListener(this);
        bShare = (ImageButton)findViewById(R.id.bShare);
        bShare.setOnClickListener(this);
        ImageView im_map = (ImageView)findViewById(R.id.im_map);
        im_map.setOnClickListener(this);
        ImageView im_map_fixed = (ImageView)findViewById(R.id.im_map_fixed);
        im_map_fixed.setOnClickListener(this);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        dotsLayout = findViewById(R.id.layoutDots);

        // From API 21 the status bar is drawn by the app and tinted with the primary color.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;
        // For example, on a 1080 px wide screen diff starts at 1060.
        diff = width-20;
        Log.e("diff", ""+diff);
        header = (RelativeLayout)findViewById(R.id.header);
        ViewTreeObserver header_vto;
        header_vto = header.getViewTreeObserver();
        if (header_vto.isAlive()) {
            // The header height is only known after layout. The listener removes itself so diff is
            // reduced exactly once, e.g. 1060 - 160 = 900. A scroll before that layout still uses
            // the unreduced value.
            header_vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    header.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    diff = diff - header.getHeight();
                }
            });
        }
        info1 = (RelativeLayout)findViewById(R.id.rl_info);
        info2 = (RelativeLayout)findViewById(R.id.rl_info_fixed);
        ObservableScrollView scrollView = (ObservableScrollView)findViewById(R.id.scrollView1);
        scrollView.setOnScrollChangedListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
                int[] location= new int[2];
                info2.getLocationInWindow(location);
                info_fixed_y = location[1];
                info1.getLocationInWindow(location);
                // The pinned copy of the info bar shows once the scrolling bar reaches or passes
                // its y, so the info appears to stick at the top.
                info2.setVisibility(location[1]<=info_fixed_y?View.VISIBLE:View.INVISIBLE);

                // y is clamped to 0..diff so alpha stays within 0..200 at any scroll position.
                if(y<0)
                    y = 0;
                else if(y>diff)
                    y = diff;
                // With diff 900: y 0 gives alpha 200 and header opacity 55; y 450 gives alpha 100
                // and opacity 155; y 900 or more gives alpha 0 and a fully opaque header.
                int alpha = Math.round((diff-y)/(float)diff*200);
                header.setBackgroundColor(Color.argb(255-alpha, 43, 78, 114));

                // The pager moves down by a third of the scroll, e.g. y 450 sets a 150 px top
                // margin, which gives a parallax effect.
                viewpagermargins.setMargins(0, y/3, 0, 0);
                mViewPager.requestLayout();
            }
        });

        String action = getIntent().getAction();
        String action_target = action == null? "null": action;
        // A VIEW intent carries the id encrypted in its "id" query parameter, which is decrypted
        // before loading. Any other launch reads the int extra "dest_id", and a missing extra
        // loads "0".
        if(action_target.equals(Intent.ACTION_VIEW)){
            Uri data = getIntent().getData();
            String scheme = data.getScheme();
            String host = data.getHost();
            List<String> params = data.getPathSegments();
            String encrypted_id = data.getQueryParameter("id");
            loadExpert(Utils.decryptKey(encrypted_id));
        }else{
            loadExpert("" + getIntent().getIntExtra("dest_id", 0));
        }

    }

    /**
     * Changes margins only when the view's params support margins; with any other params it does
     * nothing.
     */
    public static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Scales by the screen's physical horizontal dpi over the default 160; for example 10 dp at
     * xdpi 320 gives 20 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Sends the viewer's session id, the device's Android id and the requested dest_id, then
     * builds the whole page from the JSON reply in the completion callback.
     */
    private void loadExpert(final String dest_id)
    {
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences sp = getSharedPreferences("loginData", MODE_PRIVATE);
        // A missing session id is sent as 0.
        int src_id = sp.getInt("session_expert_id", 0);
        ServiceHandler nh = new ServiceHandler();

        List<NameValuePair> params = new ArrayList<>(4);
        params.add(new BasicNameValuePair("src_id", src_id+""));
        params.add(new BasicNameValuePair("device_id", android_id));
        params.add(new BasicNameValuePair("dest_id", dest_id));
        new TaskRunner(URLs.view_expert, 2, params, new TaskRunner.onTaskCompleteListener()
        {
            @Override
            public void onTaskComplete(String output) {
                Log.e("expert", output);
                try {
                    JSONObject obj = new JSONObject(output);
                    JSONObject expert = obj.getJSONObject("expert");

                    DecimalFormat fmt = new DecimalFormat("#,###");

                    // The id from the reply, not dest_id, is kept for messaging and set as the
                    // share button's tag.
                    viewing_expert_id = expert.getInt("id");
                    bShare.setTag(viewing_expert_id);

                    ((TextView)findViewById(R.id.tv_cat_name)).setText(expert.getString("name") + " " + expert.getString("family"));

                    // The share text is built from the name, field, province and mobile (with a
                    // leading 0), followed by the app download link.
                    shareBody = "وکیل پیشنهادی\n";
                    shareBody += "نام: " + expert.getString("name") + " " + expert.getString("family") + "\n";
                    shareBody += "رشته: " + expert.getString("field_name") + "\n";
                    shareBody += "استان: " + expert.getString("province_name") + "\n";
                    shareBody += "اطلاعات تماس: 0" + expert.getString("mobile") + "\n\n";
                    shareBody += "مشاهده مشخصات سایر وکلا\n" + URLs.app_download_link;
                    ((TextView)findViewById(R.id.tv_name)).setText(expert.getString("name") + " " + expert.getString("family"));
                    ((TextView)findViewById(R.id.tv_province)).setText(expert.getString("province_name"));
                    ((TextView)findViewById(R.id.tv_province_fixed)).setText(expert.getString("province_name"));
                    ((TextView)findViewById(R.id.tv_city)).setText(expert.getString("city_name"));
                    ((TextView)findViewById(R.id.tv_city_fixed)).setText(expert.getString("city_name"));
                    ((TextView)findViewById(R.id.tv_mobile)).setText("0" + expert.getString("mobile"));
                    ((TextView)findViewById(R.id.tv_mobile_fixed)).setText("0" + expert.getString("mobile"));
                    ((TextView)findViewById(R.id.tv_discription)).setText(expert.getString("explan"));
                    ((TextView)findViewById(R.id.tv_field)).setText(expert.getString("field_name"));
                    ((TextView)findViewById(R.id.tv_date)).setText(expert.getString("date_start"));
                    ((TextView)findViewById(R.id.tv_address)).setText(expert.getString("location"));

                    ((TextView)findViewById(R.id.tv_group)).setText(expert.getInt("expert_group") == 0?getString(R.string.kanoon):getString(R.string.markaz));

                    String latlong = "";
                    // location_latlong is expected as "lat,lng". With fewer than two parts, lat
                    // and lng keep their earlier values.
                    if(!expert.getString("location_latlong").trim().isEmpty()) {
                        latlong = expert.getString("location_latlong");
                        String latlongs[] = latlong.split(",");
                        if (latlongs.length > 1) {
                            lat = Double.valueOf(latlongs[0]);
                            lng = Double.valueOf(latlongs[1]);
                        }
                        // The map icons are enabled only when the product is positive, i.e. both
                        // coordinates are nonzero and share a sign; "35.7,51.4" qualifies, while
                        // "0,51.4" does not.
                        if (lat * lng > 0) {
                            ((ImageView) findViewById(R.id.im_map)).setImageResource(R.drawable.map_enable);
                            ((ImageView) findViewById(R.id.im_map_fixed)).setImageResource(R.drawable.map_enable);
                        }
                    }
                    String image= expert.getString("image");

                    JSONArray array_images = null;
                    // The images key is optional; without it the pager gets only the main image.
                    if(expert.has("images"))
                        array_images = expert.getJSONArray("images");
                    ArrayList<ImageInfo> images = new ArrayList<ImageInfo>();

                    if(array_images!=null){
                        for(int i=0;i<array_images.length();i++){
                            JSONObject b = array_images.getJSONObject(i);
                            ImageInfo f = new ImageInfo();
                            // Only images with image_confirmed == 1 are added; an unconfirmed
                            // image is dropped.
                            f.confirmed = b.getInt("image_confirmed") == 1;
                            if(f.confirmed){
                                f.id = b.getInt("image_id");
                                f.expert_id = b.getInt("expert_id");
                                f.filename = b.getString("filename");
                                f.comment = b.getString("comment");
                                images.add(f);
                            }
                        }
                    }

                    // One extra dot is allocated because the adapter shows the main image before
                    // the confirmed images; with 2 confirmed images there are 3 pages and 3 dots.
                    dots = new TextView[images.size()+1];
                    addBottomDots(0);

                    ImagePagerAdapter adapter = new ImagePagerAdapter(View_Expert.this, image, images);
                    mViewPager.setAdapter(adapter);
                    // Only page selection matters: each selected page redraws the dots with that
                    // page active.
                    mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        }

                        @Override
                        public void onPageSelected(int position) {
                            addBottomDots(position);
                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });

                    // The abilities array is required; when it is empty, no header or rows are
                    // added.
                    JSONArray abilities = expert.getJSONArray("abilities");
                    LinearLayout layout_special = findViewById(R.id.layout_specials);
                    if(abilities!=null && abilities.length()>0){
                        LayoutInflater inflater = LayoutInflater.from(View_Expert.this);
                        View box_title = inflater.inflate(R.layout.special_header, null);
                        TextView tv_header = (TextView)box_title.findViewById(R.id.textView1);
                        tv_header.setText("حوزه های تخصصی");
                        layout_special.addView(box_title);
                        for(int i=0;i<abilities.length();i++){
                            int ability_value = 0;
                            JSONObject c = abilities.getJSONObject(i);
                            View box = inflater.inflate(R.layout.specials_row, null);
                            TextView tvt = (TextView)box.findViewById(R.id.tv_title);
                            tvt.setText(c.getString("qual_name"));
                            ability_value = c.getInt("abilities_value");
                            TextView tvv = (TextView)box.findViewById(R.id.tv_value);
                            // Any nonzero ability value shows the fixed priority label; 0 shows a
                            // dash.
                            tvv.setText(ability_value == 0?"-" : "اولویت کاری");
                            layout_special.addView(box);
                        }
                    }

                    // Contact rows go under their own header in the same container, after the
                    // ability rows.
                    JSONArray contacts = expert.getJSONArray("contacts");
                    if(contacts!=null && contacts.length()>0){
                        LayoutInflater inflater = LayoutInflater.from(View_Expert.this);
                        View box_title = inflater.inflate(R.layout.special_header, null);
                        TextView tv_header = (TextView)box_title.findViewById(R.id.textView1);
                        tv_header.setText("اطلاعات تماس");
                        layout_special.addView(box_title);
                        for(int i=0;i<contacts.length();i++){
                            JSONObject c = contacts.getJSONObject(i);
                            View box = inflater.inflate(R.layout.specials_row, null);
                            TextView tvt = (TextView)box.findViewById(R.id.tv_title);
                            tvt.setText(c.getString("contact_name"));
                            String value = c.getString("contact_value");
                            // Contact type 0 gets the "[+98]" prefix shown before its value; other
                            // types show the value as is.
                            if(c.getInt("contact_type")==0) value = "[+98]" + value;
                            TextView tvv = (TextView)box.findViewById(R.id.tv_value);
                            tvv.setText(value);
                            layout_special.addView(box);
                        }
                    }

                    ((LinearLayout)findViewById(R.id.ll_progress)).setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            } }).execute();
    }

    /**
     * Rebuilds every dot on each call rather than recoloring only the changed ones. currentPage
     * must be below dots.length.
     */
    private void addBottomDots(int currentPage) {
        // Only index 1 of each color array is used, for the active and inactive colors.
        int[] colors_active = getResources().getIntArray(R.array.array_dot_active);
        int[] colors_inactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        // With only one page (no confirmed images) the dot row stays empty.
        if(dots.length>1)
            for (int i = 0; i < dots.length; i++) {
                dots[i] = new TextView(this);
                dots[i].setText(Html.fromHtml("&#8226;"));
                dots[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.dots_icon_size));
                dots[i].setTextColor(colors_inactive[1]);
                dotsLayout.addView(dots[i]);
            }

        if(dots.length>1) {
            dots[currentPage].setTextColor(colors_active[1]);
        }
    }

    /**
     * Dispatches the clicks for back, share, message and the map views.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.bBack:
                finish();
                break;
            case R.id.bShare:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                // Before the load completes, shareBody is empty and an empty text is shared.
                startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.share_using)));
                break;
            case R.id.bMessage:
                Intent intent = new Intent(View_Expert.this, Messages.class);
                // Before the load completes this passes -1.
                intent.putExtra("viewing_expert_id", viewing_expert_id);
                startActivity(intent);
                break;
            case R.id.im_map:
            case R.id.im_map_fixed:
            case R.id.tv_address:
                // The label is the displayed name; the map is skipped while the location is
                // unknown or fails the lat*lng > 0 check.
                if((lat*lng)>0)
                    showMap(lat, lng, ((TextView)findViewById(R.id.tv_name)).getText().toString());
                break;
        }
    }
    /**
     * Opens a geo intent when the maps package is installed; otherwise shows an explanatory
     * dialog.
     */
    protected void showMap(double lat,double lng,String label){
        int map_available = 0;
        PackageManager pm = this.getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, and the catch turns that
            // into map_available = 0.
            pm.getPackageInfo("com.google.android.apps.maps", 0);
            map_available = 1;
        } catch (Exception e) {
            e.printStackTrace();
            map_available = 0;
        }
        if(map_available==1){
            // Builds a query URI such as geo:0,0?q=35.7,51.4(Name), so the maps app drops a
            // labeled pin at the coordinates.
            String geoUri = "geo:" + 0 + "," + 0 + "?q=" + lat + "," + lng + "(" + label + ")";
            Intent mapcall = new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri));
            startActivity(mapcall);
        }else if(map_available==0){
            // The dialog cannot be cancelled by tapping outside or pressing back, so it must be
            // dismissed with its button.
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setIcon(R.mipmap.ic_launcher);
            dialog.setTitle("Google Maps Not Found");
            dialog
                    .setMessage(R.string.noMapsInstalled)
                    .setCancelable(false)
                    .setNeutralButton("Got It",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = dialog.create();
            alert.show();
        }
    }
}
