/*
 * A dialog with no title that shows an indeterminate progress bar, drawn as a DoubleBounce spinner
 * in the accent colour, with an optional message. All three constructors build the same content.
 * They differ only in whether they take a theme or set the starting text, and setText changes the
 * message later. A touch outside the dialog never closes it, while the back key closes it only
 * when cancelable is true.
 */
package afb.expco.job.vakil;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.ybq.android.spinkit.style.DoubleBounce;

public class LoadingDialog extends Dialog{
	public LoadingDialog(Context context, boolean cancelable)
	{
		super(context);
		// requestWindowFeature must run before setContentView, because a window feature cannot be
		// requested once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
		DoubleBounce b=new DoubleBounce();
		// The spinner drawable gets fixed bounds of 100 by 100 pixels.
		b.setBounds(0, 0, 100, 100);
		b.setColor(context.getResources().getColor(R.color.colorAccent));
		ProgressBar p=(ProgressBar) findViewById(R.id.progressBar1);
		p.setIndeterminateDrawable(b);
		}
	public LoadingDialog(Context context, String text, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
		DoubleBounce b=new DoubleBounce();
		b.setBounds(0, 0, 100, 100);
		b.setColor(context.getResources().getColor(R.color.colorAccent));
		ProgressBar p=(ProgressBar) findViewById(R.id.progressBar1);
		p.setIndeterminateDrawable(b);
		TextView tv=(TextView) findViewById(R.id.textView1);
		tv.setText(text);
	}
	public LoadingDialog(Context context, int themeResId, boolean cancelable) {
		super(context, themeResId);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
		setCancelable(cancelable);
		DoubleBounce b=new DoubleBounce();
	b.setBounds(0, 0, 100, 100);
	b.setColor(context.getResources().getColor(R.color.colorAccent));
		ProgressBar p=(ProgressBar) findViewById(R.id.progressBar1);
		p.setIndeterminateDrawable(b);
		}
	/**
	 * Looks the text view up on each call, so it works whichever constructor built the dialog.
	 */
	public void setText(String text)
	{
		TextView tv=(TextView) findViewById(R.id.textView1);
		tv.setText(text);
	}
	
}
