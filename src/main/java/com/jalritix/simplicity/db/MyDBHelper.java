package com.jalritix.simplicity.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import com.jalritix.simplicity.R;
import com.jalritix.simplicity.data.ImageData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class MyDBHelper extends SQLiteOpenHelper {

	//Directory prefix of the application database file; set in the constructor.
	public static String DB_PATH;

	public static String DB_NAME = "soccer.db";

	private SQLiteDatabase myDataBase;

	private Context mCtx;
	
	private static final int DB_VERSION = 1;


	/**
	 * Constructor
	 * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
	 * @param context
	 */
	public MyDBHelper(Context context) {

		super(context, DB_NAME, null, DB_VERSION);
		this.mCtx = context;

		// DB_PATH is static, so each new helper overwrites it with its own context's files
		// directory; every path below is DB_PATH + DB_NAME joined as is.
		DB_PATH = context.getFilesDir().getAbsolutePath();
	}	

	/**
	 * Creates a empty database on the system and rewrites it with your own database.
	 * */
	public void createDataBase() throws IOException{

		boolean dbExist = checkDataBase();
		if(!dbExist){
			try { 
				
				// Opening through the helper first makes the framework create its own database
				// file before the raw resource bytes are written out.
				this.getReadableDatabase(); 
				copyDataBase(mCtx); 
			
			} catch (Error e) { 
			
				Toast.makeText(mCtx, "Failed to create/copy database.", Toast.LENGTH_LONG).show();
			
			}  

		}

	}

	/**
	 * Check if the database already exist to avoid re-copying the file each time you open the application.
	 * @return true if it exists, false if it doesn't
	 */
	private boolean checkDataBase(){
		String myPath = DB_PATH + DB_NAME;
		File file = new File(myPath);
		// Only the file's presence is checked, so an existing file is never copied over again,
		// whatever it holds.
		return file.exists();
	}

	/**
	 * Copies your database from the raw resource to the database path, from where it can be
	 * accessed and handled.
	 * This is done by transferring bytestream.
	 */
	private void copyDataBase(Context myContext) {

	
		String outFileName = DB_PATH + DB_NAME;
		try (InputStream inputs = mCtx.getResources().openRawResource(R.raw.images);
				OutputStream output = new FileOutputStream(outFileName)) {

			byte[] data = new byte[1024];
			int count;

			// read returns the number of bytes filled, up to 1024, so only that many are written,
			// and -1 ends the loop at end of stream.
			while ((count = inputs.read(data)) != -1) {
				output.write(data, 0, count);
			}

			output.flush(); 

		} catch (Exception e) {

			// A partial copy would pass checkDataBase on every later start, so it is removed.
			new File(outFileName).delete();
			Toast.makeText(mCtx, "error while copying database", Toast.LENGTH_LONG).show();

		} 

	}

	public void openDataBase() throws SQLException {
		//Open the database
		String myPath = DB_PATH + DB_NAME;
		myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READWRITE);
	}

	
	public void closeDatabase()
	{
		// Throws NullPointerException if openDataBase was never called.
		myDataBase.close();
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


	}

	public ArrayList<ImageData> getImageList()
	{
		ArrayList<ImageData> list = new ArrayList<ImageData>();

		// Until openDataBase has run, myDataBase is null and every query returns an empty list, or
		// 0 from getFavById.
		if (myDataBase != null)
		{
			// Column order must match the getInt/getString indexes below: 0 id, 1 name, 2 image, 3
			// star, 4 fav, 5 desc.
			String sql = "SELECT id, name, image, star, fav, desc FROM images order by name ASC";

			Cursor cursor = myDataBase.rawQuery(sql, null);
			ImageData data;
			while (cursor.moveToNext()) {
				data = new ImageData();
				data.setId(cursor.getInt(0));
				data.setName(cursor.getString(1));
				data.setPath(cursor.getString(2));
				data.setStars(cursor.getInt(3));
				data.setFav(cursor.getInt(4));
				data.setDesc(cursor.getString(5));

				list.add(data); 
			}
			cursor.close();
		}

		return list;
	}

	/**
	 * Sets fav to 1 for the row with this id; an unknown id updates no rows and raises no error.
	 */
	public void insertFavorite(int idx) {
		if (myDataBase != null)
		{
			// New value for one column
			ContentValues values = new ContentValues();
			values.put("fav", 1);

			// Which row to update, based on the ID
			String selection = "id = ?";
			String[] selectionArgs = {Integer.toString(idx)};

			myDataBase.update(
					"images",
					values,
					selection,
					selectionArgs);
		}
	}

	/**
	 * Sets fav to 0, the value getFavoriteList filters out.
	 */
	public void deleteFavorite(int idx) {
		if (myDataBase != null)
		{
			// New value for one column
			ContentValues values = new ContentValues();
			values.put("fav", 0);

			// Which row to update, based on the ID
			String selection = "id = ?";
			String[] selectionArgs = {Integer.toString(idx)};

			myDataBase.update(
					"images",
					values,
					selection,
					selectionArgs);
		}
	}
	

	public ArrayList<ImageData> getFavoriteList()
	{
		ArrayList<ImageData> list = new ArrayList<ImageData>();

		if (myDataBase != null)
		{
			String sql = "SELECT id, name, image, star, fav, desc FROM images where fav = 1 order by name ASC";

			Cursor cursor = myDataBase.rawQuery(sql, null);
			ImageData data;
			while (cursor.moveToNext()) {
				data = new ImageData();
				data.setId(cursor.getInt(0));
				data.setName(cursor.getString(1));
				data.setPath(cursor.getString(2));
				data.setStars(cursor.getInt(3));
				data.setFav(cursor.getInt(4));
				data.setDesc(cursor.getString(5));

				list.add(data); 
			}
			cursor.close();
		}

		return list;
	}


	public int getFavById(int idx)
	{
		int isfave = 0;
	
		if (myDataBase != null)
		{
			// With no matching row the cursor is empty and 0 is returned, the same as a row that
			// is not a favourite.
			String sql = "select fav from images where id =" + idx;

			Cursor cursor = myDataBase.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				isfave = cursor.getInt(0);
			}
			cursor.close();
		}

		return isfave;
	}
	
	public ArrayList<ImageData> getSearchResult(String key)
	{
		ArrayList<ImageData> list = new ArrayList<ImageData>();

		if (myDataBase != null)
		{
			String sql = "select id, name, image, star, fav, desc from images where name like ? order by name ASC";

			// The key is wrapped in % so it matches anywhere in the name; for "ab" the pattern is
			// "%ab%". An empty key matches every name.
			Cursor cursor = myDataBase.rawQuery(sql, new String[]{"%" + key + "%"});
			ImageData data;
			while (cursor.moveToNext()) {
				data = new ImageData();
				data.setId(cursor.getInt(0));
				data.setName(cursor.getString(1));
				data.setPath(cursor.getString(2));
				data.setStars(cursor.getInt(3));
				data.setFav(cursor.getInt(4));
				data.setDesc(cursor.getString(5));

				list.add(data); 
			}
			cursor.close();
		}

		return list;
	}


}
