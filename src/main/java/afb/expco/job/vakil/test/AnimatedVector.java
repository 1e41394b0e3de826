/*
 * An activity that shows its layout and plays an animated vector drawable in the layout's image
 * view. The drawable is created through the support library's compat class.
 */
package afb.expco.job.vakil.test;

import afb.expco.job.vakil.R;

import android.os.Bundle;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

/**
 * Plays an animated vector drawable (the toolbar's action_animated).
 */
public class AnimatedVector extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_animated_vector);
        ImageView imageView = (ImageView) findViewById(R.id.iv_animated);
        AnimatedVectorDrawableCompat drawable = AnimatedVectorDrawableCompat.create(this, R.drawable.cls_animated_vector);
        imageView.setImageDrawable(drawable);
        // The drawable is started only after it is set on the view, so the animation runs on the
        // drawable that is on screen.
        drawable.start();
    }
}
