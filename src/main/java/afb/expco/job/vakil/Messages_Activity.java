/*
 * Shows the signed-in expert's messages as a single-column list. onCreate sets up the toolbar, the
 * RecyclerView with a News_Adapter bound to messageList, and the loading overlay, then calls
 * loadMessages. loadMessages sends the stored session values and the device id to the messages
 * endpoint through TaskRunner. Its callback turns each JSON item into a News, appends it to
 * messageList, hides the overlay and refreshes the adapter. The adapter reads the same list
 * object, so it sees the new rows without copying.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.News;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;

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
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Messages_Activity extends AppCompatActivity {
	 /**
	  * The adapter holds this list by reference. Rows are added here, so each change must be
	  * followed by notifyDataSetChanged.
	  */
	 private List<News> messageList = new ArrayList<News>();
	private RecyclerView recyclerView;
	private News_Adapter mAdapter;
	private int province=32;
	public int page=0;
	int visibleItemCount,totalItemCount,pastVisiblesItems;

LinearLayout loadinglayout;
	LinearLayoutManager mLayoutManager = null;
	GridLayoutManager mGridLayoutManager = null;
	StaggeredGridLayoutManager mStaggeredGridLayoutManager = null;
	private boolean userScrolled = true;
	private boolean load_is_completed=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_experts);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowHomeEnabled(true);
		getIntent().getExtras();
		setTitle("پیام ها");
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		mAdapter = new News_Adapter(this,messageList);
		mAdapter.setAnimationEnabled(true);
		recyclerView.setHasFixedSize(true);
		// A staggered grid with one span lays rows out as a plain vertical list. The scroll
		// listener reads positions from this field.
		mStaggeredGridLayoutManager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(mStaggeredGridLayoutManager);
		implementScrollListener();
		recyclerView.setAdapter(mAdapter);
		     // Both callbacks are empty, so tapping or long-pressing a row does nothing.
		     recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
		    	 
		    	 
		  		@Override
				public void onClick(View view, int position) {
				}
				@Override
				public void onLongClick(View view, int position) {
				}
		    }));
		     
		    // Must be assigned before loadMessages, which shows this overlay right away.
		    loadinglayout=(LinearLayout) findViewById(R.id.loadingLayout);


loadMessages();
	}
	private void loadMessages() {
		loadinglayout.setVisibility(View.VISIBLE);
		// A missing mobile or key reads as null and a missing expert id reads as 0. These values
		// are sent as they are.
		SharedPreferences spp = getSharedPreferences("loginData", Context.MODE_PRIVATE);
		String device = android.provider.Settings.Secure.getString(getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		String mobile=spp.getString("session_mobile",null);
		String key=spp.getString("session_key",null);
		int expert_id=spp.getInt("session_expert_id",0);
		List<NameValuePair> nvp=new ArrayList<NameValuePair>(5);
		nvp.add(new BasicNameValuePair("expert_id",""+expert_id));
		nvp.add(new BasicNameValuePair("device_id",device));
		nvp.add(new BasicNameValuePair("session_mobile",mobile));
		nvp.add(new BasicNameValuePair("session_key",key));
		// onTaskComplete receives the reply as a string and parses it on the spot.
		new TaskRunner(URLs.show_messages,2,nvp, new TaskRunner.onTaskCompleteListener() {
			@Override
			public void onTaskComplete(String result) {
				
				try {
					Log.e("shownews",result);
					// A reply that is not a JSON array, or an item missing a key, throws. The
					// overlay is then hidden, and items parsed before the failure remain in
					// messageList.
					JSONArray arr=new JSONArray(result);
					for(int i=0;i<arr.length();i++)
					{
						JSONObject obj=arr.getJSONObject(i);
						News n=new News();
						n.id=obj.getInt("message_id");
						n.title=obj.getString("title");
						n.explan=obj.getString("message");
						// For example, an image value of a.jpg becomes URLs.imagesUrl followed by
						// a.jpg.
						n.icon=obj.getString("image");
						// the server sends the text "null" when a message has no image
						if(!n.icon.equalsIgnoreCase("null"))
							n.icon=URLs.imagesUrl+n.icon;
						else
						n.icon=URLs.images_message_empty;
						// date_created is the date the row shows.
						n.date=obj.getString("date_created");
						Log.e("news"+i,n.title);
						messageList.add(n);
					}
					// Animation stays off for the rows bound on this refresh. A Runnable posted to
					// the list's message queue turns it back on, so rows bound later as the user
					// scrolls slide in again.
					mAdapter.setAnimationEnabled(false);
					loadinglayout.setVisibility(View.GONE);
					mAdapter.notifyDataSetChanged();
					// The empty-state text appears only when the reply parses to an empty array.
					// After a parse failure it stays hidden.
					if (messageList.isEmpty())
						((TextView) findViewById(R.id.textView1)).setVisibility(View.VISIBLE);
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							mAdapter.setAnimationEnabled(true);
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
					loadinglayout.setVisibility(View.GONE);
				}
			}
		}).execute();
	}
	/**
	 * On each scroll, records whether a touch scroll began, the visible and total item counts, and
	 * the first fully visible position.
	 */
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
				visibleItemCount = mStaggeredGridLayoutManager.getChildCount();
				totalItemCount = mStaggeredGridLayoutManager.getItemCount();
			
				int[] firstVisibleItems = null;
				// With one span the array has one element, so element 0 is the first fully visible
				// row, or NO_POSITION if no row is fully visible.
				firstVisibleItems = mStaggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
				if(firstVisibleItems != null && firstVisibleItems.length > 0) {
				            pastVisiblesItems = firstVisibleItems[0];
				        }
			}
		});
	}
	  /**
	   * The home arrow closes the screen; every item is still passed on to the superclass.
	   */
	  public boolean onOptionsItemSelected(MenuItem item) {
	        if (item.getItemId() == android.R.id.home) {
	            finish();
	        }
	        return super.onOptionsItemSelected(item);
	    }
}
