/*
 * Shows the messages returned by the manage_messages endpoint for one expert and offers a button
 * for sending a new one. onCreate sets up the toolbar, a single-column StaggeredGridLayoutManager
 * and a News_Adapter over messageList, then calls loadMessages once. loadMessages posts the expert
 * id from the viewing_expert_id extra together with the stored session fields, and adds each reply
 * row to messageList. The add button is made visible once a reply arrives, and it opens the send
 * dialog only when Utils.isAdminLogined returns true.
 */
package afb.expco.job.vakil.manage;

import afb.expco.job.vakil.News_Adapter;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.RecyclerTouchListener;
import afb.expco.job.vakil.SendMessage_Dialog;
import afb.expco.job.vakil.classes.News;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.getbase.floatingactionbutton.FloatingActionButton;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages extends AppCompatActivity implements View.OnClickListener {
    /**
     * Filled only by loadMessages; each entry is built from one reply row.
     */
    private List<News> messageList = new ArrayList<>();
    private RecyclerView recyclerView;
    FloatingActionButton fab_add;
    private News_Adapter mAdapter;
    private int province = 32;
    public int page = 0;
    LinearLayoutManager mLayoutManager = null;
    GridLayoutManager mGridLayoutManager = null;
    StaggeredGridLayoutManager mStaggeredGridLayoutManager = null;
    int visibleItemCount, totalItemCount, pastVisiblesItems;
    private boolean userScrolled = true;
    private boolean load_is_completed = false;
    LinearLayout loadinglayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_experts);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        getIntent().getExtras();
        setTitle("پیام ها");
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mAdapter = new News_Adapter(this, messageList);
        mAdapter.setAnimationEnabled(true);

        fab_add = (FloatingActionButton) findViewById(R.id.fab_add);
        fab_add.setOnClickListener(this);

        recyclerView.setHasFixedSize(true);
        // One span, vertical: the staggered grid lays the messages out as a single column.
        mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(mStaggeredGridLayoutManager);
        implementScrollListener();

        recyclerView.setAdapter(mAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
        // The loading layout must be looked up before loadMessages runs, because loadMessages
        // shows it first.
        loadinglayout = (LinearLayout) findViewById(R.id.loadingLayout);
        loadMessages();


    }

    /**
     * Rows are appended to messageList, which is never cleared first. Calling this again would
     * repeat every message.
     */
    private void loadMessages() {
        loadinglayout.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreference = getSharedPreferences("loginData", Context.MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = sharedPreference.getString("session_mobile", null);
        String session_key = sharedPreference.getString("session_key", null);

        // viewing_expert_id selects whose messages are fetched. It is sent under the key
        // receaver_id, and -1 is sent when the extra is absent.
        int messaging_expert_id = getIntent().getIntExtra("viewing_expert_id", -1);

        int expert_id = sharedPreference.getInt("session_expert_id", 0);
        List<NameValuePair> extraParams = new ArrayList<>(5);
        extraParams.add(new BasicNameValuePair("receaver_id", messaging_expert_id + ""));
        extraParams.add(new BasicNameValuePair("expert_id", expert_id + ""));
        extraParams.add(new BasicNameValuePair("device_id", android_id));
        extraParams.add(new BasicNameValuePair("session_mobile", session_mobile));
        extraParams.add(new BasicNameValuePair("session_key", session_key));



        new TaskRunner(URLs.manage_messages, 2, extraParams, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                try {
                    Log.e("shownews", result);
                    JSONArray jsonArray = new JSONArray(result);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        News news = new News();
                        // Every row needs message_id, title, message, image and date_created. A
                        // missing key throws, which skips the rest of the reply but keeps the rows
                        // already added.
                        news.id = json.getInt("message_id");
                        news.title = json.getString("title");
                        news.explan = json.getString("message");
                        news.icon = json.getString("image");

                        // A JSON null image arrives from getString as the text null and falls back
                        // to the placeholder message image.
                        if (!news.icon.equalsIgnoreCase("null")) {
                            news.icon = URLs.imagesUrl + news.icon;
                        } else {
                            news.icon = URLs.images_message_empty;
                        }
                        news.date = json.getString("date_created");
                        Log.e("news" + i, news.title);
                        messageList.add(news);
                    }
                    // Animation is turned off while the whole batch is reported. It is turned back
                    // on through recyclerView.post, which runs later on the view's message queue
                    // rather than right away.
                    mAdapter.setAnimationEnabled(false);
                    loadinglayout.setVisibility(View.GONE);
                    // The add button appears once a reply has arrived, also when it does not parse.
                    fab_add.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    // The empty notice is shown when no message exists, and nothing here hides it
                    // again.
                    if (messageList.isEmpty()) {
                        ((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
                    }
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {

                            mAdapter.setAnimationEnabled(true);
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();

                    // Winds the screen down the same way as on success, apart from the animation
                    // switch. Rows parsed before the error stay in the list.
                    loadinglayout.setVisibility(View.GONE);
                    fab_add.setVisibility(View.VISIBLE);
                    mAdapter.notifyDataSetChanged();
                    if (messageList.isEmpty())
                        ((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
                }

            }
        }).execute();

    }

    /**
     * On each scroll, records the visible child count, the total item count and the first fully
     * visible position. findFirstCompletelyVisibleItemPositions is given null, so it allocates an
     * array with one entry per span (here one), and its first entry is used.
     */
    private void implementScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    userScrolled = true;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
                totalItemCount = mStaggeredGridLayoutManager.getItemCount();
                int[] firstVisibleItems = null;
                firstVisibleItems = mStaggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
                if (firstVisibleItems != null && firstVisibleItems.length > 0) {
                    pastVisiblesItems = firstVisibleItems[0];
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen, and the event is still passed to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // The button does nothing for users who are not logged in as admin.
        if (!Utils.isAdminLogined(this)) {
            return;
        }

        int messaging_expert_id = getIntent().getIntExtra("viewing_expert_id", -1);
        // The dialog gets the same viewing_expert_id from the intent as its recipient, or -1 when
        // the extra is absent.
        new SendMessage_Dialog(Messages.this, R.style.AppTheme_Dialog_Contact, messaging_expert_id).show();
    }
}
