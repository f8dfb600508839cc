/*
 * Provides the dictionary's SQLite storage from a prebuilt database file that ships in the app
 * assets and is copied into the app's database folder on first run. The constructor tests whether
 * that file opens; if it does not, the helper creates an empty database, copyDB overwrites it with
 * the asset bytes, and a read-only handle is then kept in dataBase. Queries and edits go through
 * the helper's own readable or writable handle, and most of them close it when done. getWords
 * chooses between an English prefix query and a ranked query for other text, and all reads map
 * rows to DictionaryListItem objects.
 */
package bm.mm.magicdictionary.dbhandler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import bm.mm.magicdictionary.model.DictionaryListItem;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class DBHandler extends SQLiteOpenHelper {

 /**
  * Raising this runs onUpgrade, which drops the table and recreates it empty.
  */
 private static final int DATABASE_VERSION = 1;
 private static final String DATABASE_FILE_NAME = "bmDict_v2.db";
 private final String databasePath; // the folder where SQLiteOpenHelper keeps DATABASE_FILE_NAME
 private static final String TABLE_NAME = "BMDictionary";
 private static final String COL_ID = "id";
 private static final String COL_MM_WORD = "MMWord";
 private static final String COL_ENG_WORD = "EngWord";
 private static final String COL_TYPE = "Type";

 private final Context dbContext; //dbContext for Copying DB from assets
 private SQLiteDatabase dataBase;

 public DBHandler(Context context) {
  super(context, DATABASE_FILE_NAME, null, DATABASE_VERSION);

  dbContext = context;
  // getDatabasePath returns the full file path; keeping its parent plus "/" lets copyDB, openDB
  // and isDBExists rebuild the path by concatenation.
  databasePath = context.getDatabasePath(DATABASE_FILE_NAME).getParent() + "/";
  if(isDBExists()) {
   this.openDB();
  }
  else {
   try {
    // Opening through the helper creates the databases folder and an empty file, so the copy has a
    // place to write.
    this.getReadableDatabase();
    this.copyDB();
    this.close();
    this.openDB();
   } catch (IOException e) {
    // An IOException during the copy is rethrown as an Error, which ends construction.
    throw new Error("Error copying database");
   }
   Log.d("DB Copy", "Finished");
  }

 }


 @Override
 public void onCreate(SQLiteDatabase db) {

  // Runs only when the helper creates a new file; on first run the copied asset then replaces the
  // table it makes.
  String CREATE_DICTIONARY_TABLE = "CREATE TABLE " + TABLE_NAME + "("
    + COL_ID + " INTEGER PRIMARY KEY, " + COL_MM_WORD + " TEXT, "
    + COL_ENG_WORD + " TEXT, "
    + COL_TYPE + " TEXT )";
  db.execSQL(CREATE_DICTIONARY_TABLE);

 }

 @Override
 public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

  // Every stored row is lost on a version change.
  db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);


  onCreate(db);
 }

 @Override
 public synchronized void close() {
  // Also closes the read-only handle that openDB keeps.
  if(dataBase != null) {
   dataBase.close();
  }
  super.close();
 }

 public void addWord(DictionaryListItem dictionary) {

  SQLiteDatabase db = this.getWritableDatabase();

  ContentValues values = new ContentValues();
  values.put(COL_MM_WORD, dictionary.getMMWord());
  values.put(COL_ENG_WORD, dictionary.getEngWord());
  values.put(COL_TYPE, dictionary.getType());

  db.insert(TABLE_NAME, null, values);

  db.close();
 }


 public List<DictionaryListItem> getWords(String wordToSearch) {

  List<DictionaryListItem> dictionaryList = new ArrayList<DictionaryListItem>();
  String searchWord = "";
  SQLiteDatabase db = this.getReadableDatabase();
  for(int i=0; i<wordToSearch.length(); i++) {
   if(wordToSearch.charAt(i) != '\u200B') { // Strip out zero-width spaces
    searchWord += wordToSearch.charAt(i);
   }
  }

  String selectQuery = "" ;
  String[] selectionArgs;

   // Only a search made entirely of ASCII letters counts as English. An empty search fails "+" and
   // takes the other branch, where the patterns "%", "%" and "%%" match every row, up to the limit
   // of 20.
   if(searchWord.matches("[a-zA-Z]+")) {
    selectQuery = "Select * from " + TABLE_NAME + " where " + COL_ENG_WORD + " like ?";
    selectionArgs = new String[] {searchWord + "%"};
   }
 else {
  // Prefix matches first, then words containing the search text, shortest first
  selectQuery = "select distinct id,MMWord,EngWord,Type from (" +
    "Select *, 1 as ord, length(mmword) as mmlen from BMDictionary where EngWord like ? or MMWord like ? " +
    " union " +
    " Select *,2 as ord, length(mmword) as mmlen from BMDictionary where MMWord like ?) temp order by ord, mmlen Limit 20";
  // Example: "ab" binds "ab%", "ab%" and "%ab%". A row matching both subqueries appears once with
  // ord 1 and once with ord 2, and select distinct over the four columns returns it once.
  selectionArgs = new String[] {searchWord + "%", searchWord + "%", "%" + searchWord + "%"};

  }

  Cursor cursor = db.rawQuery(selectQuery, selectionArgs);

  if(cursor.moveToFirst()) {
   do {
    DictionaryListItem dictionary = new DictionaryListItem();
    // The id is read as text and parsed. Columns 0 to 3 are id, MMWord, EngWord and Type, which
    // follow onCreate's layout and the explicit select list.
    dictionary.setID(Integer.parseInt(cursor.getString(0)));
    dictionary.setMMWord(cursor.getString(1));
    dictionary.setEngWord(cursor.getString(2));
    dictionary.setType(cursor.getString(3));

    dictionaryList.add(dictionary);
   } while (cursor.moveToNext());
  }

  cursor.close();
  db.close();

  return dictionaryList;
 }

 public List<DictionaryListItem> getAllWords() {
  List<DictionaryListItem> dictionaryList = new ArrayList<DictionaryListItem>();

  SQLiteDatabase db = this.getReadableDatabase();
  String selectQuery = "Select * from " + TABLE_NAME;

  Cursor cursor = db.rawQuery(selectQuery, null);

  if(cursor.moveToFirst()) {
   do {
    DictionaryListItem dictionary = new DictionaryListItem();
    dictionary.setID(Integer.parseInt(cursor.getString(0)));
    dictionary.setMMWord(cursor.getString(1));
    dictionary.setEngWord(cursor.getString(2));
    dictionary.setType(cursor.getString(3));

    dictionaryList.add(dictionary);
   } while (cursor.moveToNext());
  }

  cursor.close();
  db.close();

  return dictionaryList;
 }

 public int getWordCount() {

  // Counts by fetching every row and reading the cursor's row count.
  String countQuery = "SELECT * FROM " + TABLE_NAME;
  SQLiteDatabase db = this.getReadableDatabase();
  Cursor cursor = db.rawQuery(countQuery, null);
  int count = cursor.getCount();

  cursor.close();
  db.close();

  return count;
 }

 public int updateWord(DictionaryListItem dictionary) {

  SQLiteDatabase db = this.getWritableDatabase();
  ContentValues values = new ContentValues();
  values.put(COL_MM_WORD, dictionary.getMMWord());
  values.put(COL_ENG_WORD, dictionary.getEngWord());
  values.put(COL_TYPE, dictionary.getType());

  // Returns the number of rows changed, 0 when no row has that id.
  return db.update(TABLE_NAME, values, COL_ID + " = ?",
    new String[] {String.valueOf(dictionary.getID())});



 }

 public void deleteWord(DictionaryListItem dictionary) {

  SQLiteDatabase db = this.getWritableDatabase();

  db.delete(TABLE_NAME, COL_ID + " = ?",
    new String[] {String.valueOf(dictionary.getID())});

  db.close();

 }

 private void copyDB() throws IOException {

  //Open your local db as the input stream
  InputStream inputStream = dbContext.getAssets().open(DATABASE_FILE_NAME);
  // Path to the just created empty db
  String outputFileName = databasePath + DATABASE_FILE_NAME;
  //Open the empty db as the output stream
  OutputStream outputStream = new FileOutputStream(outputFileName);
  //transfer bytes from the inputfile to the outputfile
  byte[] buffer = new byte[1024];
  int length;
  // Copies in 1024-byte chunks until read returns -1 at the end of the asset.
  while ((length = inputStream.read(buffer)) > 0) {
   outputStream.write(buffer, 0, length);
  }

  //Close the streams
  outputStream.flush();
  outputStream.close();
  inputStream.close();
 }

 private void openDB() throws SQLException {
  String dbPath = databasePath + DATABASE_FILE_NAME;
  // This handle stays in dataBase until close(); the query methods use the helper's handles
  // instead.
  dataBase = SQLiteDatabase.openDatabase(dbPath, null, SQLiteDatabase.OPEN_READONLY);
 }

 private boolean isDBExists() {
  SQLiteDatabase db = null;
  try {
   String dbPath = databasePath + DATABASE_FILE_NAME;
   // Opening is the existence test: a file that is missing or cannot be opened raises
   // SQLException, which is logged here and leaves db null.
   db = SQLiteDatabase.openDatabase(dbPath,null, SQLiteDatabase.OPEN_READONLY);
  }
  catch (SQLException e) {
   Log.d("DB Log", "Database doesn't exists.");
  }

  if(db != null)
   db.close();

  return db != null;
 }
}
