/*
 * Runs the startup sequence of the app: it forces the Persian locale, shows the release notes once
 * per app version, then runs CheckUpdate. CheckUpdate copies the bundled database when needed and
 * compares the installed version with the server's minimum and current versions. Past that gate,
 * signin refreshes stale field tables one per pass, re-entering itself until none are left, then
 * checkSignedIn asks for the login state. Results go through the shared handler as message codes:
 * -100 shows a retry dialog, 0 opens TabbedActivity as a guest, and any other code opens it with
 * the signed-in user's data. The shared loginInfo field carries the user from the background check
 * to the handler.
 */
package afb.expco.job.vakil.singin;

import afb.expco.job.vakil.R;
import afb.expco.job.vakil.SqlHelper;
import afb.expco.job.vakil.TabbedActivity;
import afb.expco.job.vakil.classes.LoginInfo;
import afb.expco.job.vakil.classes.TaskReader;
import afb.expco.job.vakil.classes.TaskRunner;
import afb.expco.job.vakil.classes.URLs;
import afb.expco.job.vakil.classes.Utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

    /**
     * Handler code that re-enters signin.
     */
    private static final int SPLASH_UPDATING_DB = 100;
    int signedIn = -1;
    /**
     * Written by checkSignedIn on its worker thread and read by the handler's default case, which
     * runs only when it is non-null.
     */
    LoginInfo loginInfo = null;
    /**
     * Set true when signin starts and back to false when signin falls through to the sign-in
     * check.
     */
    private boolean stopFinish;

    /**
     * Applies the locale and window styling, then schedules showWhatsNew, which starts the rest of
     * the chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        stopFinish = false;

        //fix configuration to fa
        Locale locale = new Locale("fa");
        // The Persian locale is applied to the base context before setContentView, so the splash
        // layout and later getString calls resolve Persian resources and right-to-left layout.
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        setContentView(R.layout.splash);

        ((ProgressBar)findViewById(R.id.progressBar1)).getIndeterminateDrawable()
                .setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);

        // setStatusBarColor exists only from API 21, so older devices keep the default status bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(this.getResources().getColor(R.color.colorPrimary));
        }

        
        ((ProgressBar)findViewById(R.id.progressBar1)).postDelayed(new Runnable() {
            @Override
            public void run() {
                // Posted on the progress bar, so this runs on the main thread about 500 ms after
                // creation, once the splash is on screen.
                showWhatsNew();
            }
        }, 500);

    }

    /**
     * Does the database check and the version request off the main thread, then decides between
     * blocking the app, offering an update, or going on to signin.
     */
    private class CheckUpdate extends AsyncTask<Void, Integer, Void> {

        String line = null;
        ProgressDialog pd;
        boolean hidden = false;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();


        }

        @Override
        protected Void doInBackground(Void... voids) {
            // The database copy runs before the network request, so on a first launch or after an
            // upgrade the tables exist before signin reads or updates them.
            if (checkNeedCreateDB()) {
                createDatabase();
            }


            // The reply is expected to be JSON with "lowest" and "current" version strings.
            TaskReader taskReader = new TaskReader(URLs.check_app_version);
            line = taskReader.run();

            return null;
        }

        @Override
        protected void onPostExecute(Void Void) {
            super.onPostExecute(Void);


            try {

                Message splashMessage = new Message();

                // No reply text is treated as a network failure, and the handler shows the retry
                // dialog.
                if (line == null) {
                    splashMessage.what = -100;
                    handler.sendMessage(splashMessage);
                    return;
                }

                // Only the installed version is trimmed and lowercased; the server strings are
                // compared exactly as received.
                String versionName = getPackageManager()
                        .getPackageInfo(getPackageName(), 0).versionName;



                JSONObject json = new JSONObject(line);
                // The version check compares part by part (compareVersions), so "1.10" comes after
                // "1.9". Falling below "lowest" blocks the app, and falling below only "current"
                // offers an optional update.
                if (compareVersions(versionName.trim().toLowerCase(), json.getString("lowest")) < 0) {
                    // lowest
                    new MaterialDialog.Builder(SplashActivity.this)
                            .title("خطا")
                            .content("این نسخه از اپلیکیشن دیگر پشتیبانی نمی شود. لطفا برای استفاده نسخه جدید آن را نصب نمایید")
                            .positiveText("دانلود")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    // Opens the download link in whatever app handles the view
                                    // intent, then closes the splash, so this app stays blocked
                                    // until the new version is installed.
                                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.app_download_link));
                                    startActivity(i);

                                    dialog.dismiss();
                                    finish();
                                }
                            }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Dismissing the blocking dialog also closes the splash, so an
                            // unsupported version never reaches signin.
                            finish();
                        }
                    }).show();


                }
                else if (compareVersions(versionName.trim().toLowerCase(),
                        json.getString("current")) < 0) {
                    // current
                    new MaterialDialog.Builder(SplashActivity.this)
                            .title("بروزرسانی")
                            .content("برای این نرم افزار نسخه جدید منتشر شده است. آیا مایل به بروزرسانی می باشید؟")
                            .negativeText("صرف نظر")
                            .positiveText("دانلود")
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // "Skip" cancels the dialog, so the cancel listener below
                                    // signs in once for both ways out.
                                }
                            }).onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // Taking the optional update leaves the splash without signing in,
                            // just as the blocking path does.
                            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(URLs.app_download_link));
                            startActivity(i);

                            dialog.dismiss();
                            finish();
                        }
                    }).cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // start next
                            signin();
                        }
                    }).show();


                }
                else
                    signin();

            } catch (Resources.NotFoundException e) {
                e.printStackTrace();
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
                // A reply that is not the expected version JSON is handled like no reply.
                handler.sendEmptyMessage(-100);
            }
            

        }
    }

    /**
     * Compares two version names part by part between the dots: as numbers where both parts are
     * digits, else as text; a missing part counts as "0". Negative when a comes before b.
     */
    static int compareVersions(String a, String b) {
        // Example: "1.10" against "1.9" splits to [1,10] and [1,9]; the first parts are equal, and
        // 10 > 9 as numbers gives a positive result. "1.2" against "1.2.0" pads the shorter side
        // with "0" and returns 0.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // BigInteger avoids overflow on long digit runs. If either part has a non-digit,
            // String.compareTo is used, so "2-beta" against "2" is positive because the longer
            // string sorts after its prefix.
            int c = p.matches("\\d+") && q.matches("\\d+") ? new BigInteger(p).compareTo(new BigInteger(q)) : p.compareTo(q);
            if (c != 0) return c;
        }
        return 0;
    }


    /**
     * Returns true when the stored database version differs from the installed app version, or
     * when a test read of the existing database throws. On a version change the new version is
     * saved at once and no read is attempted.
     */
    private boolean checkNeedCreateDB() {
        // the database is (re)created when the app version changed or the db can't be read

        SharedPreferences pref = getSharedPreferences("databaseversion", MODE_PRIVATE);
        String v = pref.getString("ver", "0");

        // Used when the package lookup fails. With the stored default "0", a first run still
        // counts as a version change.
        String versionName = "1.0.1";
        try {
            versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }


        boolean needCreateDB = true;
        // Example: stored "0" on a fresh install and installed "2.3" differ, so "2.3" is saved and
        // true is returned.
        if (!v.equals(versionName)) {
            SharedPreferences.Editor ed = pref.edit();
            ed.putString("ver", versionName);
            ed.commit();
        } else {
            // check if db exists

            SqlHelper sqlHelper = new SqlHelper(this);
            try {
                sqlHelper.openDB();
                // Reading province 1 checks that the file opens and holds the expected table. Any
                // exception leaves needCreateDB true, so a missing or damaged file gets recopied.
                sqlHelper.getProvinceById(1);
                needCreateDB = false;
            } catch (Exception e) {
            }
            sqlHelper.closeDB();
        }
        
        return needCreateDB;
    }

    /**
     * Replaces experts.db in the app's databases directory with the copy bundled in assets.
     * Failures are only printed, and the streams are closed in finally.
     */
    private void createDatabase() {
        // copy bundled database from assets

        Log.e("Splash", "creating database");
        PackageManager m = getPackageManager();
        String s = getPackageName();
        InputStream myInput = null;
        OutputStream myOutput = null;
        try {
            PackageInfo p = m.getPackageInfo(s, 0);
            s = p.applicationInfo.dataDir;

            File dir = new File(s + "/databases");
            // The databases directory may not exist yet on a fresh install, so FileOutputStream
            // would fail without it.
            if (!dir.exists()) dir.mkdir();
            Log.e("Splash", "creating database - dir maked");
            File f = new File(s + "/databases", "experts.db");
            // Any existing file is removed first, so nothing from an older database survives next
            // to the new copy.
            if (f.exists()) f.delete();
            Log.e("Splash", "creating database - file deleted");
            final File dbFile = new File(s + "/databases", "experts.db");
            Log.e("Splash", "creating database - new file created");
            myInput = getAssets().open("experts.db");
            myOutput = new FileOutputStream(dbFile);

            byte[] buffer = new byte[1024];
            int length;
            // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }

            myOutput.flush();
            Log.e("Splash", "creating database - new file written");

        } catch (IOException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } finally {
            //Close the streams, also when reading or writing failed
            try {
                if (myOutput != null) myOutput.close();
                if (myInput != null) myInput.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
    }

    /**
     * Created during construction on the main thread, so its messages and posted runnables run on
     * the UI thread, where dialogs and activity starts are allowed.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // The dialog cannot be dismissed, only retried or left. Retry restarts from
                // CheckUpdate even when the failure came from the sign-in check, so the database
                // and version checks run again.
                case -100: // error network
                    new MaterialDialog.Builder(SplashActivity.this)
                            .title("خطا")
                            .content("ارتباط با سرور برقرار نشد. لطفا ارتباط اینترنت خود را بررسی نمایید")
                            .positiveText("سعی مجدد")
                            .negativeText("بازگشت")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    new CheckUpdate().execute();
                                }
                            })
                            .onNegative(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                    dialog.dismiss();
                                    finish();
                                }
                            })
                            .cancelable(false)
                            .show();
                    break;
                // Code 0 means the server reported no registered user, so TabbedActivity opens in
                // guest mode.
                case 0: // has no user registered
                    Intent guest = new Intent(SplashActivity.this, TabbedActivity.class);
                    guest.putExtra("guest", true);
                    startActivity(guest);
                    finish();

                    break;
                // Code 100 runs signin again on the UI thread.
                case SPLASH_UPDATING_DB:
                    signin();
                    break;

                // Reached by code 1 from checkSignedIn, which is sent only when loginInfo is
                // non-null, so the field reads here cannot hit null.
                default:
                    Intent intent = new Intent(SplashActivity.this, TabbedActivity.class);
                    intent.putExtra("guest", false);
                    intent.putExtra("messages_count", loginInfo.newMessages);
                    intent.putExtra("expert_confirmed", loginInfo.expert_confirmed);
                    intent.putExtra("expert_publishing_status", loginInfo.expert_publishing_status);
                    intent.putExtra("newlogin", false);
                    intent.putExtra("expert_type", loginInfo.expert_type);
                    // The app badge is set only when there are unread messages.
                    if (loginInfo.newMessages > 0)
                        TabbedActivity.setBadgeCount(SplashActivity.this, null, "" + loginInfo.newMessages);
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * Checks the three field tables in a fixed order (fields_group, fields, qualifications) and
     * starts an update for the first stale one only. Each update re-invokes signin, so the tables
     * refresh one per pass. Example: if fields_group and qualifications are stale, the first pass
     * updates fields_group, the second updates qualifications, and the third reaches
     * checkSignedIn.
     */
    private void signin() {

        stopFinish = true;

        if (Utils.ifUpdateNeeded(SplashActivity.this, "fields_group")) {
            // download fields

            TaskRunner fieldsTaskRunner = new TaskRunner(new TaskRunner.doTask() {

                @Override
                public void doTask() {
                    SqlHelper db = new SqlHelper(SplashActivity.this);
                    db.openDB();
                    db.addAllFields("fields_group");
                    db.closeDB();

                    // The flag is cleared before re-entering signin. Without this, the same branch
                    // would be chosen again and the chain would never advance.
                    Utils.setUpdateFieldsNeeded(SplashActivity.this, false, "fields_group");

                    // Re-entry goes through the handler, so the next signin pass runs on the UI
                    // thread after a 200 ms pause.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            signin();
                        }
                    }, 200);

                }
            });
            fieldsTaskRunner.setShowProgrss(SplashActivity.this, "درحال بروزرسانی گروه های کارشناسی\n" +
                    "لطفا منتظر بمانید و از برنامه خارج نشوید...", false);
            fieldsTaskRunner.execute();

        } else if (Utils.ifUpdateNeeded(SplashActivity.this, "fields")) {

            TaskRunner fieldsTaskRunner = new TaskRunner(new TaskRunner.doTask() {

                @Override
                public void doTask() {
                    SqlHelper db = new SqlHelper(SplashActivity.this);
                    db.openDB();
                    db.addAllFields("fields");
                    db.closeDB();

                    Utils.setUpdateFieldsNeeded(SplashActivity.this, false, "fields");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            signin();
                        }
                    }, 200);

                }
            });
            fieldsTaskRunner.setShowProgrss(SplashActivity.this, "درحال بروزرسانی تخصصها\n" +
                    "لطفا منتظر بمانید و از برنامه خارج نشوید...", false);
            fieldsTaskRunner.execute();

        } else if (Utils.ifUpdateNeeded(SplashActivity.this, "qualifications")) {

            TaskRunner fieldsTaskRunner = new TaskRunner(new TaskRunner.doTask() {

                @Override
                public void doTask() {
                    SqlHelper db = new SqlHelper(SplashActivity.this);
                    db.openDB();
                    db.addAllFields("qualifications");
                    db.closeDB();

                    Utils.setUpdateFieldsNeeded(SplashActivity.this, false, "qualifications");

                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            signin();
                        }
                    }, 200);

                }
            });
            fieldsTaskRunner.setShowProgrss(SplashActivity.this, "درحال بروزرسانی صلاحیتها\n" +
                    "لطفا منتظر بمانید و از برنامه خارج نشوید...", false);
            fieldsTaskRunner.execute();

        } else {

            // All three tables are current, so signin moves on to checking the login state.
            stopFinish = false;

            new checkSignedIn().execute();
        }


    }

    /**
     * Shows the release notes at most once per installed version, keyed in the "loginData"
     * preferences, then starts CheckUpdate either right away or when the dialog is dismissed.
     */
    public void showWhatsNew() {

        String whatsNewResName="whatsNew";
        try {
            String versionName = getPackageManager()
                    .getPackageInfo(getPackageName(), 0).versionName;
            // Example: for version "2.3" the key is "whatsNew2.3". If the version lookup fails,
            // the bare "whatsNew" key is used.
            whatsNewResName = whatsNewResName + versionName;

        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        SharedPreferences whatsNewPref = getSharedPreferences("loginData", MODE_PRIVATE);
        boolean show = whatsNewPref.getInt(whatsNewResName, 0) == 0;
        if (show) {
            // The note is marked as seen before the dialog opens, so it is not shown again even if
            // the app is closed while the dialog is up.
            SharedPreferences.Editor ed = whatsNewPref.edit();
            ed.putInt(whatsNewResName, 1);
            ed.commit();

            new MaterialDialog.Builder(SplashActivity.this)
                    .title("تغییرات اخیر")
                    .content(getString(R.string.whatsnew))
                    .negativeText("ادامه")
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // "Continue" cancels the dialog, so the cancel listener below runs
                            // the update check once for both ways out.
                        }
                    })
                    .cancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            new CheckUpdate().execute();
                        }
                    })
                    .cancelable(true)
                    .show();
        } else {
            // Notes already seen for this version go straight to the update check.
            new CheckUpdate().execute();
        }
    }

    /**
     * Fetches the login state in the background, then turns it into a handler message code on the
     * UI thread.
     */
    public class checkSignedIn extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Without an active connection, loginInfo is set to null, which sends the user to the
            // same retry dialog as a failed server call.
            if (Utils.hasActiveInternetConnection(SplashActivity.this))
                loginInfo = LoginUtils.checkIfLoggined(SplashActivity.this);
            else
                loginInfo = null;
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);


            // Any exception while building or sending the message is swallowed, so no screen
            // follows.
            try {

                Message splashMessage = new Message();

                if (loginInfo == null) {
                    splashMessage.what = -100;
                    handler.sendMessage(splashMessage);
                } else {
                    // Only id 0 (no user) is passed on as its handler code; any other id, 100 and
                    // -100 too, is sent as 1 and opens the signed-in screen.
                    splashMessage.what = loginInfo.id == 0 ? 0 : 1;
                    handler.sendMessage(splashMessage);
                }
            } catch (Exception e) {

            }


        }
    }

    /**
     * super is not called, so the back key does nothing while the splash is up.
     */
    @Override
    public void onBackPressed() {

    }
}
