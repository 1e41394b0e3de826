/*
 * Shows experts of one province as a list filled page by page from the show_experts endpoint, 15
 * rows per page. onCreateView builds the list and requests page 0 at once. Later pages start when
 * a user scroll reaches the end and plays a fade, whose start calls loadExperts. setProvince and a
 * search click clear the list, reset the page counter and load again. Each reply is a JSON array
 * whose records are appended to the list that Expert_Adapter shares, and an empty array stops
 * further paging.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expert_Fragment_Vertical extends Fragment implements View.OnClickListener{
    View root;
    private List<Expert> expertList = new ArrayList<>();
    /**
     * Starts at 32, is replaced in onCreateView by Utils.getProvince and later by setProvince. It
     * is sent as province_id on each request.
     */
    private int province = 32;
    /**
     * Zero-based page number. The resets set it to 0, and it rises by one after each reply that
     * parses.
     */
    public int page = 0;
    LinearLayoutManager mLayoutManager=null;
    GridLayoutManager mGridLayoutManager=null;

    int totalItemCount;
    int visibleItemCount;
    int pastVisiblesItems;

    private SearchFilterActivity.Filter filter=null;

    private RecyclerView recyclerView;
    private Expert_Adapter mAdapter;
    private boolean userScrolled=true;
    /**
     * Starts false, unlike the search screen, because onCreateView loads the first page straight
     * away.
     */
    private boolean load_is_completed=false;
    LinearLayout loadinglayout;
    Animation loadmore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.expert_fragment_vertical,
                container, false);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        province= Utils.getProvince(getActivity());
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The adapter shares expertList, so appends and clears in this class change what it shows
        // once notifyDataSetChanged is called.
        mAdapter = new Expert_Adapter(getActivity(), expertList);
        mAdapter.setAnimationEnabled(true);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        implementScrollListener();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Every expert here opens View_Expert with its id under "dest_id"; this screen has
                // no VIP branch.
                Expert expert = expertList.get(position);
                Intent intent = new Intent(getActivity(), View_Expert.class);
                intent.putExtra("dest_id", expert.id);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
        recyclerView.setAdapter(mAdapter);

        loadmore = new AlphaAnimation(0.0f, 1.0f);
        loadmore.setInterpolator(new DecelerateInterpolator());
        loadmore.setDuration(200);
        loadmore.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

                // Here the fetch starts as the fade begins, not when it ends. The bar is made
                // visible first, which blocks the scroll listener from starting another load until
                // the reply hides it.
                loadinglayout.setVisibility(View.VISIBLE);
                if(!load_is_completed){
                    loadExperts();
                }else{
                    // Once the last page has arrived, the bar is hidden again without a request.
                    loadinglayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Must be assigned before the first animation or response touches it. The direct
        // loadExperts call below only reads it in its response callback.
        loadinglayout = (LinearLayout) root.findViewById(R.id.loadingLayout);
        // The first page is requested directly, without the fade, so the bar is not shown for it.
        loadExperts();

        return  root;
    }
    private void loadExperts() {
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        ServiceHandler sh = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<NameValuePair>(8);
        params.add(new BasicNameValuePair("token", "token"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("page", "" + page));
        // Each page asks for 15 rows, of the province that setProvince chose.
        params.add(new BasicNameValuePair("count", "15"));
        // Filter values above -1 are added after this as further parameters.
        params.add(new BasicNameValuePair("province_id", "" + province));

        if(filter!=null){
            if(filter.province_id>-1)
                params.add(new BasicNameValuePair("province_id",filter.province_id+""));
            if(filter.city_id>-1)
               params.add(new BasicNameValuePair("city_id",filter.city_id+""));
            if(filter.field_code>-1)
               params.add(new BasicNameValuePair("field_code",filter.field_code+""));
          if(filter.abilities_qual_id>-1)
             params.add(new BasicNameValuePair("abilities_qual_id",filter.abilities_qual_id+""));

        }
        Utils.prepareLoadingDialog(getActivity(),true);
        // The 2 and the listener are passed to TaskRunner, and the runner is started at the end of
        // loadExperts.
        TaskRunner runner = new TaskRunner(URLs.show_experts, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String response) {
                try {
                    Log.e("showexperts", response);
                    // The reply must be a top-level JSON array. Anything else throws a
                    // JSONException, handled in the catch below.
                    JSONArray jsonArray = new JSONArray(response);
                    // An empty page marks the end. Later end-of-list scrolls then hide the bar
                    // without fetching.
                    if (jsonArray.length() < 1) {
                        load_is_completed = true;
                    }
                    // The page is added only once every record has parsed, so a failed page
                    // that is requested again does not repeat its first records.
                    List<Expert> parsed = new ArrayList<>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonexpert = jsonArray.getJSONObject(i);
                        Expert expert = new Expert();

                        expert.id = jsonexpert.getInt("id");
                        expert.name = jsonexpert.getString("name");
                        expert.family = jsonexpert.getString("family");
                        // Only id, name, family, province_id and, when present, image are read
                        // from each record.
                        expert.province_id = jsonexpert.getInt("province_id");
                        if (jsonexpert.has("image")) {
                            expert.profile_image = URLs.imagesUrl + jsonexpert.getString("image");
                        }
                        parsed.add(expert);
                    }
                    expertList.addAll(parsed);
                    // Item animation is off during the bulk refresh and turned back on by a
                    // runnable posted to the list's queue, which runs after this callback returns.
                    mAdapter.setAnimationEnabled(false);
                    mAdapter.notifyDataSetChanged();
                    // Advances only after a full parse; after an error the same page number is
                    // requested next time.
                    page = page + 1;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setAnimationEnabled(true);
                        }
                    });
                    loadinglayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // load_is_completed stays as it was, so a later end-of-list scroll retries the
                    // same page.
                    loadinglayout.setVisibility(View.GONE);
                }
            }
        });
        runner.execute();
    }
    private void implementScrollListener() {

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // SCROLL_STATE_TOUCH_SCROLL and RecyclerView.SCROLL_STATE_DRAGGING are both 1, so
                // this matches the start of a finger drag.
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, final int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mLayoutManager.getChildCount();
                totalItemCount = mLayoutManager.getItemCount();
                pastVisiblesItems = mLayoutManager.findFirstVisibleItemPosition();


                // Same end-of-list test as the search screen: first visible position + visible
                // count == item count. No load starts while the loading bar shows a page on its way.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    // Cleared before the load check, so one drag triggers at most one load
                    // attempt.
                    userScrolled = false;
                    if (!load_is_completed && loadinglayout.getVisibility() != View.VISIBLE) {
                        loadinglayout.startAnimation(loadmore);
                    }
                }
            }
        });
    }

    /**
     * Clears the list and page, then plays the fade, whose start loads page 0 of the new province.
     * It touches mAdapter and loadinglayout, so it must run after onCreateView.
     */
    public void setProvince(int province) {
        load_is_completed = false;
        this.province = province;
        page = 0;
        expertList.clear();
        mAdapter.notifyDataSetChanged();
        loadinglayout.startAnimation(loadmore);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.filter:
                if (filter == null) {
                    Intent intent = new Intent(getActivity(), SearchFilterActivity.class);
                    // Started from the host activity with request code TabbedActivity.FILTER, so
                    // the result arrives in that activity.
                    getActivity().startActivityForResult(intent, TabbedActivity.FILTER);
                } else {
                    Intent intent = new Intent(getActivity(), SearchFilterActivity.class);
                    // An existing filter is passed under the "filter" extra.
                    intent.putExtra("filter", filter);
                    getActivity().startActivityForResult(intent, TabbedActivity.FILTER);
                }
                break;
            case R.id.search:
                load_is_completed = false;
                page = 0;
                expertList.clear();
                mAdapter.notifyDataSetChanged();
                // This reset loads directly without the fade, so the loading bar is not shown for
                // this request.
                loadExperts();
                break;
        }
    }
}
