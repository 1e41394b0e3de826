/*
 * Binds each Expert in a shared list into a card in a horizontal RecyclerView, showing its name
 * text, province name, field and a 128x128 profile image loaded by Picasso. Cards can slide in as
 * they are bound, and the direction depends on whether the bound position is above or below the
 * last one bound, kept in lastPosition. The owner switches animation off and on with
 * setAnimationEnabled, for example around a bulk refresh.
 */
package afb.expco.job.vakil;

import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;
import afb.expco.job.vakil.widgets.VerticalTextView;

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

public class Expert_Adapter_Horizontal extends RecyclerView.Adapter<Expert_Adapter_Horizontal.MyViewHolder> {

    /**
     * Off by default, so no card animates until the owner calls setAnimationEnabled(true).
     */
    private boolean animationEnabled=false;
    /**
     * The constructor keeps the caller's list itself, and getItemCount reads its size each time.
     * The owner adds to or clears that list and then calls notifyDataSetChanged.
     */
    private List<Expert> expertList;
    private Context context;
    /**
     * Starts at -1, so binding position 0 first counts as moving forward. For example, binding 3
     * and then 2 gives 2 < 3, so position 2 slides in from the left.
     */
    int lastPosition = -1;

    /**
     * Looks up the card's child views once per holder so that each bind reuses them.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public VerticalTextView title;
        public TextView field;
        public TextView city;
        public CircleImageView image;

        public MyViewHolder(View view) {
            super(view);
            title = (VerticalTextView) view.findViewById(R.id.title);
            field = (TextView) view.findViewById(R.id.field);
            city = (TextView) view.findViewById(R.id.city);
            image=(CircleImageView)view.findViewById(R.id.circleImageView);
        }

    }

    public Expert_Adapter_Horizontal(Context c,List<Expert> expertList) {
        this.expertList = expertList;
        this.context=c;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params, but attachToRoot is false because RecyclerView
        // attaches the view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expert_grid_item_horizontal2, parent, false);

        return new MyViewHolder(view);
    }

    @Override
    public void onViewDetachedFromWindow(MyViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        // Clears any running slide animation so a recycled view does not carry it into its next
        // bind.
        holder.itemView.clearAnimation();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        Expert expert = expertList.get(position);
        holder.title.setText(expert.toString());
        holder.city.setText(Utils.getProvinceName(context,expert.province_id));
        holder.field.setText(expert.field_name);
        // The URL is URLs.imagesUrl followed by the bare image name the Expert holds.
        Picasso.with(context)
                .load(URLs.imagesUrl + expert.profile_image)
                .resize(128, 128)
                .into(holder.image);

        // slide in from the right when moving forward, from the left when moving back
        if (animationEnabled) {
            Animation animation = AnimationUtils.loadAnimation(context, (position > lastPosition) ? R.anim.in_from_right : R.anim.in_from_left);
            holder.itemView.startAnimation(animation);
        }
        // Updated even when animation is off, so the next direction is judged against the last
        // position actually bound.
        lastPosition = position;
    }

    /**
     * Turns item animations on or off.
     * @param animationEnabled
     */
    public void setAnimationEnabled(boolean animationEnabled){
        this.animationEnabled = animationEnabled;
    }


    @Override
    public int getItemCount() {
        return expertList.size();
    }
}
