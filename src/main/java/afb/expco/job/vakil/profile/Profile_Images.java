/*
 * Manages an expert's profile photo and a grid of up to IMAGES_LIMIT gallery images, uploading,
 * clearing and deleting them through TaskRunner posts. The profile photo comes either from a
 * gallery pick run through the system crop intent, which returns in onActivityResult, or from
 * Croperino, whose cropped file reaches setProfileImage. The grid is fed by setExpert, which must
 * run after onCreateView has built the views and adapter. Grid uploads use the same two routes.
 * The shared list nodes keeps a placeholder entry with id 0 as its last element whenever there is
 * room for another image, and each server reply edits nodes on the UI thread before notifying the
 * adapter.
 */
package afb.expco.job.vakil.profile;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.ImageInfo;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.gallery.GalleryActivity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.mikelau.croperino.Croperino;
import com.mikelau.croperino.CroperinoConfig;
import com.mikelau.croperino.CroperinoFileUtil;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class Profile_Images extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
   /**
    * Request code passed to requestPermissions for the CAMERA permission and matched again in
    * onRequestPermissionsResult.
    */
   public final static int RequestPermissionCode = 1;
   ImageAdapter adapter = null;
   /**
    * Side length in pixels of each grid cell. It starts at 75 and is replaced once the grid has
    * been measured, before the adapter is attached.
    */
   int item_width = 75;
   CircleImageView civ;
   boolean hasCaption = true;
   GridView grid;
   public Uri uri;
   View view;
   View ll_loading;
   private final int GALLERY_ACTIVITY_CODE = 200;
   private final int RESULT_CROP = 400;
   Bitmap selectedBitmap = null;
   /**
    * Base64 JPEG payload of the last image sent for upload. It becomes "blank_user.png" after the
    * profile photo is cleared, and it is sent as it stands when a crop returns no bitmap.
    */
   String selectedBitmapString = "none";
   /**
    * Used both for setNumColumns and for the cell width formula, so both stay in step.
    */
   int columnCount = 3;

   @Override
   @Nullable
   public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      view = inflater.inflate(R.layout.profile_images, container, false);
      // The loading overlay covers the fragment from creation until setExpert hides it.
      ll_loading = Utils.prepareLoadingLayout(getActivity());
      RelativeLayout root = (RelativeLayout) view.findViewById(R.id.root);
      root.addView(ll_loading);

      civ = (CircleImageView) view.findViewById(R.id.imageView);
      civ.setOnClickListener(this);

      grid = (GridView) view.findViewById(R.id.gridView1);
      grid.setNumColumns(columnCount);
      adapter = new ImageAdapter(getActivity());
      // The adapter is attached only inside this one-shot layout listener, so getView never sizes
      // cells with the 75 px default.
      grid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         @Override
         public void onGlobalLayout() {
            int width = grid.getMeasuredWidth();
            int padding = Profile_Images.convertSpToPixels(10, getActivity());
            // Column gaps are counted as columnCount + 1 paddings. Example: width 1080 px, 10 sp =
            // 30 px, (1080 - 4 * 30) / 3 = 320 px per cell.
            item_width = (width - (columnCount + 1) * padding) / columnCount;

            DisplayMetrics metrics = getResources().getDisplayMetrics();
            grid.setAdapter(adapter);
            // Removing the listener keeps later layout passes from resetting the adapter and
            // recomputing the width.
            grid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
         }
      });
      grid.setOnItemClickListener(this);

      // The hint panel is hidden once it has been dismissed. Otherwise its close button gets this
      // fragment as listener, handled under R.id.im_close in onClick.
      if (Utils.getGuideStatus(getActivity()).imagesHint)
         ((RelativeLayout) view.findViewById(R.id.rl_hint)).setVisibility(View.GONE);
      else
         ((ImageView) view.findViewById(R.id.im_close)).setOnClickListener(this);
      return view;
   }

   /**
    * Returns a fragment with an empty argument bundle; all its data arrives later through
    * setExpert.
    */
   public static Profile_Images newInstance() {
      Bundle args = new Bundle() ;
      Profile_Images fragment = new Profile_Images() ;
      fragment.setArguments(args);
      return fragment ;
   }

   @Override
   public void onClick(View v) {
      switch (v.getId()) {
         case R.id.imageView: {
            // The menu offers four actions: system gallery pick with crop intent, Croperino
            // gallery, Croperino camera, and any other item clears the photo back to the blank
            // default.
            PopupMenu popupMenu = new PopupMenu(getActivity(), civ);
            // Inflating the Popup using xml file
            popupMenu.getMenuInflater().inflate(R.menu.loadimage, popupMenu.getMenu());
            //registering popup with OnMenuItemClickListener
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
               public boolean onMenuItemClick(MenuItem item) {
                  // Starts the pick → crop intent → upload chain through onActivityResult, using
                  // request code GET_IMAGE_FOR_PROFILE.
                  if (item.getItemId() == R.id.action_loadphoto)
                     GetImageFromGallery(GET_IMAGE_FOR_PROFILE);
                  else
                     if (item.getItemId() == R.id.action_loadphoto2) {
                        // lastCroperinoCall is set before launching so that setProfileImage later
                        // uploads the result as the profile photo rather than as a grid image.
                        lastCroperinoCall = CROP_IMAGE_FOR_PROFILE;
                        CroperinoConfig config = new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/temp/Pictures", "/sdcard/temp/Pictures");
                        /* Check for the external storage permission */
                        CroperinoFileUtil.verifyStoragePermissions(getActivity());
                        /* Setting up the folder for the saved image file */
                        CroperinoFileUtil.setupDirectory(getActivity());
                        Croperino.prepareGallery(getActivity());
                     } else
                        if (item.getItemId() == R.id.action_loadcamera) {
                           lastCroperinoCall = CROP_IMAGE_FOR_PROFILE;
                           CroperinoConfig config = new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/temp/Pictures", "/sdcard/temp/Pictures");
                           /* Check for the external storage permission */
                           CroperinoFileUtil.verifyStoragePermissions(getActivity());
                           /* Setting up the folder for the saved image file */
                           CroperinoFileUtil.setupDirectory(getActivity());
                           // Any exception from preparing the camera is ignored, so the menu
                           // simply closes with no feedback.
                           try {
                              Croperino.prepareCamera(getActivity());
                           } catch (Exception e) {
                           }
                        } else {
                           // Clear branch: asks the server to set the profile image to
                           // blank_user.png, with clear=1 alongside the session credentials read
                           // from the loginData preferences.
                           final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
                           dg.show();
                           SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
                           List<BasicNameValuePair> params = new ArrayList<>(6);
                           params.add(new BasicNameValuePair("image", "blank_user.png"));
                           params.add(new BasicNameValuePair("clear", "1"));
                           int sessionExpertId = settings.getInt("session_expert_id", 0);
                           params.add(new BasicNameValuePair("expert_id", sessionExpertId + ""));
                           String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
                           params.add(new BasicNameValuePair("device_id", androidId));
                           String sessionMobile = settings.getString("session_mobile", null);
                           params.add(new BasicNameValuePair("session_mobile", sessionMobile));
                           String sessionKey = settings.getString("session_key", null);
                           params.add(new BasicNameValuePair("session_key", sessionKey));
                           new TaskRunner(URLs.upload_image_profile, 2, params, new TaskRunner.onTaskCompleteListener() {
                              @Override
                              public void onTaskComplete(String result) {
                                 // Only a reply of exactly "1" counts as success; any other reply
                                 // leaves the photo and session unchanged.
                                 if (result.equals("1")) {
                                    getActivity().runOnUiThread(new Runnable() {
                                       @Override
                                       public void run() {
                                          civ.setImageResource(R.drawable.blank_user);
                                          selectedBitmap = null;
                                          selectedBitmapString = "blank_user.png";
                                          // The new value is stored under expert_image, then a
                                          // broadcast with profileimage=1 tells listeners that the
                                          // profile image changed.
                                          updateSession(selectedBitmapString);
                                          Intent intent = new Intent("AFB.EXPCO.JOBBANK.UPDATE_NAVIGATION");
                                          intent.putExtra("profileimage", 1);
                                          getActivity().sendBroadcast(intent);
                                       }
                                    });
                                 }
                                 // The loading dialog is dismissed whether or not the reply was a
                                 // success.
                                 dg.dismiss();
                              }
                           }).execute();
                        }
                  // Returning false reports the item as not consumed.
                  return false;
               }
            });
            popupMenu.show();
         }
         break;
         case R.id.im_close: {
            // Writes imagesHint=true to the guide preferences with commit, which is synchronous,
            // then hides the panel at once.
            SharedPreferences settings = getActivity().getSharedPreferences("guide", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean("imagesHint", true);
            editor.commit();
            ((RelativeLayout) view.findViewById(R.id.rl_hint)).setVisibility(View.GONE);
         }
         break;
      }
   }

   /**
    * Loads the profile photo at 320×320 and rebuilds nodes from expert.images, replacing any
    * earlier list. It needs civ, adapter and ll_loading, so it must follow onCreateView.
    */
   public void setExpert(Expert expert) {
      Picasso.with(getActivity()).load(URLs.imagesUrl + expert.profile_image).resize(320, 320).into(civ);

      nodes = new ArrayList<>();
      if (expert.images.size() > 0)
         nodes.addAll(expert.images);

      // add plus option in grid
      if (nodes.size() < IMAGES_LIMIT) {
         // Placeholder "add" tile, identified everywhere by id 0. With 5 images it becomes the 6th
         // node; with 6 images it is left out.
         ImageInfo info = new ImageInfo();
         info.expert_id = expert.id;
         info.id = 0;
         info.filename = "";
         info.comment = "";
         info.confirmed = true;
         nodes.add(info);
      }
      // Refreshes the grid and then removes the loading overlay, so the overlay stays until the
      // first setExpert call.
      adapter.notifyDataSetChanged();
      ll_loading.setVisibility(View.GONE);
   }

   /**
    * Adapter over the fragment's nodes list, rendering a caption, an unconfirmed label and a
    * delete button for real images, and a plus icon for the id 0 tile.
    */
   public class ImageAdapter extends BaseAdapter {
      private Context context;
      private HashMap views;

      public ImageAdapter(Context localContext) {
         context = localContext;
         views = new HashMap();
      }

      /**
       * Reports 0 until setExpert has created nodes, so an attached adapter shows an empty grid.
       */
      public int getCount() {
         if (nodes != null)
            return nodes.size();
         else
            return 0;
      }

      /**
       * Returns the position rather than the ImageInfo; click handlers read nodes directly by
       * position.
       */
      public Object getItem(int position) {
         return position;
      }

      public long getItemId(int position) {
         return position;
      }

      /**
       * Looks up a view for the position in views and, on a miss, inflates and binds a fresh cell
       * from nodes.get(position).
       */
      public View getView(final int position, View convertView, ViewGroup parent) {
         View v = (View) views.get(position);
         if (v == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.image_grid_node, null);
            // Cells are square at the width computed in the layout listener.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(item_width, item_width);
            v.setLayoutParams(params);
            ImageView iv = (ImageView) v.findViewById(R.id.imageView1);
            ImageView im_close = (ImageView) v.findViewById(R.id.im_close);
            TextView tv = (TextView) v.findViewById(R.id.textView1);
            TextView tv_confirmation = (TextView) v.findViewById(R.id.textView2);
            if (hasCaption)
               tv.setText(nodes.get(position).comment);
            else
               tv.setVisibility(View.GONE);
            // The unconfirmed label is shown only when confirmed is false.
            if (!nodes.get(position).confirmed)
               tv_confirmation.setVisibility(View.VISIBLE);
            // The delete button carries the image's server id, which makeDeleteDialog sends as
            // image_id and later matches against the reply.
            im_close.setTag(nodes.get(position).id);
            im_close.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  int tag = (int) v.getTag();
                  makeDeleteDialog(tag);
               }
            });
            // The id 0 tile gets no delete button and shows the plus icon on the accent colour
            // instead of a remote image.
            if (nodes.get(position).id == 0) {
               im_close.setVisibility(View.GONE);
               iv.setImageResource(R.drawable.ic_plus);
               iv.setBackgroundColor(getResources().getColor(R.color.colorAccent));
            } else
               Picasso.with(context).load(URLs.imagesUrl + nodes.get(position).filename).resize(256, 256).into(iv);
         }
         return v;
      }
   }

   /**
    * Request code scheme: hundreds digit is the stage (1 pick, 2 crop, 3 upload) and the last
    * digit the target (0 profile, 1 grid), which keeps the values distinct in onActivityResult.
    */
   static final int GET_IMAGE_FOR_PROFILE = 100;
   static final int CROP_IMAGE_FOR_PROFILE = 200;
   static final int UPLOAD_IMAGE_FROM_PROFILE = 300;

   static final int GET_IMAGE_FOR_GRID = 101;
   static final int CROP_IMAGE_FOR_GRID = 201;
   static final int UPLOAD_IMAGE_FROM_GRID = 301;

   /**
    * Target of the current Croperino flow, read by setProfileImage to choose between the profile
    * and grid upload.
    */
   int lastCroperinoCall = CROP_IMAGE_FOR_PROFILE;

   /**
    * Opens a chooser for an image pick, using param as the request code so onActivityResult knows
    * which target the picked image belongs to.
    */
   public void GetImageFromGallery(int param) {
      Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      startActivityForResult(Intent.createChooser(intent, "Select Image From Gallery"), param);
   }

   /**
    * When a rationale should be shown it only displays a toast and makes no request; otherwise it
    * asks for CAMERA under RequestPermissionCode.
    */
   @TargetApi(Build.VERSION_CODES.M)
   public void EnableRuntimePermission() {
      // Action to be performed to enable runtime permission
      if (getActivity().shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
         Toast.makeText(getActivity(), "CAMERA permission allows us to Access CAMERA app", Toast.LENGTH_LONG).show();
      } else {
         // Runtime permission
         getActivity().requestPermissions(new String[]{Manifest.permission.CAMERA}, RequestPermissionCode);
      }
   }

   /**
    * Only reports the outcome with a toast; a grant is read from the first entry of grantResults,
    * and an empty array counts as canceled.
    */
   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      switch (requestCode) {
         case RequestPermissionCode:
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               Toast.makeText(getActivity(), "Permission Granted, Now your application can access CAMERA.", Toast.LENGTH_LONG).show();
            } else {
               Toast.makeText(getActivity(), "Permission Canceled, Now your application cannot access CAMERA.", Toast.LENGTH_LONG).show();
            }
      }
   }

   /**
    * Handles two stages: a pick result with a Uri starts the crop intent, and a crop result with a
    * bitmap in the data extra is uploaded. Only one of the request codes can match per call.
    */
   @Override
   public void onActivityResult(final int requestCode, int resultCode, Intent data) {
      // Cancelled or failed picks and crops stop here.
      if (resultCode != Activity.RESULT_OK)
         return;

      if (requestCode == GET_IMAGE_FOR_PROFILE && data != null) {
         // The picked Uri is kept in the uri field because ImageCropFunction reads it from there.
         uri = data.getData();
         ImageCropFunction(CROP_IMAGE_FOR_PROFILE);
      }
      if (requestCode == GET_IMAGE_FOR_GRID && data != null) {
         uri = data.getData();
         ImageCropFunction(CROP_IMAGE_FOR_GRID);
      }
      // Profile upload of the bitmap returned by the crop intent.
      if (requestCode == CROP_IMAGE_FOR_PROFILE && data != null) {
         Bundle extras2 = data.getExtras();
         // This local bitmap shadows the field of the same name, so the callback shows exactly
         // this crop's bitmap.
         final Bitmap selectedBitmap = extras2.getParcelable("data");
         final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
         dg.show();
         if (selectedBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // JPEG at quality 95 is then Base64-encoded; Base64.DEFAULT inserts line breaks in the
            // output.
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] byteArray = stream.toByteArray();
            selectedBitmapString = Base64.encodeToString(byteArray, Base64.DEFAULT);
         }
         // send bitmapstring to server
         SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
         List<BasicNameValuePair> params = new ArrayList<>(5);
         params.add(new BasicNameValuePair("image", selectedBitmapString));
         int sessionExpertId = settings.getInt("session_expert_id", 0);
         params.add(new BasicNameValuePair("expert_id", sessionExpertId + ""));
         String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
         params.add(new BasicNameValuePair("device_id", androidId));
         String sessionMobile = settings.getString("session_mobile", null);
         params.add(new BasicNameValuePair("session_mobile", sessionMobile));
         String sessionKey = settings.getString("session_key", null);
         params.add(new BasicNameValuePair("session_key", sessionKey));
         // The reply is expected as "1-<filename>", and the part after the dash becomes the stored
         // expert_image.
         new TaskRunner(URLs.upload_image_profile, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
               // On "1-abc.jpg" the split gives t[0] = "1" and t[1] = "abc.jpg".
               final String[] t = result.split("-");
               if (t[0].equals("1")) {
                  getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        civ.setImageBitmap(selectedBitmap);
                        updateSession(t[1]);
                        Intent intent = new Intent("AFB.EXPCO.JOBBANK.UPDATE_NAVIGATION");
                        intent.putExtra("profileimage", 1);
                        getActivity().sendBroadcast(intent);
                     }
                  });
               }
               dg.dismiss();
            }
         }).execute();
      }
      // Grid upload: same encoding, posted to upload_image with an empty comment.
      if (requestCode == CROP_IMAGE_FOR_GRID && data != null) {
         Bundle extras2 = data.getExtras();
         final Bitmap selectedBitmap = extras2.getParcelable("data");
         final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
         dg.show();
         if (selectedBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] byteArray = stream.toByteArray();
            selectedBitmapString = Base64.encodeToString(byteArray, Base64.DEFAULT);
         }
         // send bitmapstring to server
         SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
         List<BasicNameValuePair> params = new ArrayList<>(6);
         params.add(new BasicNameValuePair("image", selectedBitmapString));
         params.add(new BasicNameValuePair("comment", ""));
         int session_expert_id = settings.getInt("session_expert_id", 0);
         params.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
         String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
         params.add(new BasicNameValuePair("device_id", androidId));
         String sessionMobile = settings.getString("session_mobile", null);
         params.add(new BasicNameValuePair("session_mobile", sessionMobile));
         String sessionKey = settings.getString("session_key", null);
         params.add(new BasicNameValuePair("session_key", sessionKey));
         new TaskRunner(URLs.upload_image, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
               // Success is a reply of exactly two dash-separated parts, "<id>-<filename>".
               // Example: "57-x.jpg" gives id 57 and filename x.jpg.
               final String[] t = result.split("-");
               if (t.length == 2) {
                  getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        ImageInfo info = new ImageInfo();
                        info.expert_id = session_expert_id;
                        info.id = Integer.valueOf(t[0]);
                        info.filename = t[1];
                        info.comment = "";
                        // Inserting at size - 1 places the new image just before the trailing plus
                        // tile.
                        nodes.add(nodes.size() - 1, info);
                        // Drops the plus tile once the limit is passed. Example: 5 images + plus =
                        // 6 nodes; the insert makes 7, so the plus is removed and 6 images remain.
                        if (nodes.size() > IMAGES_LIMIT) {
                           nodes.remove(nodes.size() - 1);
                        }
                        adapter.notifyDataSetChanged();
                     }
                  });
               }
               dg.dismiss();
            }
         }).execute();
      }
   }

   /**
    * Stores the server's image name under expert_image in loginData with a synchronous commit.
    */
   public void updateSession(String expertImage) {
      SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
      SharedPreferences.Editor editor = settings.edit();
      editor.putString("expert_image", expertImage);
      editor.commit();
   }

   /**
    * Sends the picked uri to a handler of the camera crop action and reports the result back under
    * code.
    */
   public void ImageCropFunction(final int code) {
      // Image Crop Code
      try {
         Intent intent = new Intent("com.android.camera.action.CROP");
         intent.setDataAndType(uri, "image/*");
         intent.putExtra("crop", "true");
         // Asks for a 1:1 crop at 320×320 that is scaled up when the source is smaller.
         intent.putExtra("outputX", 320);
         intent.putExtra("outputY", 320);
         intent.putExtra("aspectX", 1);
         intent.putExtra("aspectY", 1);
         intent.putExtra("scaleUpIfNeeded", true);
         // return-data makes the cropped bitmap come back in the result's "data" extra, where
         // onActivityResult reads it.
         intent.putExtra("return-data", true);
         // If no app handles the crop action, the exception is caught and the pick ends with
         // nothing uploaded.
         startActivityForResult(intent, code);
      } catch (ActivityNotFoundException e) {
      }
   }

   /**
    * Maximum number of real images; the plus tile is added only while fewer than this are held.
    */
   static final int IMAGES_LIMIT = 6;

   @Override
   public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Tapping the plus tile starts a Croperino gallery flow for the grid. Any other tile opens
      // the gallery viewer.
      if (nodes.get(position).id == 0) {
         lastCroperinoCall = CROP_IMAGE_FOR_GRID;
         CroperinoConfig config = new CroperinoConfig("IMG_" + System.currentTimeMillis() + ".jpg", "/temp/Pictures", "/sdcard/temp/Pictures");
         /* Check for the external storage permission */
         CroperinoFileUtil.verifyStoragePermissions(getActivity());
         /* Setting up the folder for the saved image file */
         CroperinoFileUtil.setupDirectory(getActivity());
         Croperino.prepareGallery(getActivity());
      } else {
         // Collects the filenames of real images only, skipping the id 0 tile.
         ArrayList<String> urls = new ArrayList<>();
         ArrayList<ImageInfo> list = new ArrayList<>();
         ImageInfo[] array = nodes.toArray(new ImageInfo[nodes.size()]);
         for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).id != 0)
               urls.add(nodes.get(i).filename);
         }
         Intent intent = new Intent(getActivity(), GalleryActivity.class);
         intent.putStringArrayListExtra("images", urls);
         // Because the plus tile is always last, the first urls.size() nodes are exactly the real
         // images. The tapped position is passed as the start index.
         intent.putParcelableArrayListExtra("pics", new ArrayList<>(nodes.subList(0, urls.size())));
         intent.putExtra("index", position);
         startActivity(intent);
      }
   }

   /**
    * Multiplies sp by the display's scaled density and truncates to int. Example: 10 sp at scaled
    * density 3.0 gives 30 px.
    */
   public static int convertSpToPixels(float sp, Context context) {
      Resources resources = context.getResources();
      DisplayMetrics metrics = resources.getDisplayMetrics();
      int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics);
      return px;
   }

   /**
    * Shared list behind the grid: null until setExpert, then the expert's images followed by the
    * id 0 plus tile when there is room.
    */
   ArrayList<ImageInfo> nodes = null;

   /**
    * Asks for confirmation; on yes it posts the image id to upload_image, and on no it only closes
    * the dialog.
    */
   private void makeDeleteDialog(final int tag) {
      new MaterialDialog.Builder(getActivity()).content("آیا از حذف تصویر اطمینان دارید؟").positiveText("بلی").negativeText("خیر").onPositive(new MaterialDialog.SingleButtonCallback() {
         @Override
         public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
            dg.show();
            SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
            List<BasicNameValuePair> params = new ArrayList<>(6);
            // The request carries image_id with clear=1 plus the session credentials from
            // loginData.
            params.add(new BasicNameValuePair("image_id", tag + ""));
            params.add(new BasicNameValuePair("clear", "1"));
            int sessionExpertId = settings.getInt("session_expert_id", 0);
            params.add(new BasicNameValuePair("expert_id", sessionExpertId + ""));
            String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
            params.add(new BasicNameValuePair("device_id", androidId));
            String sessionMobile = settings.getString("session_mobile", null);
            params.add(new BasicNameValuePair("session_mobile", sessionMobile));
            String sessionKey = settings.getString("session_key", null);
            params.add(new BasicNameValuePair("session_key", sessionKey));
            new TaskRunner(URLs.upload_image, 2, params, new TaskRunner.onTaskCompleteListener() {
               @Override
               public void onTaskComplete(String result) {
                  // Success means the server echoes the deleted id. Example: deleting 57 needs the
                  // reply "57".
                  if (result.equals(tag + "")) {
                     getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                           // Removes the first node with that id, then restores the plus tile if
                           // the last node is now a real image. Example: 6 images and no plus,
                           // delete one, 5 images then plus.
                           for (int i = 0; i < nodes.size(); i++) {
                              if (nodes.get(i).id == tag) {
                                 nodes.remove(i);
                                 break;
                              }
                           }
                           // add plus option in grid
                           if (nodes.get(nodes.size() - 1).id != 0) {
                              ImageInfo info = new ImageInfo();
                              info.expert_id = 0;
                              info.id = 0;
                              info.filename = "";
                              info.comment = "";
                              info.confirmed = true;
                              nodes.add(info);
                           }
                           adapter.notifyDataSetChanged();
                        }
                     });
                  }
                  dg.dismiss();
               }
            }).execute();
         }
      }).onNegative(new MaterialDialog.SingleButtonCallback() {
         @Override
         public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
            dialog.dismiss();
         }
      })
       .show();
   }

   /**
    * Uploads the cropped image at mImageCaptureUri as the profile photo or as a grid image,
    * depending on lastCroperinoCall. Any other value does nothing.
    */
   public void setProfileImage(Uri mImageCaptureUri) {
      if (lastCroperinoCall == CROP_IMAGE_FOR_PROFILE) {
         Bitmap selectedBitmap = null;
         try {
            // This forces 512x512 without keeping the aspect ratio, and the false flag turns off
            // filtering. On an IOException nothing is uploaded and the failure toast shows.
            selectedBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mImageCaptureUri), 512, 512, false);
         } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
            return;
         }
         // The loading dialog is shown only after the bitmap has decoded; the IOException path
         // returns earlier with just a toast.
         final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
         dg.show();
         if (selectedBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] byteArray = stream.toByteArray();
            selectedBitmapString = Base64.encodeToString(byteArray, Base64.DEFAULT);
         }

         // send bitmapstring to server
         SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
         List<BasicNameValuePair> params = new ArrayList<>(5);
         params.add(new BasicNameValuePair("image", selectedBitmapString));
         int sessionExpertId = settings.getInt("session_expert_id", 0);
         params.add(new BasicNameValuePair("expert_id", sessionExpertId + ""));
         String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
         params.add(new BasicNameValuePair("device_id", androidId));
         String sessionMobile = settings.getString("session_mobile", null);
         params.add(new BasicNameValuePair("session_mobile", sessionMobile));
         String sessionKey = settings.getString("session_key", null);
         params.add(new BasicNameValuePair("session_key", sessionKey));
         // The bitmap is copied into a final variable so the callback can reach it.
         final Bitmap finalSelectedBitmap = selectedBitmap;
         new TaskRunner(URLs.upload_image_profile, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
               final String[] t = result.split("-");
               // Same "1-<filename>" reply format as the crop intent path; t[1] becomes
               // expert_image.
               if (t[0].equals("1")) {
                  getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        civ.setImageBitmap(finalSelectedBitmap);
                        updateSession(t[1]);
                        Intent intent = new Intent("AFB.EXPCO.JOBBANK.UPDATE_NAVIGATION");
                        intent.putExtra("profileimage", 1);
                        getActivity().sendBroadcast(intent);
                     }
                  });
               }
               dg.dismiss();
            }
         }).execute();
      } else if (lastCroperinoCall == CROP_IMAGE_FOR_GRID) {
         Bitmap selectedBitmap = null;
         try {
            selectedBitmap = Bitmap.createScaledBitmap(MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), mImageCaptureUri), 512, 512, false);
         } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "عملیات موفق نبود", Toast.LENGTH_SHORT).show();
            return;
         }
         final Dialog dg = Utils.prepareLoadingDialog(getActivity(), true);
         dg.show();
         if (selectedBitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            selectedBitmap.compress(Bitmap.CompressFormat.JPEG, 95, stream);
            byte[] byteArray = stream.toByteArray();
            selectedBitmapString = Base64.encodeToString(byteArray, Base64.DEFAULT);
         }
         // send bitmapstring to server
         SharedPreferences settings = getActivity().getSharedPreferences("loginData", Context.MODE_PRIVATE);
         List<BasicNameValuePair> params = new ArrayList<>(6);
         params.add(new BasicNameValuePair("image", selectedBitmapString));
         params.add(new BasicNameValuePair("comment", ""));
         int session_expert_id = settings.getInt("session_expert_id", 0);
         params.add(new BasicNameValuePair("expert_id", session_expert_id + ""));
         String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
         params.add(new BasicNameValuePair("device_id", androidId));
         String sessionMobile = settings.getString("session_mobile", null);
         params.add(new BasicNameValuePair("session_mobile", sessionMobile));
         String sessionKey = settings.getString("session_key", null);
         params.add(new BasicNameValuePair("session_key", sessionKey));
         new TaskRunner(URLs.upload_image, 2, params, new TaskRunner.onTaskCompleteListener() {
            @Override
            public void onTaskComplete(String result) {
               final String[] t = result.split("-");
               if (t.length == 2) {
                  getActivity().runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                        ImageInfo info = new ImageInfo();
                        info.expert_id = session_expert_id;
                        info.id = Integer.valueOf(t[0]);
                        info.filename = t[1];
                        info.comment = "";
                        // Like the crop intent grid path, the new image goes before the plus tile,
                        // and the tile is dropped once IMAGES_LIMIT is exceeded.
                        nodes.add(nodes.size() - 1, info);
                        if (nodes.size() > IMAGES_LIMIT) {
                           nodes.remove(nodes.size() - 1);
                        }
                        adapter.notifyDataSetChanged();
                     }
                  });
               }
               dg.dismiss();
            }
         }).execute();
      }
   }
}
