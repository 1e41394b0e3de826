/*
 * Builds a home screen of experts inside a fragment. onCreateView inflates the layout, loads the
 * fonts, sets up a single-row horizontal RecyclerView over the shared newSeen list and sizes the
 * top banner from the screen width. It then starts two background requests: one fills a horizontal
 * strip of VIP cards, and loadHomepage fills the banners, the sized ad slots, the recently seen
 * row and the newest-members list before hiding the loading layout. Header links and the two top
 * banners are handled by onClick, other inflated views by their own listeners, and recycler rows
 * by a touch listener. Both request callbacks read rootView and the typefaces, so they depend on
 * onCreateView having assigned those first.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.JsonParser;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expert_Fragment_Javadi extends Fragment implements View.OnClickListener {

    View rootView;

    /**
     * Loaded from assets on each onCreateView and reused by the VIP callback for every card, so
     * cards only style correctly after onCreateView has run.
     */
    Typeface tfiransans, tfyekan, tfnazanin, tfshiraz, tftraffic;

    RecyclerView recyclerView;

    LinearLayout ll_general, loadinglayout;
    private LinearLayout dotsLayout, dotsLayout2;
    private TextView[] dots, dots2;


    /**
     * Backing list handed to the adapter by reference: loadHomepage clears and refills it in
     * place, and the row click listener indexes into it by adapter position.
     */
    private List<Expert> newSeen = new ArrayList<>();
    private Expert_Adapter_Horizontal mAdapter;
    private int province;

    LinearLayoutManager mLayoutManager = null;
    GridLayoutManager mGridLayoutManager = null;
    int currentPage = 0, currentPage2 = 0;
    int pastVisiblesItems, visibleItemCount, totalItemCount;

    final long DELAY_MS = 500;
    final long PERIOD_MS = 3000;

    /**
     * Set on each drag and cleared once the end of the row is reached, so the end-of-list check in
     * onScrolled fires once per drag rather than on every scroll frame.
     */
    private boolean userScrolled;
    private boolean load_is_completed;

    public Expert_Fragment_Javadi() {
        // Placeholder value; onCreateView overwrites it with Utils.getProvince before any request
        // is sent.
        province = 32;
        mLayoutManager = null;
        mGridLayoutManager = null;
        userScrolled = true;
        load_is_completed = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.expert_fragment_javadi, container, false);

        tfiransans = Typeface.createFromAsset(getActivity().getAssets(), "fonts/iransanse.ttf");
        tfyekan = Typeface.createFromAsset(getActivity().getAssets(), "fonts/yekan.ttf");
        tfnazanin = Typeface.createFromAsset(getActivity().getAssets(), "fonts/nazanin.ttf");
        tfshiraz = Typeface.createFromAsset(getActivity().getAssets(), "fonts/shiraz.ttf");
        tftraffic = Typeface.createFromAsset(getActivity().getAssets(), "fonts/traffic.ttf");
        ((TextView) rootView.findViewById(R.id.tv_general_all)).setOnClickListener(this);
        ((TextView) rootView.findViewById(R.id.tv_vip_all)).setOnClickListener(this);

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);


        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // The adapter receives newSeen itself, not a copy, which is why loadHomepage only needs
        // notifyDataSetChanged after changing the list.
        mAdapter = new Expert_Adapter_Horizontal(getActivity(), newSeen);
        mAdapter.setAnimationEnabled(true);
        recyclerView.setHasFixedSize(true);

        // single-row horizontal grid
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1, GridLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mGridLayoutManager);

        recyclerView.setAdapter(mAdapter);

        implementScrollListener();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // position is an adapter position, and the adapter is backed by newSeen, so this
                // is the expert shown in the tapped row; its id is passed to View_Expert as
                // dest_id.
                Expert exp = newSeen.get(position);

                Intent intent = new Intent(getActivity(), View_Expert.class);
                intent.putExtra("dest_id", exp.id);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));

        province = Utils.getProvince(getActivity());

        ll_general = rootView.findViewById(R.id.ll_general);
        loadinglayout = rootView.findViewById(R.id.loadingLayout);

        mLayoutManager = new LinearLayoutManager(getActivity());
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int scMainHeight = dm.heightPixels;
        int scMainWidth = dm.widthPixels;

        LinearLayout ll_advertise = rootView.findViewById(R.id.ll_advertise);
        // Half the screen width plus a 12sp margin, scaled to a 16:9 height with integer division
        // at each step. For example, a width of 1080 and a margin of 36 px give 1116 / 2 = 558,
        // 558 / 16 = 34 (truncated), and 34 * 9 = 306 px.
        int ad_pHeight = ((scMainWidth + ToolsFragment.convertSpToPixels(12, getActivity()))) / 2 / 16 * 9;
        LinearLayout.LayoutParams ad_layoutParams = (LinearLayout.LayoutParams) ll_advertise.getLayoutParams();
        ad_layoutParams.height = ad_pHeight;
        ll_advertise.setLayoutParams(ad_layoutParams);


        new TaskRunner(URLs.vip_all, 2, null, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                ArrayList<Expert> vips = JsonParser.readVIPExperts(result);

                // An empty result leaves the VIP section hidden; it is only made visible once at
                // least one expert has been parsed.
                if (vips.size() <= 0)
                    return;

                rootView.findViewById(R.id.rl_vip_main).setVisibility(View.VISIBLE);
                // The callback runs after the request finishes, when the fragment may already be
                // detached; without an activity the inflater and Picasso calls below cannot run,
                // so the loop skips each item.
                if (getActivity() == null)
                    return;

                LinearLayout ll_vip = rootView.findViewById(R.id.ll_vip);

                for (int j = 0; j < vips.size(); j++) {
                    if (getActivity() == null)
                        continue;
                    View vipitem = LayoutInflater.from(getActivity()).inflate(R.layout.vip_javadi, null);
                    ImageView expimage = vipitem.findViewById(R.id.imageView1);
                    TextView name = vipitem.findViewById(R.id.title);
                    TextView expertise = vipitem.findViewById(R.id.field);
                    TextView views = vipitem.findViewById(R.id.views);
                    TextView city = vipitem.findViewById(R.id.city);
                    TextView tv_mobile = vipitem.findViewById(R.id.tv_mobile);
                    // The stored mobile number is shown with a leading zero added in front of it.
                    tv_mobile.setText("0" + vips.get(j).mobile);
                    name.setText(vips.get(j).toString());
                    expertise.setText(vips.get(j).field_name);
                    city.setText(vips.get(j).province);
                    // The monthly view count is followed by a fixed label from the string literal.
                    views.setText(vips.get(j).views_count + " " + "بازدید در ماه اخیر");
                    tv_mobile.setTypeface(tftraffic);
                    name.setTypeface(tfiransans);
                    city.setTypeface(tfnazanin);
                    views.setTypeface(tfyekan);
                    expertise.setTypeface(tfnazanin);

                    Picasso.with(getActivity())
                            .load(URLs.imagesUrl + vips.get(j).profile_image)
                            .resize(256, 256)
                            .into(expimage);

                    // The expert id is boxed as an Integer in the tag; the click handler unboxes
                    // it with an (int) cast to build a custom-scheme URI carrying that id.
                    vipitem.setTag(vips.get(j).id);
                    vipitem.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent i = new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("jobvakil://" + "www.company.example/proview/?id=" + (int) v.getTag()));
                            startActivity(i);
                        }
                    });
                    ll_vip.addView(vipitem);
                }
            }
        }).execute();


        loadHomepage(-1);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    private void addBottomDots(int currentPage) {
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(20);
            dots[i].setTextColor(inactiveColors[1]);
            dotsLayout.addView(dots[i]);
        }

        if (dots.length > 0)
            dots[currentPage].setTextColor(activeColors[1]);
    }

    private void addBottomDots2(int currentPage) {
        int[] activeColors = getResources().getIntArray(R.array.array_dot_active);
        int[] inactiveColors = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout2.removeAllViews();
        for (int i = 0; i < dots2.length; i++) {
            dots2[i] = new TextView(getActivity());
            dots2[i].setText(Html.fromHtml("&#8226;"));
            dots2[i].setTextSize(20);
            dots2[i].setTextColor(inactiveColors[1]);
            dotsLayout2.addView(dots2[i]);
        }

        if (dots2.length > 0)
            dots2[currentPage].setTextColor(activeColors[1]);
    }

    private void loadHomepage(final int group) {
        // The device id, page 0, the group and a count of 15 are sent as the request body;
        // onCreateView passes -1 as the group.
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        new ServiceHandler();
        List<NameValuePair> data = new ArrayList<>(5);
        data.add(new BasicNameValuePair("device_id", android_id));
        data.add(new BasicNameValuePair("page", "0"));
        data.add(new BasicNameValuePair("group", group + ""));
        data.add(new BasicNameValuePair("count", "15"));
        // The loading dialog is prepared before the request starts; the callback hides
        // loadinglayout on both the success and the JSON-error paths.
        Utils.prepareLoadingDialog(getActivity(), true);
        new TaskRunner(URLs.homepage, 2, data, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {

                try {
                    JSONObject jsonobj = new JSONObject(result);
                    // getJSONArray throws JSONException if a key is missing, which skips every
                    // later section and jumps to the catch, so the response must contain all four
                    // arrays: advertisements, advertisements2, lastseens and lastmembers.
                    JSONArray jsonarry = jsonobj.getJSONArray("advertisements");
                    if (jsonarry.length() > 0) {
                        rootView.findViewById(R.id.ll_advertise).setVisibility(View.VISIBLE);
                        ImageView adimg1 = rootView.findViewById(R.id.iv_advertise1);
                        JSONObject advobj = jsonarry.getJSONObject(0);
                        Picasso.with(getActivity())
                                .load(URLs.imagesUrl + advobj.getString("advertise_image"))
                                .into(adimg1);
                        adimg1.setTag(advobj.getString("advertise_link"));
                        // Both top banners share the fragment's onClick, which reads the link back
                        // from the tag set just before.
                        adimg1.setOnClickListener(Expert_Fragment_Javadi.this);
                        ((CardView) adimg1.getParent()).setVisibility(View.VISIBLE);

                    }
                    // A second top banner is shown only when at least two advertisements arrive;
                    // anything past the second entry is ignored.
                    if (jsonarry.length() > 1) {
                        ImageView adimg2 = rootView.findViewById(R.id.iv_advertise2);
                        JSONObject advobj = jsonarry.getJSONObject(1);
                        Picasso.with(getActivity())
                                .load(URLs.imagesUrl + advobj.getString("advertise_image"))
                                .into(adimg2);
                        adimg2.setTag(advobj.getString("advertise_link"));
                        adimg2.setOnClickListener(Expert_Fragment_Javadi.this);
                        ((CardView) adimg2.getParent()).setVisibility(View.VISIBLE);
                    }


                    jsonarry = jsonobj.getJSONArray("advertisements2");
                    if (jsonarry.length() > 0) {
                        LinearLayout[] ll_advs = new LinearLayout[4];

                        ll_advs[0] = rootView.findViewById(R.id.ll_advertise1);
                        ll_advs[1] = rootView.findViewById(R.id.ll_advertise2);
                        ll_advs[2] = rootView.findViewById(R.id.ll_advertise3);
                        ll_advs[3] = rootView.findViewById(R.id.ll_advertise4);

                        DisplayMetrics dm = new DisplayMetrics();
                        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                        int scMainWidth = dm.widthPixels;
                        int padding_h = ToolsFragment.convertSpToPixels(20, getActivity());
                        // The slot width adds 20sp of padding to the screen width; each ad height
                        // below is scaled from this value rather than from the bare screen width.
                        int scMainWidthP = scMainWidth + padding_h;
                        JSONObject advobj;
                        for (int i = 0; i < jsonarry.length(); i++) {
                            LinearLayout ll_adv = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.advertise2, null);
                            ImageView adimg1 = ll_adv.findViewById(R.id.iv_advertise);
                            advobj = jsonarry.getJSONObject(i);
                            Picasso.with(getActivity())
                                    .load(URLs.imagesUrl + advobj.getString("advertise_image"))
                                    .into(adimg1);
                            adimg1.setTag(advobj.getString("advertise_link"));
                            adimg1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View img) {
                                    String url = (String) img.getTag();
                                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                    startActivity(intent);
                                }
                            });

                            LinearLayout.LayoutParams p_params = (LinearLayout.LayoutParams) ll_adv.getLayoutParams();
                            int adW = advobj.getInt("advertise_width");
                            int adH = advobj.getInt("advertise_height");
                            int padding = ToolsFragment.convertSpToPixels(6.0f, getActivity());
                            // Keeps the server's aspect ratio at the padded width, then adds 6sp.
                            // For example, a 600x200 ad with a padded width of 1140 gives 200 *
                            // 1140 / 600 = 380 px plus the padding. An advertise_width of 0 throws
                            // ArithmeticException, which the JSONException catch does not handle.
                            int ad_view_pH = adH * scMainWidthP / adW + padding;
                            // The view was inflated without a parent, so fresh LinearLayout params
                            // are built here with full width and the computed height.
                            LinearLayout.LayoutParams ad_lpars = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ad_view_pH);
                            ll_adv.setLayoutParams(ad_lpars);

                            // advertise_tag picks one of the four slot containers, so it must be 0
                            // to 3; any other value throws ArrayIndexOutOfBoundsException.
                            ll_advs[advobj.getInt("advertise_tag")].addView(ll_adv);
                        }
                    }

                    jsonarry = jsonobj.getJSONArray("lastseens");
                    newSeen.clear();
                    RelativeLayout ll_seen_header = rootView.findViewById(R.id.ll_lastseen_header);
                    if (jsonarry.length() > 0)
                        ll_seen_header.setVisibility(View.VISIBLE);

                    JSONObject jsobj;
                    for (int i = 0; i < jsonarry.length(); i++) {
                        jsobj = jsonarry.getJSONObject(i);
                        Expert expert = new Expert();
                        expert.id = jsobj.getInt("id");
                        expert.name = jsobj.getString("name");
                        expert.family = jsobj.getString("family");
                        expert.expert_group = jsobj.getInt("expert_group");
                        expert.province_id = jsobj.getInt("province_id");
                        expert.profile_image = jsobj.getString("image");
                        if (jsobj.has("field_name"))
                            expert.field_name = jsobj.getString("field_name");
                        // Entries are appended to newSeen, which the adapter shares. The list is
                        // cleared above, so a view made again shows the rows once.
                        newSeen.add(expert);
                    }
                    // Animation is switched off for the bulk refresh and switched back on in a
                    // Runnable posted to the RecyclerView, which runs after the rebind pass, so
                    // only later changes animate.
                    mAdapter.setAnimationEnabled(false);
                    mAdapter.notifyDataSetChanged();
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            mAdapter.setAnimationEnabled(true);
                        }
                    });


                    jsonarry = jsonobj.getJSONArray("lastmembers");
                    RelativeLayout ll_general_header = rootView.findViewById(R.id.ll_general_header);
                    if (jsonarry.length() > 0)
                        ll_general_header.setVisibility(View.VISIBLE);

                    for (int i = 0; i < jsonarry.length(); i++) {
                        jsobj = jsonarry.getJSONObject(i);
                        Expert expert = new Expert();
                        expert.id = jsobj.getInt("id");
                        expert.name = jsobj.getString("name");
                        expert.family = jsobj.getString("family");
                        expert.expert_group = jsobj.getInt("expert_group");
                        expert.profile_image = jsobj.getString("image");
                        expert.province_id = jsobj.getInt("province_id");
                        if (jsobj.has("field_name"))
                            expert.field_name = jsobj.getString("field_name");

                        // The expert is parsed before this check, but without an attached activity
                        // nothing can be inflated, so that entry is dropped.
                        if (getActivity() == null)
                            continue;

                        View gen_item = LayoutInflater.from(getActivity()).inflate(R.layout.expert_general_item_javadi, null);
                        ImageView expimage = gen_item.findViewById(R.id.imageView1);

                        Utils.setLocked(expimage);
                        TextView name = gen_item.findViewById(R.id.name);
                        TextView expertise = gen_item.findViewById(R.id.field);
                        TextView city = gen_item.findViewById(R.id.city);
                        name.setText(expert.toString());

                        city.setText(Utils.getProvinceName(getActivity(), expert.province_id));
                        expertise.setText(expert.field_name);

                        // Experts in group 0 get a fixed drawable instead of the avatar.
                        if (expert.expert_group == 0) {
                            expimage.setImageResource(R.drawable.letterk);
                        }
                        ll_general.addView(gen_item);
                        // The item was inflated with a null root, so it has no layout params until
                        // addView gives it LinearLayout params; the margins can only be set after
                        // adding it.
                        LinearLayout.LayoutParams tflparam = (LinearLayout.LayoutParams) gen_item.getLayoutParams();
                        tflparam.setMargins(3, 4, 3, 5);
                        gen_item.setLayoutParams(tflparam);
                        gen_item.setTag(expert.id);
                        gen_item.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent i = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("jobvakil://" + "www.company.example/view/?id=" + (int) v.getTag()));
                                startActivity(i);
                            }
                        });
                    }

                    SwipeRefreshLayout swipe = rootView.findViewById(R.id.swipe);

                    // Stops the pull-to-refresh spinner if this load was started by a swipe.
                    if (swipe.isRefreshing()) {
                        swipe.setRefreshing(false);
                    }
                    loadinglayout.setVisibility(View.GONE);

                } catch (JSONException e) {
                    // On a parse error, sections filled before the failing key remain on screen,
                    // and only the loading layout is hidden.
                    e.printStackTrace();
                    loadinglayout.setVisibility(View.GONE);
                }

            }
        }).execute();
    }


    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // If scroll state is touch scroll then set userScrolled
                // true
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;

                }

            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Here get the child count, item count and visibleitems
                // from layout manager

                visibleItemCount = mGridLayoutManager.getChildCount();
                totalItemCount = mGridLayoutManager.getItemCount();
                // These values come from mGridLayoutManager, the manager set on recyclerView.
                pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();

                // When the user has scrolled to the last item,
                // set userScrolled to false
                if (userScrolled && (visibleItemCount + pastVisiblesItems == totalItemCount)) {
                    userScrolled = false;

                    if (!load_is_completed) {

                        load_is_completed = load_is_completed;


                    }

                }

            }

        });
    }



    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_general_all:
                Intent orgIntent = new Intent(getActivity(), Show_Experts.class);
                // A default Filter is passed with the show_experts URL, so the list screen starts
                // unfiltered under the newest-members title.
                SearchFilterActivity.Filter filter = new SearchFilterActivity.Filter();

                Bundle bundle = new Bundle();
                bundle.putString("title", getString(R.string.newest_members));
                bundle.putString("url", URLs.show_experts);
                bundle.putSerializable("filter", filter);
                orgIntent.putExtras(bundle);
                startActivity(orgIntent);
                break;
            case R.id.tv_vip_all:
                orgIntent = new Intent(getActivity(), Show_Experts.class);
                filter = new SearchFilterActivity.Filter();
                // The VIP list uses the vip_all URL, with the filter's group set to 0.
                filter.group = 0;

                bundle = new Bundle();
                bundle.putString("title", getString(R.string.vip));
                bundle.putString("url", URLs.vip_all);
                bundle.putSerializable("filter", filter);
                orgIntent.putExtras(bundle);
                startActivity(orgIntent);
                break;
            case R.id.iv_advertise1:
            case R.id.iv_advertise2:
                // The tag holds the advertise_link string that loadHomepage stored. Only the two
                // top banners reach this case; the slot ads use their own listener.
                String url = (String) v.getTag();

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
                break;

        }

    }

}
