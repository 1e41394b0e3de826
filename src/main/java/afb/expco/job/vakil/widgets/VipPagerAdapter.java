/*
 * A pager adapter that inflates one card per expert and fills it with the expert's mobile,
 * toString text, field, province, view count and a profile picture. Tapping a card opens the
 * expert's profile through the app's proview deep link. The expert id travels on the card's tag
 * from binding to the click listener. Pages are the inflated views themselves, so instantiateItem
 * adds each one to the container and destroyItem removes it.
 */
package afb.expco.job.vakil.widgets;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.Expert;
import afb.expco.job.vakil.classes.URLs;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * One VIP card a page, filled and opened as the home screen's VIP cards are.
 */
public class VipPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Expert> experts;

    public VipPagerAdapter(Context context, ArrayList<Expert> experts) {
        this.context = context;
        this.experts = experts;
    }

    @Override
    public int getCount() {
        return experts.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Expert expert = experts.get(position);
        // The card is inflated without attaching because it is added to the container explicitly
        // below and returned as the page key.
        View vipitem = LayoutInflater.from(context).inflate(R.layout.vip_javadi, container, false);
        ((TextView) vipitem.findViewById(R.id.tv_mobile)).setText("0" + expert.mobile);
        ((TextView) vipitem.findViewById(R.id.title)).setText(expert.toString());
        ((TextView) vipitem.findViewById(R.id.field)).setText(expert.field_name);
        ((TextView) vipitem.findViewById(R.id.city)).setText(expert.province);
        ((TextView) vipitem.findViewById(R.id.views)).setText(expert.views_count + " " + "بازدید در ماه اخیر");
        // Picasso resizes the picture to 256 by 256 before putting it in the card's image view.
        Picasso.with(context)
                .load(URLs.imagesUrl + expert.profile_image)
                .resize(256, 256)
                .into((ImageView) vipitem.findViewById(R.id.imageView1));
        // The tag carries the id into the listener, which reads it back with an int cast to build
        // the link's id parameter.
        vipitem.setTag(expert.id);
        vipitem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("jobvakil://" + "www.company.example/proview/?id=" + (int) v.getTag())));
            }
        });
        container.addView(vipitem);
        return vipitem;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
