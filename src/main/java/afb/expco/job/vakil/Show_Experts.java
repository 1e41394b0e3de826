/*
 * Shows a scrolling list of expert records, fetched page by page from a server address taken from
 * the launching intent and optionally narrowed by a search filter. onCreate sets up the toolbar,
 * adapter, scroll listener and fade-in animation, then requests the first page. Scrolling to the
 * bottom starts the loadmore animation, and its start callback calls loadExperts for the next
 * page. Each response is parsed into Expert objects, appended to expertList, and page is
 * incremented. load_is_completed stops further requests once a page comes back empty, and the
 * loading layout's visibility serves as the in-flight guard.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged list of experts. Each successful response appends its records to expertList and advances
 * page, so the list only grows while this activity lives.
 */
public class Show_Experts extends AppCompatActivity implements View.OnClickListener {
    LinearLayout loadinglayout;
    Animation loadmore;
    private List<Expert> expertList = new ArrayList<Expert>();
    private RecyclerView recyclerView;
    private Expert_Adapter mAdapter;
    /**
     * Zero-based index of the next page to request, sent as the page parameter. It is incremented
     * only after a response parses without a JSON error, so a failed page is requested again on
     * the next scroll to the end.
     */
    public int page = 0;
    LinearLayoutManager mLayoutManager = null;
    /**
     * These three are recomputed from mLayoutManager on every onScrolled call and hold only the
     * latest values.
     */
    int visibleItemCount;

