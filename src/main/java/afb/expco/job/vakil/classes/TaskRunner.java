/*
 * Runs either an HTTP call through ServiceHandler or a doTask callback on an AsyncTask background
 * thread, optionally behind a progress dialog. With a URL, the body string reaches
 * onTaskCompleteListener on the UI thread. Without one, doTask runs and any listener receives
 * null. setShowProgrss must be called before execute, since onPreExecute shows the dialog only
 * when a context has been set.
 */
package afb.expco.job.vakil.classes;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.List;

import org.apache.http.NameValuePair;

public class TaskRunner extends AsyncTask<Void, Void, Void> {

	String webResult;
    ProgressDialog pd;
    String url = null;
    List<? extends NameValuePair> params =null;
    /**
     * This is POST unless the four-argument constructor supplies another method.
     */
    int method= ServiceHandler.POST;

    public static interface onTaskCompleteListener {
        void onTaskComplete(String result);
    }

    public static interface doTask {
        void doTask();
    }
    Context context=null;
    boolean canceled=false;
    /**
     * A null message falls back to "Loading...". The cancel flag decides whether the user may
     * dismiss the dialog, and dismissing it also cancels the task.
     */
    public void setShowProgrss(Context cnt,String mess,boolean cancel )
    {       context=cnt;
        cancelable=cancel;
    if(mess!=null)
        message=mess;
    else
        message="Loading...";
    }
    private boolean cancelable=true;
    String message=null;
    private onTaskCompleteListener mListener=null;
    private doTask mTask=null;

    public TaskRunner(String url, onTaskCompleteListener listener)
    {
        this.url = url;
        mListener = listener;
    }
    public TaskRunner(doTask task)
    {
        this.url = null;
        mTask = task;
    }
    public TaskRunner(String url,int method, List<? extends NameValuePair> params, onTaskCompleteListener listener)
    {
        this.url = url;
        this.params =params;
        this.method=method;
        mListener = listener;
    }


    public void setonTaskCompleteListener(onTaskCompleteListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
        if(context!=null) {
            pd = new ProgressDialog(context);
            pd.setMessage(message);
            pd.show();
            pd.setCancelable(cancelable);
            if (cancelable)
                pd.setOnCancelListener(new DialogInterface.OnCancelListener() {

                    public void onCancel(DialogInterface dialog) {
                        // cancel(true) interrupts the background work, and the canceled flag makes
                        // onPostExecute skip the listener if it still runs.
                        TaskRunner.this.cancel(true);
                        canceled=true;
                    }
                });
        }
    }

    @Override
    protected Void doInBackground(Void... args0)
    {
        if( url != null )
        webResult = new ServiceHandler().makeServiceCall(url, method, params);
        else
            mTask.doTask();
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        super.onPostExecute(result);
        if(canceled)
            return;
        // Exceptions from dismiss or from the listener are caught and dropped, so a failing
        // callback gives no sign.
        try
        {
            if(context!=null)
                pd.dismiss();
            if(mListener != null)
                {mListener.onTaskComplete(webResult);
                }
        }
        catch(Exception err)
        {
        }

    }
}
