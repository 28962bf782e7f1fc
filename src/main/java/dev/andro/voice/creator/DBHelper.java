/*
 * Opens one SQLite database file and keeps four tables in it: voice commands mapped to actions,
 * note display settings keyed by file name, events with calendar ids, dates and times, and voice
 * note records keyed by path or name. Every data method gets its own handle from SQLiteOpenHelper,
 * runs one insert, query, update or delete, and returns HelpClass objects, flat string lists, row
 * counts, flags or a live Cursor. Most table and column names are static fields shared by
 * onCreate, onUpgrade and the query methods, so a renamed column must change in the create
 * statement and in every reader; the event table uses literal names throughout. Raising the
 * version drops all four tables and builds them again empty.
 */
package dev.andro.voice.creator;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import dev.andro.voice.creator.classes.HelpClass;

import java.util.ArrayList;

public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on the next open, which drops
     * every table and its rows.
     */
    private static int DATABASE_VERSION = 1;
    private static String DATABASE_NAME = "DBcontact.db";
    private static String TABLE_VOICE_ACTION = "HelpData";
    private static String KEY_ID = "id";
    private static String KEY_VOICE_COMMAND = "voice_command";
    private static String KEY_ACTION = "action";
    private static String KEY_STATUS = "status";

    /**
     * No tables are touched here; the file is opened and onCreate or onUpgrade runs only on the
     * first getReadableDatabase or getWritableDatabase call.
     */
    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The note and voice_notes names used below come from static fields declared lower in the
     * class; they are set when the class loads, before any instance exists, so they are not null
     * when this runs.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // COLLATE NOCASE makes = comparisons on voice_command ignore ASCII case, so CheckNameExist
        // and get_action find "Open Camera" when asked for "open camera".
        String CREATE_TABLE_VOICE_COMMAND = "CREATE TABLE " + TABLE_VOICE_ACTION + " ("
                + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                + KEY_VOICE_COMMAND + " TEXT COLLATE NOCASE,"
                + KEY_ACTION + " TEXT,"
                + KEY_STATUS + " INTEGER"
                + ");";

        String CREATE_TABLE_NOTES =
                "CREATE TABLE " + TABLE_NOTES + " (" + KEY_NOTE_ID
                        + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_LANGUAGE + " TEXT,"
                        + KEY_LANGUAGE_POS + " INTEGER," + KEY_NOTE_FONT + " TEXT," + KEY_FONT_POS
                        + " INTEGER," + KEY_TEXT_COLOR + " TEXT," + KEY_TEXT_SIZE + " INTEGER,"
                        + KEY_FILE_NAME + " TEXT" + ");";

        // main_id is an INTEGER PRIMARY KEY, so SQLite fills it from the rowid when insert_event
        // leaves it out; status stays NULL until update_create sets it.
        String CREATE_TABLE_EVENTS = "create table event (main_id integer primary key, " +
                "event_id integer, calender_id integer, event_name text,start_date text, " +
                "start_time text, end_time text, description text, status integer)";

        // Voice notes have no unique constraint on path or name, so the same path can be stored
        // more than once unless callers check checkVoicePathExist first.
        String CREATE_TABLE_VOICE_NOTES = "CREATE TABLE " + TABLE_VOICE_NOTES + " (" + KEY_VOICE_NOTE_ID
                + " INTEGER PRIMARY KEY AUTOINCREMENT," + KEY_VOICE_PATH + " TEXT,"
                + KEY_VOICE_FILE_NAME + " TEXT," + KEY_VOICE_DESCRIPTION + " TEXT);";

        // SQLiteOpenHelper calls onCreate only when the database file does not exist yet; onUpgrade
        // calls it after dropping the tables.
        db.execSQL(CREATE_TABLE_VOICE_COMMAND);
        db.execSQL(CREATE_TABLE_NOTES);
        db.execSQL(CREATE_TABLE_EVENTS);
        db.execSQL(CREATE_TABLE_VOICE_NOTES);
    }

    /**
     * Every table is dropped whatever oldVersion and newVersion are, so all stored commands,
     * notes, events and voice notes are lost on a version change.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String DELETE_TABLE_VOICE_COMMAND = "DROP TABLE IF EXISTS " + TABLE_VOICE_ACTION;
        String DELETE_TABLE_NOTES = "DROP TABLE IF EXISTS " + TABLE_NOTES;
        String DELETE_TABLE_EVENTS = "DROP TABLE IF EXISTS event";
        String DELETE_TABLE_VOICE_NOTES = "DROP TABLE IF EXISTS " + TABLE_VOICE_NOTES;

        db.execSQL(DELETE_TABLE_VOICE_COMMAND);
        db.execSQL(DELETE_TABLE_NOTES);
        db.execSQL(DELETE_TABLE_EVENTS);
        db.execSQL(DELETE_TABLE_VOICE_NOTES);
        // The tables are made again, empty, with the new layout.
        onCreate(db);
    }

    //function to add voice command in database
    public void AddVoiceCommand(String voice_command,String action,int status) {
        // Any failure, such as the database failing to open, is printed and swallowed, so the
        // caller cannot tell whether the row was added.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(KEY_VOICE_COMMAND,voice_command);
            values.put(KEY_ACTION,action);
            values.put(KEY_STATUS,status);


            db.insert(TABLE_VOICE_ACTION, null, values);

            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //function to update the voice command of the row with the given id
    public void UpdateContact(long id,String voice_command) {

        // Only the voice_command text changes; action and status keep their values. Since id is
        // the primary key, at most one row is updated.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_VOICE_COMMAND,voice_command);

        db.update(TABLE_VOICE_ACTION, values, KEY_ID + " = "+id, null);
    }

    /**
     * Returns every voice command row in the order SQLite yields it, with no sorting; an empty
     * table gives an empty list.
     */
    public ArrayList<HelpClass> getAllHelp() {

        ArrayList<HelpClass> helpList = new ArrayList<HelpClass>();
        SQLiteDatabase db =  this.getReadableDatabase();
        Cursor cursor = db.query(TABLE_VOICE_ACTION, null, null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {

                HelpClass command = new HelpClass();
                // Columns are looked up by name, so the list stays correct whatever order the
                // table's columns are in.
                command.id = cursor.getInt(cursor.getColumnIndex(KEY_ID));
                command.voice_command = cursor.getString(cursor.getColumnIndex(KEY_VOICE_COMMAND));
                command.action = cursor.getString(cursor.getColumnIndex(KEY_ACTION));
                command.status = cursor.getInt(cursor.getColumnIndex(KEY_STATUS));


                helpList.add(command);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return helpList;
    }

    //function to check name is available in database or not
    public boolean CheckNameExist(String name_str) {
        // The result is true when at least one row matches; because of NOCASE on the column, a
        // differently cased duplicate also counts as existing.
        SQLiteDatabase db = this.getWritableDatabase();

        // Apostrophes are doubled so the value stays one quoted literal. For example, don't is
        // looked up as 'don''t'.
        if(name_str.contains("'")){
            name_str = name_str.replace("'", "''");
            name_str = "'"+name_str+"'";
        }else{
            name_str = "'"+name_str+"'";
        }

        String q = "Select * from " + TABLE_VOICE_ACTION + " where " + KEY_VOICE_COMMAND + " = " + name_str;
        Cursor cursor = db.rawQuery(q, null);
        if (cursor.getCount() <= 0) {
            cursor.close();
            return false;
        }
        cursor.close();
        return true;
    }

    /**
     * Only the first matching row's action is returned; when several commands match
     * case-insensitively, the others are ignored.
     */
    public String get_action(String voice_command){
        SQLiteDatabase database = this.getReadableDatabase();
        Cursor cursor = database.query(TABLE_VOICE_ACTION, new String[]{KEY_ID,KEY_VOICE_COMMAND,
                KEY_ACTION}, KEY_VOICE_COMMAND + "=?", new String[]{voice_command}, null, null, null, null);
        if (cursor != null)
            cursor.moveToFirst();

        String action = cursor.getString(cursor.getColumnIndex(KEY_ACTION));
        cursor.close();
        return action;
    }

    //function to get the voice commands with the given status
    public Cursor get_id(int status){
        // The caller owns the returned cursor and must close it. status is an int, so the
        // concatenated query is always a plain number comparison.
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from HelpData where status=" +status;
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    //function to delete voice command from database by id
    public Integer delete_command(String id){
        SQLiteDatabase db = this.getWritableDatabase();

        // parseInt throws NumberFormatException for non-numeric text and the reformatted value is
        // plain decimal, so "007" is bound as "7". Returns the number of rows removed, 0 when no
        // id matches.
        return db.delete(TABLE_VOICE_ACTION ,
                "id = ? ",
                new String[] {Integer.toString(Integer.parseInt(id))});
    }

/*
* Note creation database helper
*
* */
    private static String TABLE_NOTES = "note";
    /**
     * These columns hold one note's display choices; file_name links the settings to a note file
     * and is the key every note lookup, update and delete filters on.
     */
    private static String KEY_NOTE_ID = "note_id";
    private static String KEY_LANGUAGE = "language";
    private static String KEY_LANGUAGE_POS = "language_pos";
    private static String KEY_NOTE_FONT = "font_type";
    private static String KEY_FONT_POS = "font_pos";
    private static String KEY_TEXT_COLOR = "text_color";
    private static String KEY_TEXT_SIZE = "text_size";
    private static String KEY_FILE_NAME = "file_name";

    //======= Insert Data In Note Database Table =========
    public void insertNote(String language,int language_pos,String font_type,int font_pos,String text_color,int text_size,String file_name) {
        // Errors are printed and dropped, so a failed insert looks the same to the caller as a
        // successful one.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(KEY_LANGUAGE,language);
            values.put(KEY_LANGUAGE_POS,language_pos);
            values.put(KEY_NOTE_FONT,font_type);
            values.put(KEY_FONT_POS,font_pos);
            values.put(KEY_TEXT_COLOR,text_color);
            values.put(KEY_TEXT_SIZE,text_size);
            values.put(KEY_FILE_NAME,file_name);

            // Inserting Row
            db.insert(TABLE_NOTES, null, values);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //======== Getting All Records For A File Name ===========
    public ArrayList<HelpClass> getAllNotes(String filename) {

        ArrayList<HelpClass> helpList = new ArrayList<HelpClass>();

        // String.valueOf turns a null filename into the text null, so the query then matches only
        // a file_name stored as that text, never a NULL column.
        String selectQuery = "SELECT * FROM " + TABLE_NOTES+" WHERE "+ KEY_FILE_NAME+"=?";

        SQLiteDatabase db =  this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,new String[] {String.valueOf(filename)});

        if (cursor.moveToFirst()) {
            do {

                HelpClass note = new HelpClass();
                note.note_id = cursor.getInt(cursor.getColumnIndex(KEY_NOTE_ID));
                note.language = cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE));
                note.language_pos = cursor.getInt(cursor.getColumnIndex(KEY_LANGUAGE_POS));
                note.note_font = cursor.getString(cursor.getColumnIndex(KEY_NOTE_FONT));
                note.font_pos = cursor.getInt(cursor.getColumnIndex(KEY_FONT_POS));
                note.text_color = cursor.getString(cursor.getColumnIndex(KEY_TEXT_COLOR));
                note.text_size = cursor.getInt(cursor.getColumnIndex(KEY_TEXT_SIZE));
                note.file_name = cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME));


                helpList.add(note);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return helpList;
    }

    /**
     * Each note row is flattened into eight consecutive strings in column order, so row r's
     * file_name sits at index r*8+7; integer columns come back as their text form, such as 14
     * becoming "14".
     */
    public ArrayList<String> get_array_profile(){
        ArrayList<String> category_array=new ArrayList<String>();
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from note";

        Cursor cursor = database.rawQuery(query,null);

        // On an empty table moveToFirst fails and isAfterLast is already true, so the loop is
        // skipped and an empty list is returned.
        cursor.moveToFirst();
        while (cursor.isAfterLast()==false) {
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_NOTE_ID)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_LANGUAGE_POS)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_NOTE_FONT)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_FONT_POS)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_TEXT_COLOR)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_TEXT_SIZE)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_FILE_NAME)));
            cursor.moveToNext();
        }
        cursor.close();
        return category_array;
    }

    //function to delete all notes with the given file name
    public Integer delete_multiple_note(String file_name){
        SQLiteDatabase db = this.getWritableDatabase();
        // Every note row with this file name is removed, not just one; the count of removed rows
        // is returned.
        return db.delete(TABLE_NOTES , //table name
                KEY_FILE_NAME+" = ? ",  // selections
                new String[] {file_name}); //selections args
    }

    /**
     * Overwrites every note row whose file_name equals file_name, writing the same file_name back,
     * and returns how many rows changed; 0 means no row had that name or an exception was logged.
     */
    public int update_data(String language,int language_pos,String note_font,int font_pos,String text_color,int text_size,String file_name) {
            int update_id=0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values=new ContentValues();

            values.put(KEY_LANGUAGE,language);
            values.put(KEY_LANGUAGE_POS,language_pos);
            values.put(KEY_NOTE_FONT,note_font);
            values.put(KEY_FONT_POS,font_pos);
            values.put(KEY_TEXT_COLOR,text_color);
            values.put(KEY_TEXT_SIZE,text_size);
            values.put(KEY_FILE_NAME,file_name);

                // Updating row
                update_id = db.update(TABLE_NOTES, values, KEY_FILE_NAME+"=?", new String[] {String.valueOf(file_name)});
            db.close();
        } catch (Exception e) {
            Log.e("error", e.getMessage());

        }
        return update_id;
    }


    //function for checking note file is available in database
    public boolean checkFileExist(String file_name) {
        // True as soon as one or more note rows carry this file name; the cursor is closed on both
        // paths.
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT * FROM " + TABLE_NOTES +" WHERE "+ KEY_FILE_NAME+"=?";
        Cursor cursor = db.rawQuery(Query, new String[] {String.valueOf(file_name)});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    public Integer deleteNote(String file_name){
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes the same rows as a file_name match in the note table and returns how many went.
        return db.delete("note" , //table name
                "file_name = ? ",  // selections
                new String[] {file_name}); //selections args
    }

    /**
     * Renames the key of every note row that had old_filename, so their settings follow the file
     * to new_file_name. Returns the count changed, or 0 on no match or a logged exception.
     */
    public int update_filename(String old_filename,String new_file_name) {
            int update_id=0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values=new ContentValues();

            values.put(KEY_FILE_NAME,new_file_name);

                // Updating filename
                update_id = db.update(TABLE_NOTES, values, KEY_FILE_NAME+"=?", new String[] {String.valueOf(old_filename)});
            db.close();
        } catch (Exception e) {
            Log.e("error", e.getMessage());

        }
        return update_id;
    }

    //function to get all the present events in events table
    public Cursor getall_event(){
        // Returns an open cursor over all event rows, including main_id and status; the caller
        // must close it.
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from event";
        Cursor cursor = database.rawQuery(query, null);
        return cursor;
    }

    /**
     * main_id and status are not set, so main_id takes the next rowid and status is NULL.
     */
    public long insert_event(int event_id,int calender_id,String event_name,String start_date,String start_time,String end_time,String description) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("event_id", event_id);
        values.put("calender_id",calender_id);
        values.put("event_name", event_name);
        values.put("start_date", start_date);
        values.put("start_time", start_time);
        values.put("end_time", end_time);
        values.put("description", description);

        // insert returns the new rowid, or -1 if SQLite rejected the row.
        long insert_id = db.insert("event", null, values);
        db.close();
        return insert_id;
    }

    //get (event id,calender id,event name,start date,start time, end time, description) from event table
    public ArrayList<String> getall_event_array(){
        // Each event becomes seven consecutive strings, from event_id to description; main_id and
        // status are left out, so event r starts at index r*7.
        ArrayList<String> category_array=new ArrayList<String>();
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from event";

        Cursor cursor = database.rawQuery(query,null);

        cursor.moveToFirst();
        while (cursor.isAfterLast()==false) {
            category_array.add(cursor.getString(cursor.getColumnIndex("event_id")));
            category_array.add(cursor.getString(cursor.getColumnIndex("calender_id")));
            category_array.add(cursor.getString(cursor.getColumnIndex("event_name")));
            category_array.add(cursor.getString(cursor.getColumnIndex("start_date")));
            category_array.add(cursor.getString(cursor.getColumnIndex("start_time")));
            category_array.add(cursor.getString(cursor.getColumnIndex("end_time")));
            category_array.add(cursor.getString(cursor.getColumnIndex("description")));
            cursor.moveToNext();
        }
        cursor.close();
        return category_array;
    }

    //function to delete event from database by id
    public Integer delete_event(String id){
        SQLiteDatabase db = this.getWritableDatabase();

        // Matches on event_id, not main_id, so every stored row sharing that event id is deleted;
        // non-numeric input throws NumberFormatException from parseInt.
        return db.delete("event" ,
                "event_id = ? ",
                new String[] {Integer.toString(Integer.parseInt(id))});
    }

    //function to update status of event
    public int update_create(int event_id,int status){

        // Returns how many event rows got the new status, 0 if none has this event_id.
        SQLiteDatabase db = this.getWritableDatabase();


        ContentValues values = new ContentValues();
        values.put("status", status);

        // The quoted id still matches the integer column because SQLite applies the column's
        // integer affinity to the text literal before comparing, so '5' equals 5.
        int update_id = db.update("event", values, "event_id='" + event_id + "'", null);

        db.close();
        return update_id;
    }

    /**
     * start_date is compared as exact text, so the date must be in the same format it was stored
     * in; the caller must close the returned cursor.
     */
    public Cursor get_event(String date){
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from event where start_date=?";
        Cursor cursor = database.rawQuery(query, new String[] {String.valueOf(date)});
        return cursor;
    }

    //function for checking event is available in database
    public boolean checkEventExist(String date) {
        // True when one or more events have exactly this start_date text.
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT * FROM event WHERE start_date=?";
        Cursor cursor = db.rawQuery(Query, new String[] {String.valueOf(date)});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    /*
    * Voice creator database helper
    *
    * */
    private static String TABLE_VOICE_NOTES = "voice_notes";
    /**
     * A voice note row links a recording's path and file name to a description; lookups and
     * deletes go by path, while the update methods match on file name.
     */
    private static String KEY_VOICE_NOTE_ID = "voice_id";
    private static String KEY_VOICE_PATH = "voice_file_path";
    private static String KEY_VOICE_FILE_NAME = "voice_file_name";
    private static String KEY_VOICE_DESCRIPTION = "voice_description";

    //======= Insert Data In Voice Note Database Table =========
    public void insertVoiceNote(String voice_filename,String voice_filepath,String voice_description) {
        // Failures are printed and swallowed, so the caller gets no sign of a lost insert.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();

            values.put(KEY_VOICE_FILE_NAME,voice_filename);
            values.put(KEY_VOICE_PATH,voice_filepath);
            values.put(KEY_VOICE_DESCRIPTION,voice_description);

            // Inserting Row
            db.insert(TABLE_VOICE_NOTES, null, values);
            db.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //======== Getting All Records For A File Path ===========
    public ArrayList<HelpClass> getAllVoiceNote(String file_name) {

        ArrayList<HelpClass> helpList = new ArrayList<HelpClass>();

        // The filter is on the path column even though the parameter is called file_name, so
        // callers must pass the stored file path.
        String selectQuery = "SELECT * FROM " + TABLE_VOICE_NOTES+" WHERE "+ KEY_VOICE_PATH+"=?";

        SQLiteDatabase db =  this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery,new String[] {String.valueOf(file_name)});

        if (cursor.moveToFirst()) {
            do {

                HelpClass voiceNote = new HelpClass();
                voiceNote.voice_note_id = cursor.getInt(cursor.getColumnIndex(KEY_VOICE_NOTE_ID));
                voiceNote.voice_file_name = cursor.getString(cursor.getColumnIndex(KEY_VOICE_FILE_NAME));
                voiceNote.voice_file_path = cursor.getString(cursor.getColumnIndex(KEY_VOICE_PATH));
                voiceNote.voice_description = cursor.getString(cursor.getColumnIndex(KEY_VOICE_DESCRIPTION));

                helpList.add(voiceNote);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return helpList;
    }

    /**
     * Each voice note is flattened into four consecutive strings: id, file name, path and
     * description, so row r starts at index r*4.
     */
    public ArrayList<String> get_array_voice(){
        ArrayList<String> category_array=new ArrayList<String>();
        SQLiteDatabase database = this.getReadableDatabase();
        String query = "select * from "+TABLE_VOICE_NOTES;

        Cursor cursor = database.rawQuery(query,null);

        cursor.moveToFirst();
        while (cursor.isAfterLast()==false) {
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_VOICE_NOTE_ID)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_VOICE_FILE_NAME)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_VOICE_PATH)));
            category_array.add(cursor.getString(cursor.getColumnIndex(KEY_VOICE_DESCRIPTION)));
            cursor.moveToNext();
        }
        cursor.close();
        return category_array;
    }

    /**
     * Finds rows by voice file name and rewrites their path and description; the name is written
     * back unchanged. Returns the count changed, or 0 on no match or a logged exception.
     */
    public int update_voicenote(String voice_filename,String voice_filepath,String voice_description) {
        int update_id=0;

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values=new ContentValues();

            values.put(KEY_VOICE_FILE_NAME,voice_filename);
            values.put(KEY_VOICE_DESCRIPTION,voice_description);
            values.put(KEY_VOICE_PATH,voice_filepath);

            // Updating row
            update_id = db.update(TABLE_VOICE_NOTES, values, KEY_VOICE_FILE_NAME+"=?", new String[] {String.valueOf(voice_filename)});
            db.close();
        } catch (Exception e) {
            Log.e("error", e.getMessage());

        }
        return update_id;
    }

    //function for checking voice file path is available in database
    public boolean checkVoicePathExist(String file_path) {
        // True when one or more voice notes store exactly this path; comparison is case-sensitive
        // since the column has no NOCASE collation.
        SQLiteDatabase db = this.getReadableDatabase();
        String Query = "SELECT * FROM " + TABLE_VOICE_NOTES +" WHERE "+ KEY_VOICE_PATH+"=?";
        Cursor cursor = db.rawQuery(Query, new String[] {String.valueOf(file_path)});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) cursor.close();
            return false;
        }

        cursor.close();
        return true;
    }

    public Integer deleteVoiceNote(String filepath){
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns the number of voice note rows with this path that were removed.
        return db.delete("voice_notes" , //table name
                "voice_file_path = ? ",
                new String[] {filepath});
    }

    /**
     * Renames rows that carry old_filename and also replaces their path and description, so
     * callers must pass the new path matching the renamed file; returns the count changed, 0 on no
     * match or a logged exception.
     */
    public int update_voice_filename(String old_filename,String new_file_name,String filePath,String description) {
        int update_id=0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values=new ContentValues();
            values.put(KEY_VOICE_FILE_NAME,new_file_name);
            values.put(KEY_VOICE_DESCRIPTION,description);
            values.put(KEY_VOICE_PATH,filePath);

            // Updating filename
            update_id = db.update(TABLE_VOICE_NOTES, values, KEY_VOICE_FILE_NAME+"=?", new String[] {String.valueOf(old_filename)});
            db.close();
        } catch (Exception e) {
            Log.e("error", e.getMessage());
        }
        return update_id;
    }
}
