/*
 * Binds a list of Expert records to RecyclerView rows of two layouts. Experts whose weight is 1
 * get the larger VIP row, with mobile number, group label and custom fonts, and all others get the
 * compact normal row. getItemViewType and onBindViewHolder apply the same weight test, so the
 * holder cast during binding always matches the layout built in onCreateViewHolder. When animation
 * is enabled, each bound row slides in from a direction chosen by comparing its position with the
 * previously bound one.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.widgets.SquareImageView;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Search_Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private Context context;
	private List<Expert> expertList;
	/**
	 * Loaded once from assets in the constructor and shared by every VIP row; normal rows keep
	 * whatever fonts their layout defines.
	 */
	Typeface tfiransans, tfyekan, tftraffic, tfnazanin;
	/**
	 * Returned by getItemViewType and switched on in onCreateViewHolder; the two values only need
	 * to differ from each other.
	 */
	static final int EXPERT_TYPE_NORMAL = 100, EXPERT_TYPE_VIP = 101;
	/**
	 * Off by default, so rows appear without animation until setAnimationEnabled(true) is called.
	 */
	private boolean animationEnabled = false;

	public Search_Adapter(Context context, List<Expert> expertList) {
		this.expertList = expertList;
		this.context = context;
		tfiransans = Typeface.createFromAsset(context.getAssets(),
				"fonts/iransanse.ttf");
		tfyekan = Typeface.createFromAsset(context.getAssets(),
				"fonts/yekan.ttf");
		tfnazanin = Typeface.createFromAsset(context.getAssets(),
				"fonts/nazanin.ttf");
		tftraffic = Typeface.createFromAsset(context.getAssets(),
				"fonts/traffic.ttf");

	}

	// define primary view holder
	private class NoramlViewHolder extends RecyclerView.ViewHolder {
		public TextView name, field, city;
		public CircleImageView image;

		public NoramlViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.name);
			field = (TextView) view.findViewById(R.id.field);
			city = (TextView) view.findViewById(R.id.city);
			image = (CircleImageView) view.findViewById(R.id.imageView1);
		}
	}

	// define vip view holder
	private class VipViewHolder extends
			RecyclerView.ViewHolder {
		public TextView name, field, city, mobile, cat_name;
		public SquareImageView image;

		public VipViewHolder(View view) {
			super(view);
			name = (TextView) view.findViewById(R.id.title);
			mobile = (TextView) view.findViewById(R.id.tv_mobile);
			field = (TextView) view.findViewById(R.id.field);
			city = (TextView) view.findViewById(R.id.city);
			cat_name = (TextView) view.findViewById(R.id.tv_cat_name);
			image = (SquareImageView) view.findViewById(R.id.imageView1);
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType) {
		View view = null;
		// Any view type other than the two constants falls through to return null; getItemViewType
		// in this adapter only ever returns one of the two.
		switch (viewType) {
		case EXPERT_TYPE_NORMAL:
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_row_normal, parent, false);
			return new NoramlViewHolder(view);
		case EXPERT_TYPE_VIP:
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.search_row_vip, parent, false);
			return new VipViewHolder(view);
		}
		return null;
	}

	@Override
	public void onViewDetachedFromWindow(final RecyclerView.ViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops a running slide animation when the row leaves the screen, so the recycled view
		// does not carry it into its next binding.
		holder.itemView.clearAnimation();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		Expert expert = expertList.get(position);
		int anim_down = R.anim.down_from_top;
		// Weight 1 marks a VIP expert; because getItemViewType uses the same test, a non-1 weight
		// always arrives with a NoramlViewHolder.
		if (expert.weight != 1) { // normal view
			NoramlViewHolder normalholder = (NoramlViewHolder) holder;
			normalholder.name.setText(expert.toString());
			normalholder.city.setText(Utils.getProvinceName(context,
					expert.province_id));
			normalholder.field.setText(expert.field_name);
			// The 64x64 resize keeps the decoded bitmap small for the circular thumbnail, while
			// VIP rows load at 256x256 for the square image.
			Picasso.with(context).load(expert.profile_image).resize(64, 64)
					.into(normalholder.image);
			if (animationEnabled) {
				// Example: binding position 7 right after position 6 (scrolling down) picks
				// up_from_bottom, and binding 5 after 6 (scrolling up) picks down_from_top.
				Animation animation = AnimationUtils.loadAnimation(context,
						(position > lastPosition) ? R.anim.up_from_bottom
								: anim_down);
				holder.itemView.startAnimation(animation);
			}
			// Updated even when animation is off, so enabling it later compares against the row
			// that was really bound last.
			lastPosition = position;
		} else { // vip view
			VipViewHolder vipspholder = (VipViewHolder) holder;
			vipspholder.name.setText(expert.toString());
			vipspholder.city.setText(Utils.getProvinceName(context,
					expert.province_id));
			vipspholder.field.setText(expert.field_name);
			// The stored mobile value is shown with a leading "0" prepended to it.
			vipspholder.mobile.setText("0" + expert.mobile);
			// An expert_group of 0 shows the kanoon string; every other value shows the markaz
			// string.
			vipspholder.cat_name.setText(expert.expert_group == 0 ? context
					.getString(R.string.kanoon) : context
					.getString(R.string.markaz));
			Picasso.with(context).load(expert.profile_image).resize(256, 256)
					.into(vipspholder.image);
			vipspholder.mobile.setTypeface(tftraffic);
			vipspholder.name.setTypeface(tfiransans);
			vipspholder.city.setTypeface(tfnazanin);
			vipspholder.field.setTypeface(tfnazanin);
			vipspholder.cat_name.setTypeface(tfnazanin);
			if (animationEnabled) {
				Animation animation = AnimationUtils.loadAnimation(context,
						(position > lastPosition) ? R.anim.up_from_bottom
								: anim_down);
				holder.itemView.startAnimation(animation);
			}
			lastPosition = position;
		}
	}
	// last bound position, decides the direction of the row animation
	int lastPosition = -1;

	/**
	 * Only affects rows bound after the call; rows already on screen are not re-animated.
	 */
	public void setAnimationEnabled(boolean enabled) {
		this.animationEnabled = enabled;
		Log.e("enabledanim", "anim" + this.animationEnabled);
	}

	@Override
	public int getItemCount() {
		return expertList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Same weight test as onBindViewHolder: exactly 1 gives the VIP type, and any other value,
		// including 0 or a negative weight, gives the normal type.
		if (expertList.get(position).weight != 1) {
			return EXPERT_TYPE_NORMAL;
		} else {
			return EXPERT_TYPE_VIP;
		}
	}
}
