/*
 * Binds a list of News items to news_row rows, showing the title, text, date and an image loaded
 * by Picasso. When animation is enabled, each bound row slides in. The list is held by reference,
 * so the owner adds items and then calls notifyDataSetChanged. lastPosition keeps the previous
 * bound position so the slide direction follows the scroll direction. A row's animation is cleared
 * when it leaves the window.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.News;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class News_Adapter extends RecyclerView.Adapter<News_Adapter.MyViewHolder> {
	private List<News> newsList;
	private boolean animationEnabled=false;
	/**
	 * Starts at -1 so the first bind, at position 0, counts as moving down the list.
	 */
	int lastPosition = -1;
	private Context context;

	public class MyViewHolder extends RecyclerView.ViewHolder {
		public TextView title,date,explan;
		public ImageView image;

		public MyViewHolder(View view) {
			super(view);
			title = (TextView) view.findViewById(R.id.tvTitle);
			explan = (TextView) view.findViewById(R.id.tvExplan);
			date = (TextView) view.findViewById(R.id.tvDate);
			image= (ImageView) view.findViewById(R.id.imageView1);
		}
	}
	public News_Adapter(Context c,List<News> newsList) {
		this.newsList = newsList;
		this.context = c;

	}
	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.news_row, parent, false);

		return new MyViewHolder(itemView);
	}
	@Override
	public void onViewDetachedFromWindow(MyViewHolder holder) {
		super.onViewDetachedFromWindow(holder);
		// Stops any running slide so a recycled view does not carry it into its next bind.
		holder.itemView.clearAnimation();
	}
	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {
		News c = newsList.get(position);
		holder.title.setText(c.title);
		holder.explan.setText(c.explan);
		holder.date.setText(c.date);
		final int imageSize = 128;
		// icon must not be null. An empty icon skips loading and clears the image a recycled
		// holder showed before. Loaded images are resized to 128 by 128.
		if(!c.icon.isEmpty())
			Picasso.with(context)
				.load(c.icon)
				.resize(imageSize,imageSize)
				.into(holder.image);
		else {
			Picasso.with(context).cancelRequest(holder.image);
			holder.image.setImageDrawable(null);
		}
		Animation animation;
		if (animationEnabled) {

			// A higher position than the previous bind means moving down. For example, binding 5
			// after 4 plays up_from_bottom, while binding 3 after 4 plays down_from_top.
			if (position > lastPosition) {
				animation = AnimationUtils.loadAnimation(context,
						R.anim.up_from_bottom);
			} else {
				animation = AnimationUtils.loadAnimation(context,
						R.anim.down_from_top);
			}
			holder.itemView.startAnimation(animation);
		}
		// Updated even when animation is off, so the direction is correct once animation is
		// enabled again.
		lastPosition = position;
	}
	public void setAnimationEnabled(boolean animationEnabled)
	{
		this.animationEnabled=animationEnabled;
		Log.e("enabledanim","anim"+this.animationEnabled);
	}
	@Override
	public int getItemCount() {
		return newsList.size();
	}
}
