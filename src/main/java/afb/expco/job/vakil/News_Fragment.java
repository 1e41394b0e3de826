/*
 * Shows news bulletins as a single-column list inside a fragment. onCreateView inflates the
 * layout, reads the province, and sets up the RecyclerView with a News_Adapter bound to newsList
 * and the loading overlay. It then calls loadBulletins, which fetches the news endpoint through
 * TaskRunner with no parameters. The reply callback rebuilds newsList from the JSON array,
 * refreshes the adapter with animation switched off for that pass, and hides the overlay.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.News;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News_Fragment extends Fragment {
	View root;
	private RecyclerView recyclerView;
	private News_Adapter mAdapter;
	private List<News> newsList = new ArrayList<News>();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		root=inflater.inflate(R.layout.news_fragment, container,false);
		 Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
	      province=Utils.getProvince(getActivity());

			recyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
			// The adapter uses this activity context for Picasso and its animations; the fragment
			// is attached while onCreateView runs.
			mAdapter = new News_Adapter(getActivity(),newsList);
			mAdapter.setAnimationEnabled(true);
			recyclerView.setHasFixedSize(true);
			// One span makes the staggered grid a plain vertical list. The scroll listener reads
			// positions from this field.
			mStaggeredGridLayoutManager=new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
			recyclerView.setLayoutManager(mStaggeredGridLayoutManager);
			implementScrollListener();
			recyclerView.setAdapter(mAdapter);
			     // Both callbacks are empty, so tapping or long-pressing a row does nothing.
			     recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView, new RecyclerTouchListener.ClickListener() {
			    	 
			    	 
			  		@Override
					public void onClick(View view, int position) {
					}
					@Override
					public void onLongClick(View view, int position) {
					}
			    }));
			     
			    // Assigned before loadBulletins so the reply callback can hide the overlay whether
			    // parsing succeeds or fails.
			    loadinglayout=(LinearLayout)root. findViewById(R.id.loadingLayout);
			  
			    
		loadBulletins();

	
		return root;
	}

	private void loadBulletins() {
		android.provider.Settings.Secure.getString(getActivity().getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		new ServiceHandler();
		Utils.prepareLoadingDialog(getActivity(),true);
		// No parameters are sent; onTaskComplete receives the reply as a string.
		new TaskRunner(URLs.show_news,2,null, new TaskRunner.onTaskCompleteListener() {
			
			@Override
			public void onTaskComplete(String result) {
				
				try {
					JSONArray arr=new JSONArray(result);
					// The list outlives the view, so a view made again starts from an empty list.
					newsList.clear();
					for(int i=0;i<arr.length();i++)
					{
						// Each item must carry all six news_ keys. If a key is missing or the
						// reply is not an array, JSONException is thrown and the overlay is
						// hidden. newsList then keeps any items added before the failure.
						JSONObject obj=arr.getJSONObject(i);
						News n=new News();
						n.id=obj.getInt("news_id");
						n.title=obj.getString("news_title");
						n.explan=obj.getString("news_explan");
						n.icon=obj.getString("news_icon");
						n.link=obj.getString("news_link");
						n.date=obj.getString("news_date");
						newsList.add(n);
					}
					// Animation stays off for the rows bound on this refresh. A Runnable posted to
					// the list's queue turns it back on for binds made while scrolling.
					mAdapter.setAnimationEnabled(false);
					mAdapter.notifyDataSetChanged();
					recyclerView.post(new Runnable() {
						@Override
						public void run() {
							mAdapter.setAnimationEnabled(true);
						}
					});
					loadinglayout.setVisibility(View.GONE);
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
				// With one span the array has a single element, the first fully visible row, or
				// NO_POSITION if no row is fully visible.
				firstVisibleItems = mStaggeredGridLayoutManager.findFirstCompletelyVisibleItemPositions(firstVisibleItems);
				if(firstVisibleItems != null && firstVisibleItems.length > 0) {
				            pastVisiblesItems = firstVisibleItems[0];
				        }
			}
		});
	}
}
