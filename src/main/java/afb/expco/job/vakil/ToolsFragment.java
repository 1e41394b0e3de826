/*
 * Shows a grid of tool tiles loaded as a JSON array from the URL in the fragment arguments, and
 * reports taps to a registered listener. onCreateView inflates the layout and calls init, which
 * starts the background fetch only when nothing has been loaded yet. Attaching the adapter waits
 * for the grid's first layout, so tile size can come from the measured width. GetQuickLinks
 * fetches the text off the UI thread into loadedJson, then parses it into nodes on the UI thread,
 * refreshes the adapter and fades out the loading view. The adapter dims or locks each tile based
 * on guest mode, the login flag and whether the tool's package is listed or installed.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.GridNode;
import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolsFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	String url = null;
	RelativeLayout rootView;
	GridView grid;
	View loading;
	String loadedJson = null;
	int columnCount = 3;
	private ArrayList<GridNode> nodes = null;

	ImageAdapter adapter = null;
	int item_width = 75;
	boolean hasCaption = true;
	String key = null;
	List<NameValuePair> nameValuePairs = null;
	boolean guest = false;

	public ToolsFragment() {
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getArguments();
		url = extras.getString("url");
		// When the argument is absent the user is treated as a guest, so login-only tiles are
		// dimmed.
		guest = extras.getBoolean("guest", true);

	}

	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {

		columnCount = 3;
		hasCaption = true;
		LayoutInflater li;
		li = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		rootView = (RelativeLayout) li.inflate(R.layout.gridview, null);

		init();

		grid = (GridView) rootView.findViewById(R.id.gridView1);
		grid.setNumColumns(columnCount);
		adapter = new ImageAdapter(getActivity());
		// The adapter is attached only after measurement, so item_width is known before getView
		// sizes any cell. For example, a 1080 px grid with 10 sp converting to 30 px gives (1080 -
		// 4*30) / 3 = 320 px per tile.
		ViewTreeObserver vto = grid.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int gridWidth = grid.getMeasuredWidth();
				int n = convertSpToPixels(10, getActivity());
				item_width = (gridWidth - (columnCount + 1) * n) / columnCount;
				grid.setAdapter(adapter);
				// The listener removes itself after the first layout, so the width is computed
				// once and later layouts keep that size.
				grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		grid.setOnItemClickListener(this);

		return rootView;
	}

	public static int convertSpToPixels(float sp, Context context) {
		// The float result is truncated toward zero by the cast.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				context.getResources().getDisplayMetrics());
	}

	private void init() {
		// If JSON was already fetched by this instance, no loading view is added and no new
		// request is made.
		if (loadedJson == null) {
			loading = Utils.prepareLoadingLayout(getActivity());
			rootView.addView(loading);
			new GetQuickLinks(url).execute();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("displayed_contacts", true);
	}

	/**
	 * Cells are cached per position in views, and convertView is ignored. Each position is
	 * inflated and decorated once, and later calls return the same View.
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context context;
		private HashMap views;

		// Constructor
		public ImageAdapter(Context c) {
			context = c;
			views = new HashMap();
		}

		public int getCount() {
			if (nodes != null) {
				return nodes.size();
			} else {
				return 0;
			}
		}

		public Object getItem(int position) {
			// Returns the position itself, boxed, rather than a GridNode.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		// --Run on UI thread
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View grid = (View) views.get(position);

			if (grid == null) {
				LayoutInflater li;
				li = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				grid = li.inflate(R.layout.grid_node, null);
				grid.setLayoutParams(new AbsListView.LayoutParams(item_width,
						item_width));

				ImageView imageView = (ImageView) grid
						.findViewById(R.id.imageView1);

				TextView textView = (TextView) grid
						.findViewById(R.id.textView1);

				if (hasCaption) {
					textView.setText(nodes.get(position).caption);
				} else {
					textView.setVisibility(View.GONE);
				}

				// A login-only tile shown to a guest is dimmed to 0.5. Otherwise, a tile whose
				// package is neither in isIncluded nor installed gets the lock overlay and 0.4
				// alpha. All other tiles stay at full opacity.
				if (!(nodes.get(position).needlogin && guest)) {
					if (!isIncluded(nodes.get(position).key) && !TabbedActivity.isPackageInstalled(getActivity(), nodes.get(position).key)) {
						Utils.setLocked(imageView);
						textView.setAlpha(0.4f);
						imageView.setAlpha(0.4f);
					}
				} else {
					textView.setAlpha(0.5f);
					imageView.setAlpha(0.5f);
				}
				views.put(position, grid);


				// Picasso loads the image asynchronously at 128x128 into the cell's ImageView,
				// relative to URLs.imagesUrl.
				Picasso.with(context)
						.load(URLs.imagesUrl + nodes.get(position).imageUrl)
						.resize(128, 128).into(imageView);
			}

			return grid;
		}
	}

	private class GetQuickLinks extends AsyncTask<Void, Void, Void> {

		/**
		 * The argument is not stored; doInBackground reads the fragment's url field.
		 */
		public GetQuickLinks(String url) {
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

		}

		@Override
		protected Void doInBackground(Void... params) {

			// Creating service handler class instance
			ServiceHandler sh = new ServiceHandler();
			// Making a request to url and getting response

			loadedJson = sh.makeServiceCall(url, 1, null);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// The list is replaced here on the UI thread, so a second load started meanwhile
			// cannot swap it while this one fills it.
			nodes = new ArrayList<GridNode>();
			// A null response leaves nodes empty, so the grid shows nothing but the loading view
			// is still hidden.
			if (loadedJson != null) {
				try {
					JSONArray jArray = new JSONArray(loadedJson);
					for (int i = 0; i < jArray.length(); i++) {
						Log.e("tools", "tools" + i);
						GridNode node = new GridNode();
						JSONObject e = jArray.getJSONObject(i);
						// caption, package, directlink and needlogin are optional and keep their
						// GridNode defaults when missing.
						if (e.has("caption")) {
							node.caption = e.getString("caption");
						}

						if (e.has("package")) {
							node.key = e.getString("package");
						}
						if (e.has("directlink")) {
							node.link = e.getString("directlink");
						}
						if (e.has("needlogin")) {
							// Only the integer 1 marks a tool as needing login; any other value
							// gives false.
							node.needlogin = (e.getInt("needlogin") == 1 ? true : false);

						}

						// image is read without a has check. If it is missing, getString throws,
						// the loop stops, and nodes parsed before it remain in the list.
						node.imageUrl = e.getString("image");

						nodes.add(node);
					}

				} catch (JSONException e) {
					Log.e("Response: ", " length = null");
					e.printStackTrace();
				}
			}

			// --Populate grid view
			adapter.notifyDataSetChanged();
			hideLoading();
		}

	}

	public void hideLoading() {
		// Skipped when the fragment is detached, because the animation needs an Activity context.
		if (getActivity() != null) {
			Animation animation = AnimationUtils.loadAnimation(getActivity(),
					R.anim.fade_out_simple);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation anim) {
				}

				@Override
				public void onAnimationRepeat(Animation anim) {
				}

				@Override
				public void onAnimationEnd(Animation anim) {
					// The view is set to GONE only at the end, so the fade-out is visible before
					// it leaves the layout.
					loading.setVisibility(View.GONE);
				}
			});
			loading.startAnimation(animation);
		}
	}

	private OnGridClickedListener mListener = null;

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListener != null) {
			// Forwards the tapped node's package key, direct link and login flag. The position
			// indexes nodes directly, matching the adapter's ordering.
			mListener.onGridClick(nodes.get(position).key, nodes.get(position).link,
					nodes.get(position).needlogin);
		} else {
			Log.e("listener: ", "  = null");
		}
	}

	public void setOnGridClickedListener(OnGridClickedListener listener) {
		mListener = listener;
	}

	public static interface OnGridClickedListener {
		public void onGridClick(String key, String directlink, boolean needlogin);
	}

	private boolean isIncluded(String packageName) {
		// Tools whose package is in this fixed list of ten names are never shown locked, whether
		// or not they are installed.
		return Arrays.asList("afb.expco.com.takhir.tadie", "afb.expco.com",
				"afb.expco.bongah", "afb.expco.ejare", "afb.expco.vakil",
				"afb.expco.tambr", "afb.expco.mohandes", "afb.expco.money",
				"afb.expco.gold", "afb.expco.davar").contains(packageName);


	}

}
