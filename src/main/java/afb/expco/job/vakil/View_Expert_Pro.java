/*
 * Shows one expert's profile: a round photo, the name, a pager holding a map page, and buttons
 * that open the gallery, SMS, the dialer, a share chooser or a view link. The expert comes in one
 * of two ways: as a serialized Expert extra, or, when the activity starts with ACTION_VIEW, as an
 * encrypted id that loadExpert decrypts and sends to the server through TaskRunner before parsing
 * the JSON reply. Both paths fill the shared expert field, set the photo and name, build shareBody
 * and start GetUserContact. GetUserContact's onPostExecute then attaches the pager and fades in
 * the photo and the pager.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.ImageInfo;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.gallery.GalleryActivity;
import afb.expco.job.vakil.profile.MapFragment;
import afb.expco.job.vakil.profile.Profile_Contact;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class View_Expert_Pro extends AppCompatActivity implements View.OnClickListener{

    
    /**
     * Profile photo; tapping it opens the gallery, and GetUserContact makes it VISIBLE when its
     * fade-in ends.
     */
    CircleImageView riv;
    /**
     * All four are handled in onClick, but onCreate looks up and binds only ib_sms and ib_call.
     */
    ImageButton ib_share, ib_call, ib_sms, ib_view;
    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPagerMain;
    /**
     * Assigned by the pager adapter each time it builds page 0.
     */
    MapFragment mf;
    Profile_Contact pc;
    /**
     * hideLoading calls methods on this view, so it must be assigned before hideLoading runs.
     */
    View loading = null;
    boolean isLoading = false;
    /**
     * Stays null until the extra is read or the server reply is parsed; onClick and the pager's
     * map page both depend on it.
     */
    Expert expert = null;
    boolean updateMode = false;


    /**
     * Its background step does nothing, so its real work is in onPostExecute, which runs on the UI
     * thread once an expert is known.
     */
    private class GetUserContact extends AsyncTask<Void, Void, Void> {
        private ProgressDialog pDialog;
        String uKey;
        public GetUserContact(String uKey)
        {
            this.uKey = uKey;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isLoading = true;
        }
        @Override
        protected Void doInBackground(Void... params) {

            return null;
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The adapter is created here rather than in onCreate because getItem(0) reads
            // expert.getLatLng(), so expert must already be set.
            mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

            mViewPagerMain = (ViewPager) findViewById(R.id.contactPager);
            mViewPagerMain.setOffscreenPageLimit(2);
            mViewPagerMain.setAdapter(mSectionsPagerAdapter);

            Animation a = AnimationUtils.loadAnimation(View_Expert_Pro.this, R.anim.fade_in_simple);
            // The photo fades over 600 ms and the pager over 500 ms after a 100 ms offset, so both
            // finish together at 600 ms.
            a.setDuration(600);

            a.setAnimationListener(getAnimListener(riv));
            riv.startAnimation(a);

            Animation b = AnimationUtils.loadAnimation(View_Expert_Pro.this, R.anim.fade_in_simple);
            b.setDuration(500);
            b.setStartOffset(100);

            b.setAnimationListener(getAnimListener(mViewPagerMain));
            final ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);
            // The spinner set up in onCreate is hidden as soon as the pager starts to appear.
            pb.setVisibility(View.INVISIBLE);
            mViewPagerMain.startAnimation(b);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expert_contact);

        // A DoubleBounce drawable with 100 by 100 bounds, tinted with the accent color, replaces
        // the progress bar's default indeterminate look.
        DoubleBounce oc = new DoubleBounce();
        oc.setBounds(0,0, 100,100);
        oc.setColor(getResources().getColor(R.color.colorAccent));
        final ProgressBar pb = (ProgressBar)findViewById(R.id.progressBar1);
        pb.setIndeterminateDrawable(oc);

        Utils.prepareLoadingLayout(this);

        riv = (CircleImageView)findViewById(R.id.riv1);
        riv.setOnClickListener(this);
        ib_sms=(ImageButton)findViewById(R.id.ib_sms);ib_sms.setOnClickListener(this);
        ib_call=(ImageButton)findViewById(R.id.ib_call);ib_call.setOnClickListener(this);

        String action= getIntent() .getAction();
        // An intent built without an action returns null here; putting a non-null string in its
        // place lets the equals call below run without its own null check.
        if (action == null) action = "null";
        if (action.equals(Intent.ACTION_VIEW))
        {
            // opened from a deep link: the expert id arrives encrypted in the "id" query parameter
            android.net.Uri data = getIntent().getData();
            String theScheme = data.getScheme();
            String theHost = data.getHost();
            List<String> params = data.getPathSegments();
            String eid = data.getQueryParameter("id");
            // loadExpert fills expert asynchronously, and onClick ignores taps until the reply has
            // been parsed.
            loadExpert(Utils.decryptKey(eid));
        }
        else
        {
            Bundle extras = getIntent().getExtras();
            // Expects an Expert under the "expert" key; if the intent has no extras, this line
            // throws.
            expert = (Expert)extras.getSerializable("expert");
            new GetUserContact(expert.id + "").execute();

            // The URL is built from the first entry of expert.images, so that list must not be
            // empty; the loaded path uses profile_image instead.
            Picasso.with(this).load(URLs.imagesUrl+String.valueOf(expert.images.get(0))).resize(320,320).into(riv);
            TextView tvName = (TextView) findViewById(R.id.tvName);
            // Html.fromHtml shows the family name in bold after the first name.
            tvName.setText(Html.fromHtml(expert.name + " <b>" + expert.family + "</b>"));

            // The share text has a title line, the name, the mobile with a 0 prepended, and the
            // download link; the loaded path also adds field and province lines.
            shareBody = "وکیل پیشنهادی" + "\n";
            shareBody += "نام: " + expert.name + " " + expert.family + "\n";
            shareBody += "تلفن تماس: 0" + expert.mobile + "\n\n";
            shareBody += "مشاهده مشخصات سایر وکلا" + "\n" + URLs.app_download_link;
        }
    }

    /**
     * Filled once an expert is known and read only by the share case in onClick.
     */
    String shareBody = "";

    public void loadExpert (String id)
    {
        // The server identifies the caller by the device ANDROID_ID plus the logged-in expert id
        // from "loginData", which is 0 when no session is stored.
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        SharedPreferences sp = getSharedPreferences("loginData", 0);
        int eid = sp.getInt("session_expert_id", 0);

        TaskRunner tr;

        ServiceHandler sh = new ServiceHandler();
        List<NameValuePair> httpData = new ArrayList<>(4);

        httpData.add(new BasicNameValuePair("src_id", eid+"" ));
        httpData.add(new BasicNameValuePair("device_id", android_id));
        httpData.add(new BasicNameValuePair("dest_id", id ));

        // The callback receives the raw response text, which must contain an "expert" object; its
        // field_name and province_name are read below as well.
        tr = new TaskRunner(URLs.view_expert, 2, httpData, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String results) {
                Log.e("expert",results);
                try {
                    JSONObject q = new JSONObject(results);
                    JSONObject u = q.getJSONObject("expert");
                    // expert has to be set before GetUserContact starts, because the adapter that
                    // GetUserContact creates reads it.
                    expert = new Expert(u);

                    new GetUserContact(expert.id + "").execute();

                    Picasso.with(View_Expert_Pro.this).load(URLs.imagesUrl+expert.profile_image).resize(320,320).into(riv);
                    TextView tvName = (TextView) findViewById(R.id.tvName);
                    tvName.setText(Html.fromHtml(expert.name + " <b>" + expert.family + "</b>"));

                    shareBody = "وکیل پیشنهادی" + "\n";
                    shareBody += "نام: " + expert.name + " " + expert.family + "\n";
                    shareBody += "رشته: " + u.getString("field_name") + "\n";
                    shareBody += "استان: " + u.getString("province_name") + "\n";
                    shareBody += "تلفن تماس: 0" + expert.mobile + "\n\n";
                    shareBody += "مشاهده مشخصات سایر وکلا" + "\n" + URLs.app_download_link;

                } catch (JSONException e) {
                    e.printStackTrace();
                    finish();
                }
            }
        });
        tr.execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Fades the loading view out and sets it GONE when the fade ends, so it no longer takes space
     * or touches.
     */
    public void hideLoading(){

        Animation exitAnim = AnimationUtils.loadAnimation(this, R.anim.fade_out_simple);
        exitAnim.setAnimationListener(new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });

        loading.startAnimation(exitAnim);
    }

    @Override
    public void onClick(View v)
    {
        // Taps that arrive before the expert is known are dropped.
        if (expert == null)
            return;

        Intent i = null;
        switch(v.getId())
        {
            case R.id.riv1:
                Bundle b = new Bundle();
                // The list puts the profile image at index 0, ahead of every entry in
                // expert.images.
                ArrayList<ImageInfo> pics = new ArrayList<>();
                ImageInfo p = null;
                p = new ImageInfo();
                p.expert_id = expert.id;
                p.filename = expert.profile_image;
                pics.add(p);
                pics.addAll(expert.images);

                b.putParcelableArrayList("pics", pics);
                i = new Intent(this, GalleryActivity .class);
                i.putExtras(b);
                startActivity(i);
                break;

            case R.id.ib_sms:
                // A 0 is prepended to expert.mobile, the same way as in the dial URI and the share
                // text.
                i = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", "0" + expert.mobile, null));
                startActivity(i);
                break;

            case R.id.ib_call:
                i = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:0" + expert.mobile));
                startActivity(i);
                break;

            case R.id.ib_share:
                i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_TEXT, shareBody);
                // The chooser lets the user pick an app for the plain-text shareBody, using the
                // share_using string as its title.
                startActivity(Intent.createChooser(i, getResources().getString(R.string.share_using)));
                break;

            case R.id.ib_view:
                // Builds the kind of link that onCreate handles through ACTION_VIEW, with the
                // encrypted id in the "id" query parameter.
                i = new Intent(Intent.ACTION_VIEW, Uri.parse("jobvakil://www.exp-co.com/view/?id=" + Utils.encryptKey(expert.id + "")));
                startActivity(i);
                break;

            default:

                break;
        }
    }

    /**
     * getCount returns 1, so the pager only asks for position 0, the map page; a request for any
     * other position would return a OneFragment.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        Fragment fragment;

        @Override
        public Fragment getItem(int position) {

            switch (position)
            {
                case 0:
                    mf = new MapFragment();
                    Bundle args = new Bundle();
                    // The map page gets expert.getLatLng() under "latlong", so expert must be
                    // non-null when the pager first builds this page.
                    args.putParcelable("latlong", expert.getLatLng());
                    mf.setArguments(args);

                    return mf;

                case 1:
                    return new OneFragment();

                default:
                    return new OneFragment();
            }
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return "موقعیت جغرافیایی";

                case 1:
                    return "اطلاعات تماس";
            }
            // Positions other than 0 and 1 have no title.
            return null;
        }
    }

    /**
     * The returned listener only makes v VISIBLE when the animation ends, so the view stays shown
     * after the fade.
     */
    private Animation.AnimationListener getAnimListener(final View v) {

        return new Animation.AnimationListener()
        {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {v.setVisibility(View.VISIBLE);}
            @Override
            public void onAnimationRepeat(Animation animation) {}
        };
    }
}
