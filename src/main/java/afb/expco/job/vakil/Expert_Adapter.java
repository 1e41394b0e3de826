/*
 * Binds a list of Expert objects to RecyclerView rows, showing each expert's text form, province
 * name, field name and a 256 by 256 profile image loaded by Picasso. The list is kept by reference
 * and read on every bind and count. When animation is on, a row slides in from below if its
 * position is past the row bound before it, and from above otherwise. lastPosition carries that
 * previous position between binds, and detaching a row clears its animation.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.Utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Expert_Adapter extends RecyclerView.Adapter<Expert_Adapter.MyViewHolder> {

    private List<Expert> expertList;
    private Context context;
    private boolean animationEnabled=false;
    /**
     * Holds the row's views, looked up once per inflated row so binding does not search for them
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView name, field, city;
        public CircleImageView image;
        public MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.name);
            field = (TextView) view.findViewById(R.id.field);
            city = (TextView) view.findViewById(R.id.city);
            image =(CircleImageView)view.findViewById(R.id.imageView1);

        }
    }


    public Expert_Adapter(Context context,List<Expert> expertList) {
        this.expertList = expertList;
        this.context = context;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.search_row_normal, parent, false);

        return new MyViewHolder(itemView);
    }
    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Without this, a recycled row would keep running the slide it started when it was bound.
        holder.itemView.clearAnimation();
    }

    /**
     * Updated on every bind even with animation off, so turning animation on later compares
     * against the real last row. Binding 5 after 4 plays up_from_bottom, and binding 3 after 10
     * plays down_from_top.
     */
    int lastPosition = -1;
    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Expert f = expertList.get(position);
        holder.name.setText(f.toString());
        // The province id is turned into a display name through Utils using this adapter's
        // context.
        holder.city.setText(Utils.getProvinceName(context, f.province_id));
        holder.field.setText(f.field_name);
        Picasso.with(context).load(f.profile_image).resize(256, 256).into(holder.image);
        if(animationEnabled) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
            holder.itemView.startAnimation(animation);
        }
        lastPosition = position;
    }
    public void setAnimationEnabled(boolean isAnimated) {
        animationEnabled=isAnimated;
    }
    @Override
    public int getItemCount() {
        return expertList.size();
    }
}
