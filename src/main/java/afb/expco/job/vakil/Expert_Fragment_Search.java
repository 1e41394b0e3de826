/*
 * Shows experts whose name matches the typed text, narrowed by an optional filter, loaded page by
 * page from the search endpoint. onCreateView wires the views, the scroll listener and a short
 * fade on the loading bar. When that fade ends, loadExperts runs. Search, the keyboard's search
 * action and setFilter reset the page counter, the list and the adapter, then play the fade. Each
 * reply is parsed and appended to the list that Search_Adapter shares, and page advances by one.
 * After that, reaching the list's end replays the fade while load_is_completed is false and the
 * bar is hidden.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search screen. The list stays empty until the search button or setFilter starts a fetch. Each
 * fetch appends that page's "vip" entries and then its "general" entries to expertList, and the
 * next page loads when the user scrolls to the end.
 */
public class Expert_Fragment_Search extends Fragment implements View.OnClickListener{
    View root;
    private List<Expert> expertList = new ArrayList<>();
    /**
     * Starts at 32 and is replaced in onCreateView with the value from Utils.getProvince.
     */
    private int province = 32;
    /**
     * Zero-based page number sent with each request. Search and setFilter reset it to 0, and it
     * rises by one only after a reply parses.
     */
    public int page = 0;
    /**
     * The scroll listener reads its positions from this manager, the one set on the list in
     * onCreateView.
     */
    LinearLayoutManager mLayoutManager=null;
    GridLayoutManager mGridLayoutManager=null;

    /**
     * These three are refreshed on every scroll event and feed only the end-of-list test.
     */
    int totalItemCount;
    int visibleItemCount;
    int pastVisiblesItems;
    ImageView im_filter;
    LinearLayout ll_filter;
    Button search;
    EditText etSearch;

    private SearchFilterActivity.Filter filter=null;

    private RecyclerView recyclerView;
    private Search_Adapter mAdapter;
    /**
     * Set when a touch scroll begins and cleared once the end is reached, so a single drag starts
     * at most one end-of-list load.
     */
    private boolean userScrolled=true;
    /**
     * Starts true so that no scroll-triggered load happens before the first search. Search and
     * setFilter set it false, and a reply with an empty "general" array sets it true again.
     */
    private boolean load_is_completed=true;
    LinearLayout loadinglayout;
    /**
     * Fade-in of the loading bar; the listener set on it decides at the fade's end whether to
     * fetch.
     */
    Animation loadmore;
    /**
     * The page request last started. A new search or filter cancels it, so a reply to the old
     * search is dropped.
     */
    private TaskRunner runner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
     root = inflater.inflate(R.layout.expert_fragment_search,
                container, false);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        province= Utils.getProvince(getActivity());
        ll_filter = (LinearLayout) root.findViewById(R.id.ll_filter);
        im_filter = (ImageView) root.findViewById(R.id.im_filter);
        ll_filter.setOnClickListener(this);
        search =(Button) root.findViewById(R.id.search);
        search.setOnClickListener(this);
        etSearch =(EditText) root.findViewById(R.id.etSearch);
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The adapter is given expertList itself, so the parse callback's addAll and the resets'
        // clear change what it shows.
        mAdapter = new Search_Adapter(getActivity(), expertList);
        mAdapter.setAnimationEnabled(true);
        recyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(getActivity());
        mGridLayoutManager = new GridLayoutManager(getActivity(),2);
        // Only the linear manager is set on the list, and implementScrollListener reads
        // mLayoutManager, so changing the manager means changing the scroll test too.
        recyclerView.setLayoutManager(mLayoutManager);
        implementScrollListener();
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // position indexes expertList, which the adapter shares, so every append or clear
                // must be followed by notifyDataSetChanged.
                Expert expert = expertList.get(position);
                // Only entries parsed from the "vip" array get weight 1; "general" entries keep
                // the Expert default.
                if(expert.weight==1){
                    // VIP experts open their profile page through the app's deep link
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("jobvakil://www.exp-co.com/proview/?id="+Utils.encryptKey(""+expert.id)));

