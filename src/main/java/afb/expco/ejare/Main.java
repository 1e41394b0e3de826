/*
 * Turns a typed price into a wage figure. Each edit reformats the price field and triggers the
 * calculate button. The button builds a Wage and shows either the plain total or the total plus
 * 25%, depending on the spinner choice, and tapping the result opens ShowWageDetails with the
 * price. An intent extra can instead show a guest-user dialog that leads to login or closes the
 * screen. A background task paired with a main-thread Handler compares a downloaded version string
 * with the installed one and offers an update dialog.
 */
package afb.expco.ejare;

import afb.expco.com.CustomHttpClient;
import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.singin.Login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class Main extends Activity implements View.OnClickListener, View.OnTouchListener
{
  boolean animLoaded=false;

  /**
   * Message code that marks a version string arriving at handler. Messages with any other code are
   * ignored there.
   */
  final int AUTO_CHECK_UPDATE = 202353;

  protected boolean fromkeyboard=false;
  private int lastKey=0;
  /**
   * Spinner position, where 0 shows the plain wage and 1 the wage with the 25% addition. It drives
   * both the hint text and bCalc's output.
   */
  int currentOutputType=0;
  Spinner sp_output;
  ImageView imgView, imgViewClose;
  TextView et_output, tvTo;
  EditText etFrom;
  Button bCalc;
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.main_ejare);

    // setStatusBarColor exists only from Lollipop onward, and it takes effect only when
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
    {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
      window.setStatusBarColor(Color.rgb(5,77,68));
    }

    // A user marked by the "disallow" extra gets only this dialog, and none of the listeners below
    // are wired. Every way out of the dialog (login, back or cancel) finishes this activity.
    if (getIntent().getBooleanExtra("disallow",false))
    {
      new MaterialDialog.Builder(this)
          .title("کاربر مهمان")
          .content("به منظور بهره بردای از این ابزار لطفا با اکانت خود به برنامه وارد شوید").positiveText("ورود")
          .negativeText("بازگشت").onPositive(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          Intent intent=new Intent(Main.this,Login.class);
          startActivity(intent);
          finish();
        }
      }).onNegative(new MaterialDialog.SingleButtonCallback() {
        @Override
        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
          finish();
        }
      }).cancelListener(new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
          finish();
        }
      }).show();
    }
    else {

      LinearLayout lv;

      lv = (LinearLayout) findViewById(R.id.lv_guide);
      lv.setOnClickListener(this);

      lv = (LinearLayout) findViewById(R.id.lv_capablities);
      lv.setOnClickListener(this);

      lv = (LinearLayout) findViewById(R.id.lv_lastprice);
      lv.setOnClickListener(this);

      lv = (LinearLayout) findViewById(R.id.catalog_main_layout);
      lv.setOnClickListener(this);

      bCalc = (Button) findViewById(R.id.bCalc);
      bCalc.setOnClickListener(this);

      etFrom = (EditText) findViewById(R.id.etFrom);
      tvTo = (TextView) findViewById(R.id.tvTo);
      tvTo.setOnClickListener(this);

      et_output = (TextView) findViewById(R.id.et_output);
      sp_output = (Spinner) findViewById(R.id.sp_output);

      // The visible output text stands in for the spinner, so tapping it opens the spinner's list.
      final View.OnClickListener spinnerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (v.getId() == R.id.et_output)
            sp_output.performClick();
        }
      };

      et_output.setOnClickListener(spinnerClickListener);

      // Selecting an output type mirrors its label into et_output, swaps the hint and reruns the
      // calculation, so the result matches the new type at once.
      AdapterView.OnItemSelectedListener outputSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
          et_output.setText(parent.getItemAtPosition(position).toString());
          currentOutputType = position;

          switch (currentOutputType) {
            case 0:
              ((TextView) findViewById(R.id.tvHint)).setText(getResources().getString(R.string.hintInputPrice1_ejare));
              break;

            case 1:
              ((TextView) findViewById(R.id.tvHint)).setText(getResources().getString(R.string.hintInputPrice2_ejare));
              break;
          }

          bCalc.performClick();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
      };

      sp_output.setOnItemSelectedListener(outputSelectedListener);

      etFrom.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
          try {
            etFrom.removeTextChangedListener(this);
            fromkeyboard = false;
            if (!etFrom.getText().toString().isEmpty()) {
              String value = etFrom.getText().toString().replaceAll(",", "");
              etFrom.setText(Functions.myDecimalFormat(value));
              etFrom.setSelection(etFrom.getText().toString().length());
              bCalc.performClick();
            } else {
              // An emptied field still triggers a recalculation, so the result falls back to the
              // zero-price wage.
              bCalc.performClick();
            }
            etFrom.addTextChangedListener(this);
          } catch (Exception e) {
            e.printStackTrace();
            etFrom.addTextChangedListener(this);
          }
        }
      });

      // The rules link gets a touch listener for colour feedback as well as a click listener.
      TextView tv = (TextView) findViewById(R.id.tvLinkToRules);
      tv.setOnTouchListener(this);
      tv.setOnClickListener(this);

      SpannableString content = new SpannableString(getResources().getString(R.string.rulesTitle));
      // Underlining the whole string makes the text look like a link.
      content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
      tv.setText(content);
    }
  }

  @Override
  public void onClick(View view)
  {
    switch(view.getId())
    {
    
      case R.id.bCalc:
        Wage wage;
        double price=0;
          
          // The grouping commas added by the text watcher must be removed before parsing. An empty
          // field counts as a price of 0.
          if (!etFrom.getText().toString().isEmpty())
            price=Double.valueOf(etFrom.getText().toString().replaceAll(",","")); 

          wage=new Wage(price);
          // Type 0 shows the plain total. Any other type shows the total plus 25%, with each part
          // rounded on its own.
          if (currentOutputType==0)
              tvTo.setText(wage.toString());
          else
              tvTo.setText(wage.getWageWithOjoorAsString());
              
          Log.e("value", wage.toString());
      break;

      case R.id.tvTo:

        // The details screen opens only when a non-zero result is shown. The text is compared both
        // with "0" and with the same format's rendering of zero.
        if (!tvTo.getText().toString().equals("0") && !tvTo.getText().toString().equals(new DecimalFormat("#,###").format(0)))
        {
          // The NoFade window animation, together with overridePendingTransition(0,0) below, makes
          // the switch to the details screen instant, and ShowWageDetails does the same when it
          // finishes.
          WindowManager.LayoutParams lp= getWindow().getAttributes();
          lp.windowAnimations = R.style.NoFade;
          getWindow().setAttributes(lp);
          
          Intent intent;
          intent=new Intent(this,ShowWageDetails.class);
          // Sends the price parsed again from the input, not the displayed result. It is sent as a
          // double because ShowWageDetails reads it with getDouble, and an empty field sends 0.
          intent.putExtra("price",(!etFrom.getText().toString().isEmpty()?(double)(Double.valueOf(etFrom.getText().toString().replaceAll(",",""))):(double)0));
          startActivity(intent);
          overridePendingTransition(0,0);
        }

        else
        {
          Toast toast=Toast.makeText(this, getResources().getString(R.string.noPrice), Toast.LENGTH_SHORT);
          toast.setGravity(Gravity.CENTER, 0, 0);
          toast.show();
        }
        
      break;
    }
  }

  @Override
  public boolean onTouch(View v, MotionEvent event)
  {
    // The text turns red while pressed and blue on release, which gives the link a pressed look.
    // Returning false lets the click listener still receive the tap.
    switch(event.getAction())
    {
      case MotionEvent.ACTION_UP:
        ((TextView)v).setTextColor(getResources().getColor(R.color.blue));
      break;
      
      case MotionEvent.ACTION_DOWN:
        ((TextView)v).setTextColor(Color.RED);
      break;
    }
    return false;
  }

  @Override
  public void finish()
  {
    super.finish();
  }

  public boolean isOnline()
  {
    ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A network that is still connecting counts as online, and having no active network gives
    // false.
    if (netInfo != null && netInfo.isConnectedOrConnecting())
    {
      return true;
    }
    return false;
  }

  private AlertDialog setupUpdateDialog(Context c, String newVersion)
  {
    AlertDialog updateDialog;

    // The themed Builder constructor needs Honeycomb, so older versions fall back to the default
    // theme.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
      updateDialog = new AlertDialog.Builder(c).create();
    else
      updateDialog = new AlertDialog.Builder(c, AlertDialog.THEME_HOLO_LIGHT).create();

    updateDialog.setTitle(newVersion);
    updateDialog.setMessage(getResources().getString(R.string.doUpdate));
    updateDialog.setButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        try
        {
          // If the device has no app that can open the link, the ActivityNotFoundException is only
          // logged.
          startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/and.html")));
        }
        catch (ActivityNotFoundException e)
        {
          e.printStackTrace();
        }
      }
    });
    updateDialog.setButton2(getResources().getString(co.ronash.pushe.R.string.cancel), new DialogInterface.OnClickListener()
    {
      @Override
      public void onClick(DialogInterface dialog, int which)
      {
        dialog.dismiss();
      }
    });

    return updateDialog;
  }

  /**
   * This handler is created while the activity is constructed on the main thread, so its messages
   * run there. That lets the dialog be shown as a result of work CheckUpdate does in the
   * background.
   */
  Handler handler=new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      super.handleMessage(msg);

      if (msg.what == AUTO_CHECK_UPDATE)
      {
        try
        {
          String newVesion=(String)msg.obj;

          // Any difference from the installed versionName triggers the dialog, not only a newer
          // version. The string is compared exactly as it was read, including any trailing
          // whitespace or newline.
          if (!newVesion.equals(getPackageManager().getPackageInfo(getPackageName(), 0).versionName))
          {
            AlertDialog updateDialog = setupUpdateDialog(Main.this, newVesion);
            updateDialog.show();
          }
        }
        catch (PackageManager.NameNotFoundException e1)
        {
          e1.printStackTrace();
        }
      }
    }
  };

  /**
   * Fetches a version string off the main thread and passes it to handler. The hidden flag
   * suppresses the failure message.
   */
  private class CheckUpdate extends AsyncTask<Void, Integer, Void>
  {
    ProgressDialog pd;
    boolean hidden;

    public CheckUpdate(boolean hidden)
    {
      this.hidden=hidden;
    }

    @Override
    protected void onPreExecute()
    {
      super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... v)
    {
      try
      {
        HttpClient httpclient = CustomHttpClient.getHttpClient();
        HttpGet httpget = new HttpGet("http://vendor.example/and-ejare.txt");
        HttpResponse httpResponse;
        httpResponse = httpclient.execute(httpget);

        BufferedReader br = new BufferedReader(new InputStreamReader(httpResponse.getEntity().getContent()));

        StringBuffer jsonData = new StringBuffer();
        int ch;
        // Reads the whole response body, one char at a time, into a single string without parsing
        // it.
        while ((ch = br.read()) != -1)
        {
          jsonData.append((char) ch);
        }

        String newVesion=jsonData.toString();
        br.close();

        // An empty body sends nothing, so no dialog appears.
        if (newVesion != null && newVesion.length()>0)
        {
          Message msg = new Message();
          msg.what = AUTO_CHECK_UPDATE;
          msg.obj = newVesion;
          handler.sendMessage(msg);
        }
      }
      catch (Exception e)
      {
        Log.e("error", e.toString());
        // The failure message carries code 0, which handleMessage passes over.
        if (!hidden)
        {
          Message msg = new Message();
          msg.what = 0;
          handler.sendMessage(msg);
        }
      }
      
      return null;
    }

    @Override
    protected void onPostExecute(Void v)
    {
      super.onPostExecute(v);
    }
  }
  
}
