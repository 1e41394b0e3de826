/*
 * Shows photos that experts have submitted and lets the user mark several of them, then approve or
 * delete them on the server. load posts the session credentials to the photo endpoint, along with
 * an optional accept or reject command and the chosen ids. It rebuilds mModelList from the JSON
 * reply and then refreshes the adapter. A long press starts a selection and later taps toggle
 * rows. count mirrors how many models carry the selected flag, and it gates both the plain taps
 * and the two buttons.
 */
package afb.expco.job.vakil.manage;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.RecyclerTouchListener;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Photos extends Fragment implements View.OnClickListener {

    /**
     * Inflated layout; it is later cast to RelativeLayout so the loading layer can be stacked on
     * top of it.
     */
    View root;
    View loadinglayout;
    /**
     * Shared by the fragment and its adapter: the adapter's constructor writes this field, and its
     * bind and count methods read it. Whatever list is assigned here last is what the rows show.
     */
    private List<ManageModel> mModelList;
    private RecyclerView mRecyclerView;
    private RecyclerView.Adapter mAdapter;
    /**
     * Number of models whose selected flag is set. doSelect adds or subtracts one per toggle, and
     * load resets it to zero because the reply replaces every model.
     */
    int count = 0;

    Button accept,reject;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        root = inflater.inflate(R.layout.manage_fragment, container, false);


        count = 0;

        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // mModelList is still null here, so the adapter's constructor writes null back into it and
        // getItemCount reports zero rows until the list assigned further down is filled.
        mAdapter = new RecyclerViewAdapter(mModelList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {

            @Override
            public void onClick(View view, int position) {

                // a plain tap toggles only once a long press has started a selection
                if( count > 0 )
                    doSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {

                doSelect(position);
            }
        }));

        // The loading layer covers the list until a reply hides it; adding it requires root to be
        // a RelativeLayout.
        loadinglayout = Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout) root).addView(loadinglayout);

        // Initial fetch with no moderation command; the reply callback clears and refills
        // mModelList, which is assigned a few lines below.
        load(null);

        accept = root.findViewById(R.id.accept);
        reject = root.findViewById(R.id.reject);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);

        // The adapter reads this field rather than a list of its own, so assigning it here is what
        // gives the rows their data.
        mModelList = new ArrayList<>();


        return root;
    }

    public static Photos newInstance() {
        Bundle args = new Bundle();
        Photos fragment = new Photos();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Handles the accept and reject buttons; each asks for confirmation first, and only the
     * positive answer sends anything.
     */
    @Override
    public void onClick(final View view) {

        // Both buttons do nothing while no row is selected.
        if( count < 1 )
            return;

        switch (view.getId()) {
            case R.id.accept: {

                // Confirmation asking whether the selected photos should be approved; choosing
                // back does nothing.
                new MaterialDialog.Builder(getActivity())
                        .content("تایید شوند؟")
                        .positiveText("ادامه")
                        .negativeText("بازگشت")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                // Covers the list until the reply arrives.
                                loadinglayout.setVisibility(View.VISIBLE);

                                // Holds the command flag followed by one ids[] pair per selected
                                // model, with the key repeated for each id. For example, with
                                // models 5 and 9 selected this sends accept=1, ids[]=5, ids[]=9.
                                List<NameValuePair> ids = new ArrayList<>(40);

                                ids.add(new BasicNameValuePair("accept", "1"));

                                for (int i = 0; i < mModelList.size(); i++)
                                    if (mModelList.get(i).isSelected())
                                        ids.add(new BasicNameValuePair("ids[]", "" + mModelList.get(i).id));

                                if (ids.isEmpty())
                                    load(null);
                                else
                                    load(ids);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                return;
            }

            case R.id.reject: {

                // Same flow as accept, but the dialog warns that deletion cannot be undone.
                new MaterialDialog.Builder(getActivity())
                        .content("حذف شوند؟ (عملیات قابل بازگشت نیست)")
                        .positiveText("ادامه")
                        .negativeText("بازگشت")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                loadinglayout.setVisibility(View.VISIBLE);

                                List<NameValuePair> ids = new ArrayList<>(40);

                                // The reject flag takes the place of accept; the ids[] pairs are
                                // gathered in the same way.
                                ids.add(new BasicNameValuePair("reject", "1"));

                                for (int i = 0; i < mModelList.size(); i++)
                                    if (mModelList.get(i).isSelected())
                                        ids.add(new BasicNameValuePair("ids[]", "" + mModelList.get(i).id));

                                if (ids.isEmpty())
                                    load(null);
                                else
                                    load(ids);
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            }
                        })
                        .show();
                return;
            }
        }

    }

    /**
     * Sends one request and replaces the whole list with the reply. With ids null it only
     * refreshes; otherwise it also carries an accept or reject command, whose effect shows in the
     * returned list. count and the counter view are reset first because the old models, and their
     * selections, are discarded.
     */
    public void load(List<NameValuePair> ids){

        count = 0;
        ((TextView) root.findViewById(R.id.count)).setText(""+count);

        // Missing login keys give null strings and an expert id of 0, and these are still sent.
        SharedPreferences loginData = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = loginData.getString("session_mobile", null);
        String session_key = loginData.getString("session_key", null);
        int expert_id = loginData.getInt("session_expert_id", 0);

        List<NameValuePair> getimages_param = new ArrayList<>(50);

        getimages_param.add(new BasicNameValuePair("expert_id", "" + expert_id));
        getimages_param.add(new BasicNameValuePair("device_id", android_id));
        getimages_param.add(new BasicNameValuePair("session_mobile", session_mobile));
        getimages_param.add(new BasicNameValuePair("session_key", session_key));

        if( ids != null )
            getimages_param.addAll(ids);

        // The listener receives the raw response text for parsing.
        TaskRunner getimages_runner = new TaskRunner(URLs.manage_photos, 2, getimages_param, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {

            try {
                // The reply must be a JSON array of objects with image_id, expert_id, fullname,
                // comment and filename fields; a missing field throws and lands in the catch
                // below.
                JSONArray response = new JSONArray(result);

                mModelList.clear();

                for (int i = 0; i < response.length(); i++) {

                    JSONObject row = response.getJSONObject(i);

                    ManageModel photo = new ManageModel();

                    photo.id      = row.getInt("image_id");
                    // tag keeps the uploader's expert id; the thumbnail click uses it to open that
                    // expert's profile.
                    photo.tag   = row.getInt("expert_id");
                    photo.title   = row.getString("fullname");
                    photo.explan = row.getString("comment");
                    photo.image = row.getString("filename");

                    // A filename given as the text null gets the empty-image URL; otherwise the
                    // name is appended to imagesUrl, so a.jpg becomes imagesUrl followed by a.jpg.
                    if( photo.image.equalsIgnoreCase("null") )
                        photo.image = URLs.images_message_empty;
                    else
                        photo.image = URLs.imagesUrl + photo.image;

                    mModelList.add(photo);
                }

                loadinglayout.setVisibility(View.GONE);

                // The adapter refresh is posted to the UI thread.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mAdapter.notifyDataSetChanged();
                    }
                });

            } catch (JSONException e) {
                // On a parse failure, the rows read before the bad one stay in the list, because
                // it was cleared first. count is then rebuilt from those models' selected flags
                // and shown again.
                e.printStackTrace();
                Log.e("error image","errrrrror");
                loadinglayout.setVisibility(View.GONE);
                mAdapter.notifyDataSetChanged();
                for (ManageModel model : mModelList)
                    if (model.isSelected())
                        count++;
                ((TextView) root.findViewById(R.id.count)).setText(""+count);
            }

            }
        });
        getimages_runner.execute();
    }


    /**
     * Draws mModelList rows; every read goes through the fragment's field, so it follows
     * reassignments of that list.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {
        public RecyclerViewAdapter(List<ManageModel> modelList) {
            mModelList = modelList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.
                    from(parent.getContext()).
                    inflate(R.layout.manage_item_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {

            final ManageModel model = mModelList.get(position);

            holder.textView.setText(model.getText());
            // Selected rows are painted cyan and others white; doSelect's full refresh repaints
            // them after each toggle.
            holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);

            // Loads the thumbnail scaled to 128 by 128.
            Picasso.with(getActivity())
                    .load(model.image)
                    .resize(128,128)
                    .into(holder.image);

            // Tapping the thumbnail opens the uploader's profile through the app's view link,
            // passing the expert id through Utils.encryptKey.
            holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        Intent viewProfile = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("jobvakil://www.vendor.example/view/?id=" + Utils.encryptKey("" + model.tag)));

                        startActivity(viewProfile);
                    }
                });

        }

        @Override
        public int getItemCount() {
            // A null list gives zero rows, as during onCreateView before the list is assigned.
            return (null == mModelList ? 0 : mModelList.size());
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private View view;
            private TextView textView;
            private ImageView image;

            private MyViewHolder(View view) {
                super(view);
                this.view = view;
                textView = (TextView) view.findViewById(R.id.title);
                image = (ImageView) view.findViewById(R.id.imageView1);
            }
        }
    }


    /**
     * Flips the row's flag and then adjusts count from the new value. For example, with count at
     * 2, toggling a selected row clears it and count becomes 1. At 0, plain taps stop toggling.
     */
    private void doSelect(int position) {
        mModelList.get(position).setSelected(!mModelList.get(position).isSelected());
        count += mModelList.get(position).isSelected() ? 1 : -1;
        ((TextView) root.findViewById(R.id.count)).setText(""+count);
        mAdapter.notifyDataSetChanged();
    }

}
