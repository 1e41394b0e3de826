/*
 * Shows the fee for a request and runs Pay to collect it, then hands Pay's result back to its own
 * caller. A loading dialog covers the price lookup; if that dialog is dismissed while
 * force_dialog_dismiss is 0, the activity finishes. With no "price" extra, the price list is
 * fetched and read under the "type" key (default "signup"). A positive fee is confirmed in a
 * dialog before Pay starts, and a fee of zero or less returns success at once without any payment.
 */
package afb.expco.job.vakil.pay;

import afb.expco.job.vakil.Functions;
import afb.expco.job.vakil.R;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.util.Log;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class PayActivity extends Activity{

    Dialog loading;
    String type = "signup";

    String tran_discp = "signup";
    int pricestr = -1;
    /**
     * Set to 1 before each dismissal made in code, so the dismiss listener leaves the activity
     * running; at 0 a dismissal, such as the user backing out, ends it.
     */
    int force_dialog_dismiss = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loading = Utils.prepareLoadingDialog(this, getString(R.string.loading_prices), true);
        loading.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (force_dialog_dismiss == 0)
                    finish();
            }
        });
        loading.show();

        if (getIntent().hasExtra("tran_discp"))
            tran_discp = getIntent().getStringExtra("tran_discp");

        // -1 means no price was passed in; any other value, even 0, skips the lookup and goes
        // straight to Pay.
        pricestr = getIntent().getIntExtra("price", -1);
        if (getIntent().hasExtra("type"))
            type = getIntent().getStringExtra("type");

        if (pricestr == -1) {
            TaskRunner priceget = new TaskRunner(URLs.prices_url, 1, null, new TaskRunner.onTaskCompleteListener() {
                @Override
                public void onTaskComplete(String result) {
                    try {
                        JSONObject JsonResponse = new JSONObject(result);
                        Log.e("type", type);
                        // Uses the same key scheme as Pay: the type name for the price and
                        // "<type>_discp" for the description.
                        pricestr = JsonResponse.getInt(type);
                        if (JsonResponse.has(type + "_discp"))
                            tran_discp = JsonResponse.getString(type + "_discp");

                        Log.e("price", pricestr + "");

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // With price 25000 the user is asked to confirm a 25000 rial fee;
                                // with price 0 the free branch below runs.
                                if (pricestr > 0) {
                                    // Must come before dismiss, or the dismiss listener would
                                    // finish the activity under the dialog.
                                    force_dialog_dismiss = 1;
                                    loading.dismiss();
                                    new MaterialDialog.Builder(PayActivity.this)
                                            .content("کارمزد این درخواست مبلغ " + Functions.myDecimalFormat(pricestr + "") + " ریال می باشد")
                                            .positiveText("ادامه")
                                            .negativeText("بازگشت")
                                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    Intent pay = new Intent(PayActivity.this, Pay.class);
                                                    pay.putExtra("type", type);
                                                    pay.putExtra("tran_discp", tran_discp);
                                                    pay.putExtra("price", pricestr);
                                                    // Pay's result arrives in onActivityResult, which
                                                    // passes it on to the caller.
                                                    startActivityForResult(pay, 1001001);
                                                }
                                            })
                                            .cancelListener(new DialogInterface.OnCancelListener() {
                                                @Override
                                                public void onCancel(DialogInterface dialog) {
                                                    // 0 equals Activity.RESULT_CANCELED, so backing out
                                                    // of the fee dialog reports a cancel.
                                                    setResult(0);
                                                    finish();
                                                }
                                            })
                                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                                @Override
                                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                                    setResult(0);
                                                    finish();
                                                }
                                            })
                                            .show();

                                } else{
                                    // A free request reports success with slip "0", description
                                    // "free" and price 0, the same extras Pay returns.
                                    Intent data = new Intent();
                                    data.putExtra("tran_bank_slip","0");
                                    data.putExtra("tran_discp","free");
                                    data.putExtra("tran_price",0);
                                    setResult(Pay.PAY_WAS_SUCCESS,data);
                                    loading.dismiss();
                                    finish();
                                }
                            }
                        });

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                        Toast.makeText(PayActivity.this, "عملیات ناموفق بود", Toast.LENGTH_SHORT).show();
                        // With the flag still 0, this dismissal finishes the activity through the
                        // listener; no result was set, so the caller gets RESULT_CANCELED.
                        loading.dismiss();
                    }
                }
            });
            priceget.execute();
        } else{
            Intent pay = new Intent(PayActivity.this, Pay.class);
            pay.putExtra("type", type);
            pay.putExtra("tran_discp", tran_discp);
            pay.putExtra("price", pricestr);
            startActivityForResult(pay, 1001001);
            // Set before the dismiss on the next line, so the activity stays open to receive Pay's
            // result.
            force_dialog_dismiss = 1;
            loading.dismiss();
        }

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // Forwards Pay's result code, such as PAY_WAS_SUCCESS or a cancel, together with its data
        // to this activity's caller.
        setResult(resultCode, data);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
    }
}
