/*
 * Shows two horizontal, paged lists of experts for the current province, group 0 and group 1, each
 * above its own auto-advancing VIP slider. onCreateView wires both lists to adapters, click
 * handlers and a scroll listener, then requests the first page of each group and fetches the two
 * VIP lists. loadExperts sends a request with the group's page number and appends the parsed
 * experts to that group's list. The scroll listener on the first list plays the loadmore fade, and
 * when the fade ends the next page of both groups is requested unless load_is_completed is set.
 * Each slider's Timer posts page changes to a Handler, and onPause cancels both timers.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.JsonParser;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.widgets.VipPagerAdapter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Expert_Fragment_Horizontal extends Fragment {
    private RecyclerView recyclerView,recyclerView2;
    private Expert_Adapter_Horizontal mAdapter,mAdapter2;
    /**
     * Backs mAdapter and is appended to by loadExperts for group 0. setProvince clears it.
     */
    private List<Expert> expertList = new ArrayList<Expert>();
    /**
     * The same as expertList, but for group 1, which backs mAdapter2.
     */
    private List<Expert> expertList2 = new ArrayList<Expert>();
    /**
     * Replaced in onCreateView by Utils.getProvince before any request is sent, and later by
     * setProvince.
     */
    private int province=32;
    /**
     * page[group] is the next page number to request for that group. loadExperts increments it,
     * and setProvince resets both entries to 0.
     */
    public int[] page={0,0};
    View root;
    /**
     * Rewritten on every onScrolled call of the first list, from mGridLayoutManager.
     */
    int pastVisiblesItems, visibleItemCount, totalItemCount;
    LinearLayout loadinglayout;
    /**
     * A fade-in on loadinglayout. Its end handler is what actually starts the next page loads.
     */
    Animation loadmore;
    LinearLayoutManager mLayoutManager = null;
    GridLayoutManager mGridLayoutManager = null,mGridLayoutManager2=null;
    ViewPager mViewPager,mViewPager2;
    private TextView[] dots;
    private TextView[] dots2;
    private LinearLayout dotsLayout,dotsLayout2;
    /**
     * The index each slider's auto-advance will show next. It wraps to 0 once it reaches the
     * slider's count.
     */
    int currentPage=0,currentPage2=0;
    /**
     * Created only inside the VIP callbacks, and only while the fragment is resumed.
     */
    Timer timer=null,timer2=null;
    final long DELAY_MS = 500;//delay in milliseconds before task is to be executed
    final long PERIOD_MS = 3000; // time in milliseconds between successive task executions.
    public Expert_Fragment_Horizontal() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        root=inflater.inflate(R.layout.expert_fragment_horizontal, container, false);
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);

        // Read before the first loadExperts calls below, so the first requests use the stored
        // province.
        province= Utils.getProvince(getActivity());
        recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        recyclerView2 = (RecyclerView) root.findViewById(R.id.recycler_view_markaz);

        mAdapter = new Expert_Adapter_Horizontal(getActivity(),expertList);
        mAdapter.setAnimationEnabled(true);
        mAdapter2 = new Expert_Adapter_Horizontal(getActivity(),expertList2);
        mAdapter2.setAnimationEnabled(true);
        recyclerView.setHasFixedSize(true);
        recyclerView2.setHasFixedSize(true);


        // A span count of 1 with HORIZONTAL orientation lays the items out as a single scrolling
        // row.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 1,GridLayoutManager.HORIZONTAL,false);
        mGridLayoutManager2= new GridLayoutManager(getActivity(), 1,GridLayoutManager.HORIZONTAL,false);
        recyclerView.setLayoutManager(mGridLayoutManager);
        recyclerView2.setLayoutManager(mGridLayoutManager2);
        // Paging is triggered only by scrolling the first list, but each trigger loads the next
        // page of both groups.
        implementScrollListener();
        recyclerView.setAdapter(mAdapter);
        recyclerView2.setAdapter(mAdapter2);


        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // Opens the expert's page and passes the id as dest_id. The position indexes
                // expertList, which backs this list.
                Expert obj = expertList.get(position);
                Intent intent = new Intent(getActivity(), View_Expert.class);
                intent.putExtra("dest_id", obj.id);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        recyclerView2.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView2, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                // The position indexes expertList2, which backs this second list.
                Expert obj = expertList2.get(position);
                Intent intent = new Intent(getActivity(), View_Expert.class);
                intent.putExtra("dest_id", obj.id);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Fades loadinglayout from transparent to opaque over 200 ms, slowing toward the end.
        loadmore = new AlphaAnimation(0.0f, 1.0f);
        loadmore.setInterpolator(new DecelerateInterpolator());
        loadmore.setDuration(200); // duration in milliseconds
        loadmore.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation arg0) {
                // Shows the loading row, then either requests the next page of both groups or
                // hides the row again once an empty page has marked loading as complete.
                loadinglayout.setVisibility(View.VISIBLE);

                if (!load_is_completed) {
                    loadExperts(0);
                    loadExperts(1);
                }
                else{
                    loadinglayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        // Assigned before the first loadExperts calls below, because their completion callbacks
        // hide this layout.
        loadinglayout=(LinearLayout)root.findViewById(R.id.loadingLayout);

        // Requests page 0 of each group, which leaves page at {1, 1}.
        loadExperts(0);
        loadExperts(1);

        dotsLayout = (LinearLayout) root.findViewById(R.id.layoutDots);
        mViewPager = (ViewPager) root.findViewById(R.id.viewpager);

        dotsLayout2 = (LinearLayout) root.findViewById(R.id.layoutDots2);
        mViewPager2 = (ViewPager) root.findViewById(R.id.viewpager2);

    //sliders

        TaskRunner mTaskRunner=new TaskRunner(URLs.vip_kanoon,2,null,new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String string) {

                // Parses the response into the VIP experts that fill the first slider.
                ArrayList<Expert> list= JsonParser.readVIPExperts(string);

final int count=list.size();
                // With no VIP experts, the whole slider container is hidden and no dots, adapter
                // or timer are set up.
                if (count == 0) {
                    ((RelativeLayout) root.findViewById(R.id.rl_viewpager)).setVisibility(View.GONE);
                    return;
                }
                // One dot per VIP page, and addBottomDots(0) highlights the first one.
                dots = new TextView[count];
                addBottomDots(0);

                VipPagerAdapter mVipPagerAdapter = new VipPagerAdapter(getActivity(),list);
                mViewPager.setAdapter(mVipPagerAdapter);
                // Redraws the dots on every page change, whether a swipe or the timer caused it.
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

                final Handler handler = new Handler();
                final Runnable Update = new Runnable() {
                    public void run() {
                        // Wraps the index back to 0 on reaching count, then shows that page and
                        // increments. With count 3 the pages go 0, 1, 2, 0, and so on.
                        if (currentPage == count) {
                            currentPage = 0;
                        }
                        mViewPager.setCurrentItem(currentPage++, true);
                    }
                };

                // The Handler is bound to the thread that runs this callback. The timer thread
                // only posts to it, so setCurrentItem runs on the Handler's thread. No timer is
                // started once the fragment is paused, since onPause has already cancelled timers.
                if (!isResumed())
                    return;
                // The first advance comes after DELAY_MS (500 ms) and then repeats every PERIOD_MS
                // (3000 ms).
                timer = new Timer(); // This will create a new Thread
                timer .schedule(new TimerTask() { // task to be scheduled

                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, DELAY_MS, PERIOD_MS);
            }
        });
        mTaskRunner.execute();
        // Mirrors the first slider for the second VIP list, using mViewPager2, dots2,
        // currentPage2, timer2 and the rl_viewpager2 container.
        TaskRunner mTaskRunner2=new TaskRunner(URLs.vip_markaz,2,null,new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String string) {

                ArrayList<Expert> list= JsonParser.readVIPExperts(string);

                final int count=list.size();
                if (count == 0) {
                    ((RelativeLayout) root.findViewById(R.id.rl_viewpager2)).setVisibility(View.GONE);
                    return;
                }
                dots2 = new TextView[count];
                addBottomDots2(0);

                VipPagerAdapter mVipPagerAdapter = new VipPagerAdapter(getActivity(),list);
                mViewPager2.setAdapter(mVipPagerAdapter);
                mViewPager2.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    }

                    @Override
                    public void onPageSelected(int position) {
                        addBottomDots2(position);

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }

                });

                final Handler handler = new Handler();
                final Runnable Update = new Runnable() {
                    public void run() {
                        if (currentPage2 == count) {
                            currentPage2 = 0;
                        }
                        mViewPager2.setCurrentItem(currentPage2++, true);
                    }
                };

                // The same resumed check as the first slider, so timer2 is not started after
                // onPause has run.
                if (!isResumed())
                    return;
                timer2 = new Timer(); // This will create a new Thread
                timer2 .schedule(new TimerTask() { // task to be scheduled

                    @Override
                    public void run() {
                        handler.post(Update);
                    }
                }, DELAY_MS, PERIOD_MS);
            }
        });
        mTaskRunner2.execute();
        return root;
    }

    /**
     * Rebuilds every dot view on each call instead of recolouring the existing ones. All dots take
     * the second entry of the inactive colour array, then the dot at currentPage takes the second
     * entry of the active array. currentPage must be below dots.length.
     */
    private void addBottomDots(int currentPage) {
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout.removeAllViews();
        for (int i = 0; i < dots.length; i++) {
            dots[i] = new TextView(getActivity());
            dots[i].setText(Html.fromHtml("&#8226;"));
            dots[i].setTextSize(20);
            dots[i].setTextColor(colorsInactive[1]);
            dotsLayout.addView(dots[i]);
        }

        // Guards the highlight when the dots array is empty.
        if (dots.length > 0) {
            dots[currentPage].setTextColor(colorsActive[1]);
        }

    }
    /**
     * The same as addBottomDots, but for dots2 in dotsLayout2, used by the second slider.
     */
    private void addBottomDots2(int currentPage) {
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        dotsLayout2.removeAllViews();
        for (int i = 0; i < dots2.length; i++) {
            dots2[i] = new TextView(getActivity());
            dots2[i].setText(Html.fromHtml("&#8226;"));
            dots2[i].setTextSize(20);
            dots2[i].setTextColor(colorsInactive[1]);
            dotsLayout2.addView(dots2[i]);
        }

        if (dots2.length > 0) {
            dots2[currentPage].setTextColor(colorsActive[1]);
        }

    }
    /**
     * Requests the page page[group] of experts for the given group and province, identified by the
     * device's ANDROID_ID, and appends the parsed results to that group's list when the response
     * arrives.
     */
    private void loadExperts(final int group) {
        final String android_id = Settings.Secure.getString(getActivity().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        new ServiceHandler();
        List<NameValuePair> paras = new ArrayList<NameValuePair>(5);
        paras.add(new BasicNameValuePair("device_id", android_id));
        paras.add(new BasicNameValuePair("page", "" + page[group]));
        paras.add(new BasicNameValuePair("province", "" + province));
        paras.add(new BasicNameValuePair("group", "" + group));
        Utils.prepareLoadingDialog(getActivity(), true);

        final TaskRunner mTaskRunner = new TaskRunner(URLs.show_experts, 2, paras, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String string) {
                try {
                    JSONArray usersJsonArray = new JSONArray(string);
                    // Any empty page sets load_is_completed. That single flag stops further paging
                    // for both groups until setProvince resets it.
                    if (usersJsonArray.length() < 1) {
                        load_is_completed=true;
                    }
                    for (int i = 0; i < usersJsonArray.length(); i++) {
                        JSONObject jsonObject = usersJsonArray.getJSONObject(i);
                        Expert expert = new Expert();
                        expert.id = jsonObject.getInt("id");
                        expert.name = jsonObject.getString("name");
                        expert.family = jsonObject.getString("family");
                        expert.province_id=jsonObject.getInt("province_id");
                        // Only field_name is optional. A missing id, name, family, province_id or
                        // image throws JSONException, and the catch below only hides the loading
                        // row.
                        if(jsonObject.has("field_name"))
                            expert.field_name=jsonObject.getString("field_name");
                        String image=jsonObject.getString("image");
                        // An empty image name falls back to blank_user.png. The name is kept bare,
                        // because Expert_Adapter_Horizontal puts URLs.imagesUrl before it.
                        if(image.length()>0) {
                            expert.profile_image = image;
                        }
                        else {
                            expert.profile_image = "blank_user.png";
                        }
                        // Group 0 fills expertList and any other value fills expertList2.
                        if(group==0)
                            expertList.add(expert);
                        else
                            expertList2.add(expert);

                    }
                    // Animation is switched off so the refresh does not slide the rebound cards.
                    // It is switched back on by a Runnable posted to the list, so it takes effect
                    // on a later turn of the message queue rather than at once.
                    if(group==0) {
                        mAdapter.setAnimationEnabled(false);
                        mAdapter.notifyDataSetChanged();

                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter.setAnimationEnabled(true);
                            }
                        });
                    }
                    else {
                        mAdapter2.setAnimationEnabled(false);
                        mAdapter2.notifyDataSetChanged();

                        recyclerView2.post(new Runnable() {
                            @Override
                            public void run() {
                                mAdapter2.setAnimationEnabled(true);
                            }
                        });
                    }
                    // Stops the swipe-to-refresh spinner if a pull started this load.
                    if (((SwipeRefreshLayout) root.findViewById(R.id.swipe)).isRefreshing()) {
                        ((SwipeRefreshLayout) root.findViewById(R.id.swipe)).setRefreshing(false);
                    }

                    loadinglayout.setVisibility(View.GONE);
                } catch (JSONException e) {
                    e.printStackTrace();

                    loadinglayout.setVisibility(View.GONE);
                }
            }
        });
        mTaskRunner.execute();
        // Incremented as soon as the request is started, whatever its outcome, so the next call
        // asks for the following page.
        page[group]=page[group]+1;
    }


    /**
     * Cleared when the end of the list is reached and set again by a new touch scroll, so one drag
     * can start at most one load.
     */
    private boolean userScrolled = true;
    private boolean load_is_completed=false;
    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                    userScrolled = true;

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                visibleItemCount = mGridLayoutManager.getChildCount();
                totalItemCount = mGridLayoutManager.getItemCount();
                pastVisiblesItems = mGridLayoutManager.findFirstVisibleItemPosition();

                // The end is reached when the first visible position plus the visible count equals
                // the total. For example, with 10 items, first visible 7 and 3 visible, 7 + 3 =
                // 10, so the next page is requested.
                if (userScrolled && (visibleItemCount + pastVisiblesItems) == totalItemCount) {
                    userScrolled = false;
                    if (!load_is_completed) {
                        loadinglayout.startAnimation(loadmore);
                    }
                }
            }
        });
    }
    /**
     * Resets paging for both groups to page 0, clears and redraws both lists, then plays loadmore,
     * whose end requests the first page for the new province. onCreateView must have run first,
     * because mAdapter and loadinglayout are used here.
     */
    public void setProvince(int province){
        load_is_completed=false;
        this.province=province;
        page[0]=0;
        page[1]=0;
        expertList.clear();
        expertList2.clear();
        mAdapter.notifyDataSetChanged();
        mAdapter2.notifyDataSetChanged();
        loadinglayout.startAnimation(loadmore);
    }
    /**
     * Cancelling each Timer stops its further auto-advance posts. New timers are only created in
     * the VIP callbacks.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (timer != null)
        timer.cancel();
        if (timer2!=null)
            timer2.cancel();
    }
    @Override
    public void onStart() {
        super.onStart();

    }

}
