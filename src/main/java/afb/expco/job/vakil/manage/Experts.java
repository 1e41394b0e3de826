/*
 * Lists experts fetched from the manage_experts endpoint and lets the user select rows to approve
 * or remove together. onCreateView sets up the RecyclerView and its inner adapter, then calls
 * load, which posts the stored session fields and refills mModelList from the reply. A long press
 * toggles a row, and once a row is selected a plain tap also toggles. count tracks how many rows
 * are selected and gates the accept and reject buttons. Each confirmed action calls load again
 * with the action flag and the selected ids, so the server's reply becomes the new list.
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
import android.widget.EditText;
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

public class Experts extends Fragment implements View.OnClickListener {
    View root, loadinglayout;
    private List<ManageModel> mModelList;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;
    /**
     * Number of rows currently selected, shown in the count view. doSelect moves it by one per
     * toggle and load resets it, so it matches the isSelected flags only while every change goes
     * through those two methods.
     */
    int count = 0;
    Button accept, reject;
    EditText reason;

    public Experts() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = inflater.inflate(R.layout.manage_fragment, container, false);
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        // The adapter constructor writes its argument back into the outer mModelList field, and
        // every adapter method reads that outer field rather than a copy. So the list assigned at
        // the end of this method is the one the adapter shows.
        mAdapter = new RecyclerViewAdapter(mModelList);
        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), mRecyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // A plain tap toggles only in selection mode, that is, once at least one row is
                // selected. A long press always toggles, and it is the only way to pick the first
                // row.
                if (count > 0)
                    doSelect(position);
            }

            @Override
            public void onLongClick(View view, int position) {
                doSelect(position);
            }
        }));
        count = 0;
        // The loading overlay is added on top of the inflated layout, so the layout's root must be
        // a RelativeLayout or this cast fails.
        loadinglayout = Utils.prepareLoadingLayout(getActivity());
        ((RelativeLayout) root).addView(loadinglayout);
        // The fetch starts here, but mModelList, which the reply handler fills, is created only at
        // the end of this method.
        load(null);

        accept = (Button) root.findViewById(R.id.accept);
        reject = (Button) root.findViewById(R.id.reject);
        accept.setOnClickListener(this);
        reject.setOnClickListener(this);
        reason = (EditText) root.findViewById(R.id.editText1);
        mModelList = new ArrayList<>();
        return root;
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing reads arguments back.
     */
    public static Experts newInstance() {
        Bundle args = new Bundle();
        Experts fragment = new Experts();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // Both buttons do nothing until at least one row is selected.
        if (count < 1)
            return;
        switch (v.getId()) {
            case R.id.accept:
                // Asks for confirmation. On the positive button it shows the loading overlay and
                // builds accept=1 plus the selected ids, which load sends after the session
                // fields.
                new MaterialDialog.Builder(getActivity())
                        .content("تایید شوند؟")
                        .positiveText("ادامه")
                        .negativeText("بازگشت")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                loadinglayout.setVisibility(View.VISIBLE);
                                List<NameValuePair> param = new ArrayList<>(40);
                                param.add(new BasicNameValuePair("accept", "1"));
                                // The same ids[] key is repeated once per selected row. For
                                // example, with rows 4 and 9 selected the action pairs are
                                // accept=1, ids[]=4, ids[]=9.
                                for (int i = 0; i < mModelList.size(); i++)
                                    if (mModelList.get(i).isSelected())
                                        param.add(new BasicNameValuePair("ids[]", mModelList.get(i).id + ""));
                                if (param.isEmpty())
                                    load(null);
                                else
                                    load(param);

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .show();


                break;
            case R.id.reject:
                // Same flow as accept, but it sends reject=1, and the dialog warns that the
                // removal cannot be undone.
                new MaterialDialog.Builder(getActivity())
                        .content("حذف شوند؟ (عملیات قابل بازگشت نیست)")
                        .positiveText("ادامه")
                        .negativeText("بازگشت")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {


                                loadinglayout.setVisibility(View.VISIBLE);
                                List<NameValuePair> param = new ArrayList<>(40);
                                param.add(new BasicNameValuePair("reject", "1"));
                                // A reason is added only when its trimmed text is non-blank, yet
                                // the untrimmed text is what gets sent. The field is then cleared
                                // so the reason does not carry over to the next action.
                                if (!reason.getText().toString().trim().isEmpty()) {
                                    param.add(new BasicNameValuePair("reason", reason.getText().toString()));
                                    reason.setText("");
                                }
                                for (int i = 0; i < mModelList.size(); i++)
                                    if (mModelList.get(i).isSelected())
                                        param.add(new BasicNameValuePair("ids[]", mModelList.get(i).id + ""));
                                if (param.isEmpty())
                                    load(null);
                                else
                                    load(param);

                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            }
                        })
                        .show();
                break;
        }
    }

    /**
     * Sends the stored session, then any action parameters appended after it, and replaces the
     * list with the rows in the reply. Every call drops the selection count to zero; a failed one
     * then counts the rows still selected.
     */
    public void load(List<NameValuePair> extraDataParams) {
        count = 0;

        ((TextView) root.findViewById(R.id.count)).setText(count + "");

        // Session values come from the loginData preferences. Absent strings are passed on as null
        // and an absent expert id as 0.
        SharedPreferences sharedPreference = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
        String android_id = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        String session_mobile = sharedPreference.getString("session_mobile", null);
        String session_key = sharedPreference.getString("session_key", null);
        int expert_id = sharedPreference.getInt("session_expert_id", 0);
        List<NameValuePair> extraParams = new ArrayList<>(5);
        extraParams.add(new BasicNameValuePair("expert_id", expert_id + ""));
        extraParams.add(new BasicNameValuePair("device_id", android_id));
        extraParams.add(new BasicNameValuePair("session_mobile", session_mobile));
        extraParams.add(new BasicNameValuePair("session_key", session_key));

        if (extraDataParams != null)
            extraParams.addAll(extraDataParams);

        // The callback receives the reply as a string, which must parse as a JSON array of expert
        // objects.
        new TaskRunner(URLs.manage_experts, 2, extraParams, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    // The list is cleared only after the reply parses as an array. If a later item
                    // fails, the list is left partly filled.
                    mModelList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);
                        ManageModel expert = new ManageModel();
                        // Every row needs id, fullname, field_name, province_name, image and
                        // file_no. A missing key throws JSONException and ends the loop.
                        expert.id = json.getInt("id");
                        expert.title = json.getString("fullname");
                        // The subtitle joins the field and the province, so field X in province Y
                        // reads "X -- Y".
                        expert.explan = json.getString("field_name") + " -- " + json.getString("province_name");
                        expert.image = json.getString("image");
                        expert.tag = json.getInt("file_no");

                        // A JSON null image comes back from getString as the text null, so rows
                        // without a picture get the shared placeholder URL.
                        if (!expert.image.equalsIgnoreCase("null")) {
                            expert.image = URLs.imagesUrl + expert.image;
                        } else {
                            expert.image = URLs.images_message_empty;
                        }

                        // Freshly built models start unselected, so the zero count set at the
                        // start of load matches the new list.
                        mModelList.add(expert);
                    }
                    loadinglayout.setVisibility(View.GONE);
                    getActivity().runOnUiThread(new Runnable() {
                        public void run() {
                            mAdapter.notifyDataSetChanged();
                        }
                    });
                } catch (JSONException e) {
                    // On a parse failure the list keeps what it held: the old rows if the reply
                    // was not an array, or the rows parsed so far. So the selection count is
                    // rebuilt from the flags of those rows.
                    e.printStackTrace();
                    Log.e("error image", "errrrrror");
                    loadinglayout.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                    for (ManageModel model : mModelList)
                        if (model.isSelected())
                            count++;
                    ((TextView) root.findViewById(R.id.count)).setText(count + "");
                }

            }
        }).execute();


    }

    /**
     * Flips the row's flag and moves count by one in the same direction; with count at 2,
     * selecting a third row makes it 3. The whole list is redrawn so the row's colour follows.
     */
    private void doSelect(int position) {
        mModelList.get(position).setSelected(!mModelList.get(position).isSelected());

        count += mModelList.get(position).isSelected() ? 1 : -1;
        ((TextView) root.findViewById(R.id.count)).setText(count + "");
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Inner adapter that binds rows straight from the fragment's mModelList, so the list changes
     * made in load and doSelect show up once it is notified.
     */
    public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.MyViewHolder> {

        public RecyclerViewAdapter(List<ManageModel> modelList) {
            mModelList = modelList;
        }

        @Override
        public RecyclerViewAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.manage_item_row, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final RecyclerViewAdapter.MyViewHolder holder, int position) {
            final ManageModel model = mModelList.get(position);
            holder.title.setText(model.getText());
            holder.file_no.setText(model.tag + "");
            holder.field.setText(model.explan);
            // Selection is shown only by background colour: cyan when selected, white otherwise.
            holder.view.setBackgroundColor(model.isSelected() ? Color.CYAN : Color.WHITE);
            // Picasso scales each picture to 128 by 128 pixels before placing it in the row.
            Picasso.with(getActivity()).load(model.image).resize(128, 128).into(holder.image);
            // Tapping the picture, rather than the row, opens the expert's page. It uses an
            // ACTION_VIEW intent on a custom-scheme URI whose id parameter is the row id passed
            // through Utils.encryptKey.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {


                    Intent i = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("jobvakil://www.company.example/view/?id=" + Utils.encryptKey(model.id + "")));
                    startActivity(i);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 while mModelList is still null, which it is until the end of onCreateView.
            return mModelList == null ? 0 : mModelList.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView title;
            private TextView file_no;
            private TextView field;
            private ImageView image;
            private View view;

            private MyViewHolder(View view) {
                super(view);
                this.view = view;
                title = (TextView) view.findViewById(R.id.title);
                field = (TextView) view.findViewById(R.id.field);
                file_no = (TextView) view.findViewById(R.id.file_no);

                image = (ImageView) view.findViewById(R.id.imageView1);
            }
        }
    }


}
