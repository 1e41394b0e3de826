/*
 * Screen that lists purchasable credit packages in a three-column grid and passes the chosen one
 * to the payment screen. onCreate calls init, which overlays a loading view and runs GetQuickLinks
 * to download a JSON array of packages into nodes. GetQuickLinks then refreshes ShoppingAdapter
 * and fades the overlay out. The adapter is attached only after the grid's first layout, so cell
 * sizes can be derived from its width. A tap stores the position and starts Pay; when Pay returns
 * result code 1000, that package's parameters and the session data from "loginData" are posted to
 * the package's link.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.ServiceHandler;
import afb.expco.job.vakil.classes.ShopItem;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.pay.Pay;
import afb.expco.job.vakil.widgets.SquareImageView;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Shopping extends AppCompatActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	String url1 = null;
	String loadedJson = null;
	View loading;
	int columnCount = 3;
	GridView grid;
	private ArrayList<ShopItem> nodes = null;
	ShoppingAdapter adapter = null;
	/**
	 * Placeholder cell sizes in pixels; onGlobalLayout replaces them before the adapter is
	 * attached, so cells are inflated with the measured values.
	 */
	int item_width = 75;
	int item_height = 100;
	boolean hasCaption = true;
	String key = null;
	List<NameValuePair> nameValuePairs = null;
	/**
	 * Set by onItemClick and read in onActivityResult to find which package the payment result
	 * belongs to.
	 */
	int selectedNodePosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shopping);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);

		setTitle("افزایش اعتبار");

		// init
		init();
		grid = (GridView) findViewById(R.id.gridView1);
		grid.setNumColumns(columnCount);
		adapter = new ShoppingAdapter(this);
		// The adapter is attached only inside this listener because cell sizes need the grid's
		// measured width, which is not known before the first layout pass.
		grid.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					public void onGlobalLayout() {
						// size the cells from the measured grid width
						int gridWidth = grid.getMeasuredWidth();
						int spacing = convertSpToPixels(10, Shopping.this);
						// Leaves one spacing gap on each side of every column. Example: a 1080 px
						// grid with 10 sp equal to 30 px gives cells (1080 - 4 × 30) / 3 = 320 px
						// wide and 9 × 320 / 5 = 576 px high.
						item_width = (gridWidth - (columnCount + 1) * spacing)
								/ columnCount;
						item_height = 9 * item_width / 5;
						getResources().getDisplayMetrics();
						grid.setAdapter(adapter);
						// Removed after the first call, so later layouts neither recompute the
						// sizes nor reset the adapter.
						grid.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
		grid.setOnItemClickListener(this);
	}

	/**
	 * Uses the scaled density, so the result follows the user's font-size setting as well as the
	 * screen density.
	 */
	public static int convertSpToPixels(float sp, Context context) {
		Resources r = context.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
				r.getDisplayMetrics());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View arg0) {
	}

	// json loading
	private void init() {
		// Fetches only when nothing has been loaded yet; the overlay added to the root layout is
		// faded out by hideLoading once parsing finishes.
		if (loadedJson == null) {
			loading = Utils.prepareLoadingLayout(this);
			RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
			root.addView(loading);
			new GetQuickLinks(URLs.shopping).execute();
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("displayed_contacts", true);
	}

	public class ShoppingAdapter extends BaseAdapter {
		private Context context;

		/**
		 * Caches one inflated cell per position and ignores convertView, so each cell is built,
		 * sized and bound once and later getView calls return the same view.
		 */
		private HashMap views;

		public ShoppingAdapter(Context context) {
			super();
			this.context = context;
			views = new HashMap<>();
		}

		public int getCount() {
			// Returns 0 until the download has filled nodes, so the grid stays empty in the
			// meantime.
			return nodes != null ? nodes.size() : 0;
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the ShopItem; onItemClick reads nodes
			// directly instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = (View) views.get(position);
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = inflater.inflate(R.layout.shopping_node, null);
				v.setLayoutParams(new AbsListView.LayoutParams(item_width,
						item_height));
				SquareImageView img = (SquareImageView) v
						.findViewById(R.id.imageView1);
				TextView tvTitle = (TextView) v.findViewById(R.id.textView1);
				TextView tvDiscount = (TextView) v.findViewById(R.id.textView2);
				TextView tvDesc = (TextView) v.findViewById(R.id.textView3);
				// The title shows the package price held in tag, the second line its discount, and
				// the third the hint text; when hasCaption is false, the title view is removed
				// from the layout.
				if (hasCaption) {
					tvTitle.setText("مبلغ "
							+ Functions.myDecimalFormat(""
									+ nodes.get(position).tag) + " ریال");
				} else {
					tvTitle.setVisibility(View.GONE);
				}
				tvDiscount.setText("تخفیف "
						+ Functions.myDecimalFormat(""
								+ nodes.get(position).discount) + " ریال");
				tvDesc.setText(nodes.get(position).hint);
				views.put(position, v);

				Picasso.with(context)
						.load(URLs.imagesUrl + nodes.get(position).imageUrl)
						.resize(128, 128).into(img);
			}
			return v;

		}

	}

	public void hideLoading() {
		Animation anim = AnimationUtils.loadAnimation(Shopping.this,
				R.anim.fade_out_simple);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Set to GONE once the fade ends, so the finished overlay no longer covers the
				// grid.
				loading.setVisibility(View.GONE);

			}
		});
		loading.startAnimation(anim);

	}

	private class GetQuickLinks extends AsyncTask<Void, Void, Void> {
		public GetQuickLinks(String url) {

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			// A fresh list is assigned on the background thread; the grid only reflects its
			// contents after onPostExecute calls notifyDataSetChanged.
			nodes = new ArrayList<>();
			ServiceHandler sh = new ServiceHandler();
			// The raw response is kept in loadedJson, so init will not start another fetch while
			// this activity instance holds it.
			loadedJson = sh.makeServiceCall(URLs.shopping, 1,
					null);
			Log.e("shopping", String.valueOf(loadedJson));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// A null response skips parsing, which leaves the list empty but still hides the
			// loading overlay.
			if (loadedJson != null) {
				try {
					JSONArray json = new JSONArray(loadedJson);
					for (int i = 0; i < json.length(); i++) {
						ShopItem shopper = new ShopItem();
						JSONObject node = json.getJSONObject(i);
						// Each field is optional; an absent key leaves that ShopItem field at its
						// default.
						if (node.has("name")) {
							shopper.caption = node.getString("name");
						}
						if (node.has("title")) {
							shopper.hint = node.getString("title");
						}
						if (node.has("image")) {
							shopper.imageUrl = node.getString("image");
						}
						if (node.has("price")) {
							shopper.tag = node.getInt("price");
						}
						if (node.has("discount")) {
							shopper.discount = node.getInt("discount");
						}
						if (node.has("link")) {
							// Builds the full endpoint by prefixing rootUrl and appending ".php";
							// onActivityResult later posts the purchase to this address.
							shopper.link = URLs.rootUrl
									+ node.getString("link") + ".php";
						}
						if (node.has("params")) {
							JSONObject jsonParams = node
									.getJSONObject("params");
							Iterator<?> iterator = jsonParams.keys();
							String key = null;
							String value = null;

							// Every params entry becomes two pairs, so {"k": "v"} adds fields[]=k
							// followed by values[]=v.
							shopper.nameValuePairs = new ArrayList<>(5);
							while (iterator.hasNext()) {
								key = (String) iterator.next();
								try {
									value = jsonParams.getString(key);
									shopper.nameValuePairs
											.add(new BasicNameValuePair(
													"fields[]", key));
									shopper.nameValuePairs
											.add(new BasicNameValuePair(
													"values[]", value));
									Log.e("shopping", "key=" + key + ", value="
											+ value);
								} catch (JSONException e) {
								}
							}
						}
						nodes.add(shopper);
					}

				} catch (JSONException e) {
					// A malformed element ends parsing at that point; items parsed before it stay
					// in the list and are still shown.
					Log.e("Response: ", " length = null");
					e.printStackTrace();
				}
			}
			adapter.notifyDataSetChanged();
			hideLoading();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long arg3) {
		selectedNodePosition = position;
		// Pay receives the net amount, e.g. a tag of 50000 with a discount of 5000 passes 45000.
		Intent detailsPage = new Intent(Shopping.this, Pay.class);
		detailsPage.putExtra("type", nodes.get(position).caption);
		detailsPage
				.putExtra(
						"price",
						nodes.get(position).tag - nodes.get(position).discount);
		detailsPage.putExtra("tran_discp", nodes.get(position).hint);
		// Request code 1010 is passed along, but onActivityResult checks only the result code.
		startActivityForResult(detailsPage, 1010);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1000 from the payment screen triggers the server update; any other
		// result does nothing.
		if (resultCode == 1000) {
			final Dialog dg = Utils
					.prepareLoadingDialog(this, getString(R.string.updating),
							true);
			dg.show();
			String android_id = Settings.Secure.getString(getContentResolver(),
					Settings.Secure.ANDROID_ID);
			List<NameValuePair> param = new ArrayList<NameValuePair>(15);
			Log.e("inserting", "inserting");
			SharedPreferences sp = getSharedPreferences("loginData",
					Context.MODE_PRIVATE);
			String session_mobile = sp.getString("session_mobile", null);
			String session_key = sp.getString("session_key", null);
			int session_expert_id = sp.getInt("session_expert_id", 0);
			param.add(new BasicNameValuePair("device_id", android_id));
			param.add(new BasicNameValuePair("session_mobile", session_mobile));
			param.add(new BasicNameValuePair("session_key", session_key));
			param.add(new BasicNameValuePair("expert_id", "" + session_expert_id));
			// Inserted at index 0, so the package's fields[]/values[] pairs come before the
			// session fields in the request.
			param.addAll(0, nodes.get(selectedNodePosition).nameValuePairs);

			new TaskRunner(nodes.get(selectedNodePosition).link,
					2, param,
					new TaskRunner.onTaskCompleteListener() {

						@Override
						public void onTaskComplete(String res) {
							Log.e("result", String.valueOf(res));
							// Only an exact "1" response counts as success and shows the
							// confirmation toast; the loading dialog is dismissed in every case.
							if ("1".equals(res)) {
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										Toast.makeText(
												Shopping.this,
												"عملیات خرید تکمیل شد و پروفایل شما با موفقیت بروزرسانی گردید",
												Toast.LENGTH_LONG).show();
									}
								});
							}
							dg.dismiss();
						}
					}).execute();
		}
	}
}
