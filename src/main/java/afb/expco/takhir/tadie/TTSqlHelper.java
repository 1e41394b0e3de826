/*
 * Wraps a SQLite database file holding one table whose rows mirror TTObject, one row per year.
 * Callers must call openDB before any query or write, and closeDB afterwards. The query methods
 * share the readingCursor field, and all except the search method close it before returning. Rows
 * are read by column position, so the order of allFields must stay the same as the argument order
 * of TTObject's constructors.
 */
package afb.expco.takhir.tadie;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class TTSqlHelper {

	private DbHelper ourhelper;
	private SQLiteDatabase ourDB;
	
	/**
	 * Opened through DbHelper, whose onCreate adds no table, so the queries need the takhirtadie
	 * table to be already present in this file.
	 */
	private String DB_NAME="experts.db";
	private static final String DB_TABLE="takhirtadie";
	private static final int DB_VERSION=1;
	
	public final static String KEY_SAL ="sal";
	public final static String KEY_f11 ="farv";
	public final static String KEY_f12 ="ord";
	public final static String KEY_f13 ="khor";
	public final static String KEY_f21 ="tir";
	public final static String KEY_f22 ="mord";
	public final static String KEY_f23 ="shah";
	public final static String KEY_f31 ="mehr";
	public final static String KEY_f32 ="aban";
	public final static String KEY_f33 ="azar";
	public final static String KEY_f41 ="dey";
	public final static String KEY_f42 ="bahm";
	public final static String KEY_f43 ="esfa";
	public final static String KEY_AVG ="avg";
	public final static String KEY_TAVARROM ="tavarrom";
	
	private Context ourContext;
	/**
	 * These positions drive readDB and fetchYear: index 0 is the year, 1 to 12 the months, 13 avg
	 * and 14 tavarrom.
	 */
	private String[] allFields = new String[]{KEY_SAL, KEY_f11, KEY_f12, KEY_f13, KEY_f21, KEY_f22, KEY_f23, KEY_f31, KEY_f32, KEY_f33,
			KEY_f41, KEY_f42, KEY_f43, KEY_AVG, KEY_TAVARROM};

	private Cursor readingCursor, readingCursor_90;

	public TTSqlHelper(Context _context){
		ourContext = _context;
	}
	
	/**
	 * Returns this so the call can be chained onto the constructor; ourDB stays null until this
	 * runs.
	 */
	public TTSqlHelper openDB() throws SQLException{
		ourhelper = new DbHelper(ourContext);
		ourDB = ourhelper.getWritableDatabase();
	    return this;
	}
	public void closeDB(){
		ourhelper.close();
		
	}
	/**
	 * Returns every row as a TTObject inside an Object array, newest year first because of the sal
	 * desc order. An empty table gives an empty array, since moveToFirst leaves the cursor after
	 * the last row.
	 */
	public Object[] readDB(){
		readingCursor = ourDB.query(DB_TABLE, 
				allFields, // array of fields
				null,
				null,
				null,
				null, 
				"sal desc"); //start from last year to first
		ArrayList<TTObject> tto = new ArrayList<TTObject>();
		readingCursor.moveToFirst();
		while(!readingCursor.isAfterLast()) {
			tto.add(new TTObject(readingCursor.getInt(0), readingCursor.getFloat(1), readingCursor.getFloat(2), 
					readingCursor.getFloat(3), readingCursor.getFloat(4), readingCursor.getFloat(5), readingCursor.getFloat(6), 
					readingCursor.getFloat(7), readingCursor.getFloat(8), readingCursor.getFloat(9), readingCursor.getFloat(10), 
					readingCursor.getFloat(11), readingCursor.getFloat(12), readingCursor.getFloat(13), readingCursor.getFloat(14)));
			readingCursor.moveToNext();
		}
		readingCursor.close();
		return tto.toArray();
	}
	/**
	 * Returns an object with year -1 when no row matches; if several rows share the year, only the
	 * first is used. The year is an int, so the concatenated where clause reads like "sal=1392".
	 */
	public TTObject fetchYear(int _year) {
		
		readingCursor = ourDB.query(DB_TABLE, 
				allFields, // array of fields
				KEY_SAL + "=" + _year,
				null,null,null, null);
		TTObject tto = new TTObject();
		readingCursor.moveToFirst();
		if(readingCursor.getCount()>0)
			tto.setContent(readingCursor.getInt(0), readingCursor.getFloat(1), readingCursor.getFloat(2), 
					readingCursor.getFloat(3), readingCursor.getFloat(4), readingCursor.getFloat(5), readingCursor.getFloat(6), 
					readingCursor.getFloat(7), readingCursor.getFloat(8), readingCursor.getFloat(9), readingCursor.getFloat(10), 
					readingCursor.getFloat(11), readingCursor.getFloat(12), readingCursor.getFloat(13), readingCursor.getFloat(14));
		readingCursor.close();
			
		return tto;
	}
	/**
	 * Leaves readingCursor open and positioned on its first match, and nothing here closes it. The
	 * argument is wrapped in % signs, so any value containing it matches.
	 */
	public void startReadWithSearchService(String _serviceSearchString) {
		String[] allFields = {"sal"};
		String selectionStr = "(service like ?)";
		String[] selectionArgs = new String[]{"%"+_serviceSearchString+"%"};
		readingCursor = ourDB.query(DB_TABLE, allFields, selectionStr,
				selectionArgs,null, null, null);
		readingCursor.moveToFirst();
	}
	/**
	 * Replaces a year's data by deleting every row with that year and then inserting a fresh one,
	 * so repeated calls keep a single row per year. It returns true for any non-null object, and
	 * the result of insert is not checked.
	 */
	public boolean UpdateRecord(TTObject _tto){
		if(_tto!=null){
			ourDB.delete(DB_TABLE, KEY_SAL + "=" + _tto.sal, null);
			ContentValues row = new ContentValues();
			row.put(KEY_SAL, _tto.sal);
			row.put(KEY_f11, _tto.farv);
			row.put(KEY_f12, _tto.ordi);
			row.put(KEY_f13, _tto.khor);
			row.put(KEY_f21, _tto.tir);
			row.put(KEY_f22, _tto.mord);
			row.put(KEY_f23, _tto.shah);
			row.put(KEY_f31, _tto.mehr);
			row.put(KEY_f32, _tto.aban);
			row.put(KEY_f33, _tto.azar);
			row.put(KEY_f41, _tto.dey);
			row.put(KEY_f42, _tto.bahm);
			row.put(KEY_f43, _tto.esfa);
			row.put(KEY_AVG, _tto.avg);
			row.put(KEY_TAVARROM, _tto.tavarrom);
			ourDB.insert(DB_TABLE, null, row);
			return true;
		}
		return false;
	}
	
	private class DbHelper extends SQLiteOpenHelper {
		
		public DbHelper(Context _context) {
			super(_context, DB_NAME, null, DB_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase _db) {
			//no tables are created here
		}

		@Override
		public void onUpgrade(SQLiteDatabase _db, int oldVersion, int newVersion) {
		}
	}
}
