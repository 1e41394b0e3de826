/*
 * A ViewPager subclass with no behaviour of its own; its one constructor only passes the layout
 * attributes on.
 */
package afb.expco.job.vakil.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The main screen's tab pager.
 */
public class FCViewPager extends ViewPager {

    public FCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