                    startActivity(intent);
                }else {

                    // General experts open View_Expert with their id under "dest_id".
                    Intent intent = new Intent(getActivity(), View_Expert.class);
                    intent.putExtra("dest_id", expert.id);
                    startActivity(intent);
                }

            }

            @Override
            public void onLongClick(View view, int position) {

            }

        }));
        recyclerView.setAdapter(mAdapter);

        loadinglayout = (LinearLayout) root.findViewById(R.id.loadingLayout);

        // Fades from fully transparent to opaque over 200 ms, slowing toward the end.
        loadmore = new AlphaAnimation(0.0f, 1.0f);
        loadmore.setInterpolator(new DecelerateInterpolator());
        loadmore.setDuration(200);
        loadmore.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The bar stays visible while the request runs, and that visibility is what stops
                // the scroll listener from starting a second load.
                loadinglayout.setVisibility(View.VISIBLE);
                if(!load_is_completed){
                    loadExperts();
                }else{
                    // Nothing is fetched once the last page has arrived, so the bar is hidden
                    // again at once.
                    loadinglayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the search action is handled here; any other action returns false and the
                // editor's default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideKeyboard(etSearch);
                    // Goes through the search button's click, so the keyboard path cancels, clears
                    // and reloads the same way.
                    search.performClick();

                    handled = true;
                }
                return handled;
            }
        });
        return root;
    }

    protected void hideKeyboard(View view)
    {
        // The input method manager is taken from the application context, and flag 0 hides the
        // keyboard without extra conditions.
        InputMethodManager in = (InputMethodManager) view.getContext().getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        in.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void loadExperts() {
        // The device's ANDROID_ID is sent with every page request as device_id.
        String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        ServiceHandler sh = new ServiceHandler();
        List<NameValuePair> params = new ArrayList<NameValuePair>(10);
        params.add(new BasicNameValuePair("token", "token"));
        params.add(new BasicNameValuePair("device_id", deviceId));
        params.add(new BasicNameValuePair("page", "" + page));
        // The text is read anew for each page, so editing the box without pressing search changes
        // the query for later scroll-loaded pages.
        params.add(new BasicNameValuePair("name", "" + etSearch.getText().toString()));

        if(filter!=null){
            // Location ids are sent only when a province or city position is chosen. For example,
            // province_pos 2 and city_pos 0 give 2 > 0, so province_id goes out if it is above -1.
            // Two zero positions send neither id, even if the ids are set.
            if(filter.province_pos+filter.city_pos>0){
                if(filter.province_id>-1)
                    params.add(new BasicNameValuePair("province_id",filter.province_id+""));
                if(filter.city_id>-1)
                    params.add(new BasicNameValuePair("city_id",filter.city_id+""));
           }

           // -1 marks an unset filter value, and each unset value is left out of the request.
           if(filter.gender>-1)
               params.add(new BasicNameValuePair("gender",filter.gender+""));
           if(filter.group>-1)
               params.add(new BasicNameValuePair("group",filter.group+""));
          if(filter.field_code>-1)
              params.add(new BasicNameValuePair("field_code",filter.field_code+""));
           if(filter.abilities_qual_id>-1)
               params.add(new BasicNameValuePair("abilities_qual_id",filter.abilities_qual_id+""));

        }

        // Kept in the field so that search and setFilter can cancel it before starting a new
        // search.
        runner = new TaskRunner(URLs.search_experts, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String response) {
                try {
                    // The reply must be an object holding both a "vip" and a "general" array. If
                    // either is missing, a JSONException jumps to the catch, and the list and page
                    // stay as they were.
                    JSONObject jsonObject = new JSONObject(response);
                    JSONArray jsonVipArray = jsonObject.getJSONArray("vip");
                    // The page's rows are added to expertList only after all of them parsed.
                    List<Expert> parsed = new ArrayList<>();
                    if(jsonVipArray.length()>0){
                        for (int i = 0; i < jsonVipArray.length(); i++) {
                            JSONObject jsonexpert = jsonVipArray.getJSONObject(i);
                            Expert expert = new Expert();
                            expert.id = jsonexpert.getInt("id");
                            expert.name = jsonexpert.getString("name");
                            expert.family = jsonexpert.getString("family");
                            expert.mobile = jsonexpert.getString("mobile");
                            expert.province_id = jsonexpert.getInt("province_id");
                            // Marks the row as VIP so the click handler opens it through the deep
                            // link.
                            expert.weight=1;
                            // expert_group is read only for VIP rows and only when the key is
                            // present.
                            if (jsonexpert.has("expert_group"))
                                expert.expert_group = jsonexpert.getInt("expert_group");

                            if (jsonexpert.has("field_name")) {
                                expert.field_name = jsonexpert.getString("field_name");
                            }
                            if (jsonexpert.has("image")) {

                                // The server gives a relative image path, prefixed here with
                                // URLs.imagesUrl.
                                expert.profile_image = URLs.imagesUrl + jsonexpert.getString("image");
                            }

                            parsed.add(expert);

                        }
                    }

                    JSONArray jsonArray = jsonObject.getJSONArray("general");
                    // An empty "general" array ends paging, but that reply's VIP rows are still
                    // appended below.
                    if (jsonArray.length() < 1) {
                        load_is_completed = true;
                    }
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonexpert = jsonArray.getJSONObject(i);
                        Expert expert = new Expert();
                        expert.id = jsonexpert.getInt("id");
                        expert.name = jsonexpert.getString("name");
                        expert.family = jsonexpert.getString("family");
                        expert.mobile = jsonexpert.getString("mobile");
                        expert.province_id = jsonexpert.getInt("province_id");

                        if (jsonexpert.has("field_name")) {
                            expert.field_name = jsonexpert.getString("field_name");
                        }
                        if (jsonexpert.has("image")) {

                            expert.profile_image = URLs.imagesUrl + jsonexpert.getString("image");
                        }

                        parsed.add(expert);
                    }
                    expertList.addAll(parsed);
                    // Item animation is off for the bulk refresh and turned back on by a runnable
                    // posted to the list's queue, which runs after this callback returns.
                    mAdapter.setAnimationEnabled(false);
                    mAdapter.notifyDataSetChanged();
                    // Incremented only after every row parsed, so a failed page is asked for
                    // again, with the same number, on the next load.
                    page = page + 1;
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setAnimationEnabled(true);
                        }
                    });
                    loadinglayout.setVisibility(View.GONE);
                    // The list can be empty here only when no earlier page added rows, so the
                    // toast reports a search with no results at all.
                    if (expertList.isEmpty()) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getActivity(), "نتیجه ای یافت نشد", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // load_is_completed is left unchanged here, so the next end-of-list scroll
                    // retries the same page.
                    e.printStackTrace();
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


                // The end is reached when the first visible position plus the visible count equals
                // the item count. For example, 10 + 5 == 15 with 15 rows.
                // No load starts while the loading bar shows a page on its way.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    // Cleared before the load check, so further scroll events in the same drag
                    // cannot retrigger it even when no load starts.
                    userScrolled = false;
                    if (!load_is_completed && loadinglayout.getVisibility() != View.VISIBLE) {
                        loadinglayout.startAnimation(loadmore);

                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_filter:
                // The filter screen is started from the host activity with request code
                // TabbedActivity.FILTER, so its result goes to that activity and not to this
                // fragment.
                if (filter == null) {
                    Intent intent = new Intent(getActivity(), SearchFilterActivity.class);
                    getActivity().startActivityForResult(intent, TabbedActivity.FILTER);
                } else {
                    Intent intent = new Intent(getActivity(), SearchFilterActivity.class);
                    // When a filter exists, it is passed under the "filter" extra.
                    intent.putExtra("filter", filter);
                    getActivity().startActivityForResult(intent, TabbedActivity.FILTER);
                }
              break;
            case R.id.search:
                // The list is cleared and the adapter notified before the fade, and a request
                // still on its way is cancelled, so the page 0 fetch appends to an empty list.
                if (runner != null)
                    runner.cancel(false);
                load_is_completed = false;
                page = 0;
                expertList.clear();
                mAdapter.notifyDataSetChanged();
                // The fetch starts only when this fade ends, through the animation listener.
                loadinglayout.startAnimation(loadmore);
                break;

        }
    }
    /**
     * Stores the given filter, or clears it on null, and shows the matching icon. It then resets
     * and reloads like the search button. It uses im_filter, mAdapter and loadinglayout, so it
     * must run after onCreateView.
     */
    public void setFilter(SearchFilterActivity.Filter filter){
        if(filter!=null){
            this.filter=filter;
        }else{
            this.filter=null;
        }

        if(filter!=null){
            im_filter.setImageResource(R.drawable.ab_filter_on);
        }else{
            im_filter.setImageResource(R.drawable.ab_filter_off);
        }
        if (runner != null)
            runner.cancel(false);
        load_is_completed = false;
        page = 0;
        expertList.clear();
        mAdapter.notifyDataSetChanged();
        loadinglayout.startAnimation(loadmore);
    }
}
