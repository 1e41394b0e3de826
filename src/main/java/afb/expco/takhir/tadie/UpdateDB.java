/*
 * Reads an XML update document once, in the constructor, collecting record, appversion and ver
 * elements. doUpdate then copies the records into the database when the document's version differs
 * from the one stored under "lastUpdate". The stored version is written only after the records, so
 * a repeated call with the same document returns false. setupUpdateDialog builds a separate prompt
 * whose accept button opens a download page in a viewing app.
 */
package afb.expco.takhir.tadie;

import afb.expco.job.vakil.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.net.Uri;
import android.os.Build;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class UpdateDB {
	Context context;
	String xml;
	ArrayList<TTObject> ttos;
	String appVersion="", upVersion="0";
	boolean parsed=false;
	SharedPreferences preferences;
	
	public UpdateDB (Context _context, String _xml) {
		context = _context;
		xml=_xml;
		// Parse errors are logged and leave parsed false, so doUpdate writes none of the records
		// read before the failure and keeps the stored version.
		preferences = context.getSharedPreferences("lastupdate", 0);
		try {
			parsed = parseXmlFromString(xml);
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Walks pull-parser events; for each matched start tag it steps once to the text event, reads
	 * it, then steps to the end tag before the loop advances again. For example, <ver>5</ver> sets
	 * upVersion to "5". The first next call moves past the start-document event. Returns true
	 * whenever the walk reaches the end without throwing.
	 */
	private boolean parseXmlFromString(String _doc) throws XmlPullParserException, IOException{
		ttos = new ArrayList<TTObject>();
		TTObject tto;
		final String APPVERSION="appversion",
					VERSION="ver";

		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser xpp = factory.newPullParser();
		xpp.setInput(new StringReader(_doc));
		xpp.next();
		int eventType = xpp.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT){
		 if(eventType == XmlPullParser.START_TAG){
			 if (xpp.getName().equals("record")) {
		         xpp.next(); 
		         // Each record's text is one semicolon-separated row that TTObject splits into the
		         // year and fourteen values.
		         tto = new TTObject(xpp.getText());
		         ttos.add(tto);
		         xpp.next();
			 }
			else if (xpp.getName().equals(APPVERSION)) {
			         xpp.next(); 
			         appVersion = xpp.getText();
			         xpp.next();
			 }
			else if (xpp.getName().equals(VERSION)) {
			         xpp.next(); 
			         upVersion = xpp.getText();
			         xpp.next();
			 }
		 }
		eventType = xpp.next();
		}
		return true;
	}
	/**
	 * Returns true only when the records were written and the new version stored. Example: with
	 * "4" stored and ver "5" in the document, the records are written and "5" is stored; a second
	 * call then finds "5" equal and returns false.
	 */
	public boolean doUpdate() {
		try {
			// The stored default "0" equals the default upVersion, so a document without a ver
			// element never writes anything; nor does a document that failed to parse.
			if (parsed && ! preferences.getString("lastUpdate", "0").equals(upVersion)) {
				TTSqlHelper dbHelper= new TTSqlHelper(context);
				dbHelper.openDB();
				
				for (int i=0;i<ttos.size();i++) {
					// A record without 15 fields is read as year -1 and is not written.
					if (ttos.get(i).sal != -1)
						dbHelper.UpdateRecord(ttos.get(i));
				}
				dbHelper.closeDB();
				SharedPreferences.Editor editor = preferences.edit();
				editor.putString("lastUpdate", upVersion);
				editor.commit();
				return true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} 
		return false;
	}
	@SuppressLint("NewApi")
	private AlertDialog setupUpdateDialog() throws Exception {
		AlertDialog dialog;
		// The themed builder constructor exists only from Honeycomb on, hence the SDK check and
		// the lint suppression.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			dialog = new AlertDialog.Builder(context,AlertDialog.THEME_HOLO_LIGHT).create();
		else
			dialog = new AlertDialog.Builder(context).create();
		
		dialog.setTitle("");
		dialog.setMessage(context.getResources().getString(R.string.doUpdate));
		//create buttons
		dialog.setButton(context.getResources().getString(R.string.accept)
				, new DialogInterface.OnClickListener() {
			 
			public void onClick(DialogInterface dialog, int which) {
				//do update: open the download page
				try {
					// startActivity throws ActivityNotFoundException when no installed app can
					// view the page, and the catch only logs it.
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("http://www.app-site.example/and.html"));
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
		dialog.setButton2(context.getResources().getString(co.ronash.pushe.R.string.cancel)
				, new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
}