    int totalItemCount;
    int pastVisiblesItems;
    GridLayoutManager mGridLayoutManager = null;
    /**
     * Null when the intent has no "filter" extra; in that case only token, device_id, page and
     * count are sent.
     */
    SearchFilterActivity.Filter filter = null;
    /**
     * Request endpoint; it falls back to URLs.show_experts when the intent has no "url" extra.
     */
    String url = "";
    /**
     * Starts true so the end-of-list check can fire before any drag. It is cleared when the check
     * fires and set again only by a drag, so one drag triggers at most one load.
     */
    private boolean userScrolled = true;
    /**
     * Set once an empty page arrives and never cleared, which ends all further loads for this
     * activity instance.
     */
    private boolean load_is_completed=false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_experts);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionbar = getSupportActionBar();
        actionbar.setDisplayHomeAsUpEnabled(true);
        actionbar.setHomeButtonEnabled(true);
        actionbar.setDisplayShowHomeEnabled(true);

        // The launching intent must carry extras: with none, getExtras() returns null and the
        // reads below throw.
        Bundle bundle = getIntent().getExtras();
        setTitle(bundle.getString("title", getString(R.string.app_name)));
        filter = (SearchFilterActivity.Filter) bundle.getSerializable("filter");
        url = bundle.getString("url", URLs.show_experts);

        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        // The adapter is built on expertList itself. Loaded records are appended to that list, and
        // the click handler indexes it by adapter position, so the two must stay the same list.
        mAdapter = new Expert_Adapter(Show_Experts.this, expertList);
        mAdapter.setAnimationEnabled(true);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        implementScrollListener();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(Show_Experts.this, recyclerView,
                new RecyclerTouchListener.ClickListener() {
                    @Override
                    public void onClick(View view, int position) {
                        Expert exp = expertList.get(position);
                        Intent intent = new Intent(Show_Experts.this, View_Expert.class);
                        intent.putExtra("dest_id", exp.id);
                        startActivity(intent);

                    }

                    @Override
                    public void onLongClick(View view, int position) {
                    }
                }));

        recyclerView.setAdapter(mAdapter);
        // Fades the loading layout in over 200 ms. The animation is also the load trigger, because
        // its start callback shows the layout and calls loadExperts.
        loadmore = new AlphaAnimation(0.0f, 1.0f);
        loadmore.setInterpolator(new DecelerateInterpolator());
        loadmore.setDuration(200);
        loadmore.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                loadinglayout.setVisibility(View.VISIBLE);
                // When everything is already loaded, the layout is hidden again at once instead of
                // starting a request.
                if(!load_is_completed)
                    loadExperts();
                else
                    loadinglayout.setVisibility(View.GONE);


            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Must be assigned before the first loadExperts call, because its completion callback
        // hides this layout.
        loadinglayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadExperts();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow finishes this activity.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

        }
        return super.onOptionsItemSelected(item);
    }

    private void loadExperts() {
        // The device's ANDROID_ID goes out as device_id with every page request.
        String deviceId = Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
        ServiceHandler sh = new ServiceHandler();
        List<NameValuePair> paramss = new ArrayList<NameValuePair>(8);
        paramss.add(new BasicNameValuePair("token", "token"));
        paramss.add(new BasicNameValuePair("device_id", deviceId));
        paramss.add(new BasicNameValuePair("page", page + ""));
        // Pages hold 15 records. Because page starts at 0, the third request sends page=2 with
        // count=15.
        paramss.add(new BasicNameValuePair("count", "15"));
        if (filter != null) {
            // Location ids are considered only when province_pos + city_pos is positive. For
            // example, positions 0 and 3 sum to 3, so both ids are checked, while 0 and 0 skip
            // both. Each id is then added only if it is above -1.
            if (filter.province_pos + filter.city_pos > 0) {

                if (filter.province_id > -1)
                    paramss.add(new BasicNameValuePair("province_id", filter.province_id + ""));
                if (filter.city_id > -1)
                    paramss.add(new BasicNameValuePair("city_id", filter.city_id + ""));
            }
            // A value of -1 or below marks an unset filter field, and that field is left out of
            // the request.
            if (filter.gender > -1)
                paramss.add(new BasicNameValuePair("gender", filter.gender + ""));

            if (filter.group > -1)
                paramss.add(new BasicNameValuePair("group", filter.group + ""));
            if (filter.field_code > -1)
                paramss.add(new BasicNameValuePair("field_code", filter.field_code + ""));
            if (filter.abilities_qual_id > -1)
                paramss.add(new BasicNameValuePair("abilities_qual_id", filter.abilities_qual_id + ""));

        }
        new TaskRunner(url, 2, paramss, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                try {
                    Log.e("showexperts",result);
                    // A response that is not a JSON array, or a record missing a required key,
                    // jumps to the catch below. Nothing is appended, page is unchanged and the
                    // layout is hidden, so the next scroll to the end retries the same page.
                    JSONArray jsonarray = new JSONArray(result);
                    // an empty page means there is nothing more to load
                    if (jsonarray.length() < 1) {
                        load_is_completed=true;
                    }

                    List<Expert> parsed = new ArrayList<Expert>();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject rec = jsonarray.getJSONObject(i);
                        Expert t = new Expert();
                        // id, name, family and province_id are required. A missing one throws and
                        // stops parsing at that record; the page's records are added to expertList
                        // only after all of them parsed. field_name and image are optional.
                        t.id = rec.getInt("id");
                        t.name = rec.getString("name");

                        t.family = rec.getString("family");
                        t.province_id = rec.getInt("province_id");

                        if (rec.has("field_name"))
                            t.field_name = rec.getString("field_name");
                        if (rec.has("image")) {
                            String imgurl = rec.getString("image");
                            t.profile_image = URLs.imagesUrl + imgurl;

                        }
                        parsed.add(t);

                    }
                    expertList.addAll(parsed);

                    // Adapter animation is switched off around notifyDataSetChanged. It is
                    // re-enabled in a runnable posted to the RecyclerView, so the re-enable runs
                    // after this callback returns rather than during the refresh.
                    mAdapter.setAnimationEnabled(false);
                    mAdapter.notifyDataSetChanged();
                    // page advances even for an empty response; in that case load_is_completed
                    // already blocks further loads.
                    page = page + 1;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setAnimationEnabled(true);

                        }
                    });

                    // Hiding the layout is what lets the scroll listener's visibility check start
                    // the next load.
                    loadinglayout.setVisibility(View.GONE);

                } catch (JSONException e) {
                    e.printStackTrace();
                    loadinglayout.setVisibility(View.GONE);

                }

            }
        }).execute();


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }

    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Only a drag re-arms the end-of-list trigger; the SETTLING and IDLE states leave
                // userScrolled unchanged.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // The last row is on screen when the first visible position plus the attached
                // child count equals the item count. For example, first visible 10 plus 5 children
                // equals 15 items loaded.
                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();

                // reached the end of the list: load the next page
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    // Cleared before the load check, so later onScrolled calls at the bottom
                    // during the same drag don't restart the animation.
                    userScrolled = false;
                    // The loading bar is shown while a page is on its way, so no second request
                    // for the same page starts.
                    if(!load_is_completed && loadinglayout.getVisibility() != View.VISIBLE)
                        loadinglayout.startAnimation(loadmore);
                }
            }
        });
    }
}
