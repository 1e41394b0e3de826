/*
 * A ViewPager that is measured with the width's measure spec for both sides, so both get the same
 * constraint and the pager comes out square whenever that spec is exact.
 */
package afb.expco.job.vakil.widgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager as high as it is wide.
 */
public class SquareViewPager extends ViewPager {

    public SquareViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
