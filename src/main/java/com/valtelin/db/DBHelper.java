/*
 * Mirrors the app's in-memory lists in AppData to SQLite tables, one table per kind of item. Load
 * methods query a table and pass each row, built into a new model object, to an AppData add
 * method. Save methods insert items whose local id is 0, write the new row id back and update the
 * rest by ID; for capped lists they also delete the stored rows of items past a Settings limit.
 * Remove methods delete rows and evict matching entries from AppData.requestQueue's cache. A
 * version change drops and recreates all tables, carrying favorites across in memory.
 */
package com.valtelin.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import com.valtelin.AppData;
import com.valtelin.data.Bulletin;
import com.valtelin.data.Category;
import com.valtelin.data.PopularMode;
import com.valtelin.data.Report;
import com.valtelin.data.Show;
import com.valtelin.data.Video;
import com.valtelin.utils.Settings;
import com.valtelin.utils.Utils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * One SQLite database, "GEO", caches categories, shows, headlines, popular headlines, videos, show
 * clips and favorites. Each load or save opens the database and closes it when done, unless a
 * database object is passed in; that close releases only its own use of the connection.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the framework call onUpgrade on the next open. That throws away
     * every cached table except the favorites, which are carried over through memory, and then
     * runs the Utils cache and shared-preference clearing calls.
     */
    private static final int DATABASE_VERSION = 36;

    /**
     * Working connection for the method currently running. Every method that uses it assigns it
     * first, from the helper or from a passed-in object, and closes it only when the method opened
     * it itself.
     */
    private SQLiteDatabase database;
    /**
     * Context kept from construction. onUpgrade passes it to the Utils clearing calls and purgeDB
     * passes it to loadAppFavs, since neither has a caller context of its own there.
     */
    public Context parentContext = null;

    /**
     * Shared helper handed out by getInstance; null until the first call.
     */
    private static DBHelper instance = null;

    /**
     * Opens nothing yet: the file is created or upgraded on the first getReadableDatabase or
     * getWritableDatabase call. A helper built here directly is separate from the one getInstance
     * returns.
     */
    public DBHelper(Context context)
    {
        super(context, "GEO", null, DATABASE_VERSION);
        parentContext = context;
    }

	/**
	 * Synchronized so that two threads calling at once cannot each build a helper. Only the
	 * context of the first call is kept and later contexts are ignored, so that first context
	 * lives as long as the helper.
	 */
	public static synchronized DBHelper getInstance(Context context)
	{
		if(instance == null)
			instance = new DBHelper(context);

		return instance;
	}

	/**
	 * Each caller takes its own reference to the connection, so its close() cannot close the
	 * connection under another thread that uses this helper.
	 */
	@Override
	public SQLiteDatabase getWritableDatabase()
	{
		SQLiteDatabase db = super.getWritableDatabase();
		// The helper holds one reference of its own to the cached database. Adding one here means
		// the caller's close() drops the count back to the helper's reference instead of to zero.
		db.acquireReference();
		return db;
	}

	@Override
	public SQLiteDatabase getReadableDatabase()
	{
		SQLiteDatabase db = super.getReadableDatabase();
		// Same reference counting as getWritableDatabase; each caller's close() must balance this
		// acquire.
		db.acquireReference();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
        // The framework calls this inside its own transaction on a fresh file. The db passed in is
        // used directly, so createAppTables neither opens nor closes a connection.
        createAppTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion)
	{        
        // These steps must run in this order. purgeDB reads the old FAVORITES_REPORT into
        // AppData.favoritesList and zeroes each _favId before dropping the table. createAppTables
        // then builds empty tables, and saveAppFavs inserts every favorite afresh because a zero
        // _favId selects its insert branch.
        try
        {
        	//Drop all tables, keeping the favorites in memory
            purgeDB(db,true);
            
            //And recreate it
            onCreate(db);            
            
            // The framework's db is passed on so that saveAppFavs does not open the helper again
            // while the upgrade is still in progress. A failure here is ignored, and the favorites
            // then stay only in memory.
            try
            {
                //Restore the favorites
                saveAppFavs(db);

            }catch (Exception e){}
            
            // Reached only when purging and recreating the tables did not throw.
            Utils.clrCache(parentContext);
			Utils.clrSharedPrefs(parentContext);

        }catch(Exception ex)
        {
			// Any exception from purging or recreating ends up here. Because it is not rethrown,
			// the framework still commits the transaction and stores the new version, so this
			// upgrade is not attempted again on the next open.
			Log.d("SNR","Error upgrading Database");
			ex.printStackTrace();
        }
	}

    /** Loads categories from database                                  */
    public void loadAppCategories() {
        // Every row is added through AppData.addToCategories in the order SQLite returns them,
        // since no ORDER BY is given. Any exception is printed and swallowed, so the caller cannot
        // tell an empty table from a failed read.
        try {
            database = DBHelper.this.getReadableDatabase();

            Cursor cursor = database.query("CATEGORY",
                    new String[]{"ID",
                            "CAT_ID",
                            "IS_DEFAULT",
                            "SORT_NUMBER",
                            "NAME"},
                                    null, null, null, null, null);

            // moveToFirst is false on an empty table, so nothing is added and the cursor and
            // database are still closed.
            if (cursor.moveToFirst()) {
                do {
                    // Create a new object for each row
                    Category category = new Category();

                    // Fill the recent object with the data from the
                    // row.
                    // Taking care of the data type
                    category._id = cursor.getInt(cursor.getColumnIndex("ID"));
                    // ID is the local AUTOINCREMENT key and CAT_ID the remote one;
                    // saveAppCategories updates rows by the local one.
                    category.remoteID = cursor.getInt(cursor.getColumnIndex("CAT_ID"));
                    category.isDefault = cursor.getInt(cursor.getColumnIndex("IS_DEFAULT"));
                    category.sortNumber = cursor.getInt(cursor.getColumnIndex("SORT_NUMBER"));
                    category.name = cursor.getString(cursor.getColumnIndex("NAME"));

                    // Every row read is handed over; how duplicates are treated is up to
                    // AppData.addToCategories.
                    AppData.addToCategories(category);

                } while (cursor.moveToNext());
            }

            // Make sure to close the cursor
            cursor.close();

            database.close();

        } catch (Exception e) { e.printStackTrace(); }
    }

    /** Saves categories to database                                    */
    public void saveAppCategories() {
        // There is no try block here, so an exception from compiling or executing a statement
        // propagates to the caller.
        database = getWritableDatabase();

        // Compiled once and reused for every category. Positions 1 to 4 follow the column order of
        // this INSERT; the UPDATE below uses the same four in the same order and puts the row ID
        // fifth.
        SQLiteStatement insert = database.compileStatement(String.format(Locale.US,"INSERT INTO %s(%s, %s, %s, %s) VALUES(?,?,?,?)",
                "CATEGORY",
                "CAT_ID",
                "IS_DEFAULT",
                "SORT_NUMBER",
                "NAME"));

        SQLiteStatement update = database.compileStatement(String.format(Locale.US,"UPDATE %s SET %s=?, %s=?, %s=?, %s=? WHERE ID=?",
                "CATEGORY",
                "CAT_ID",
                "IS_DEFAULT",
                "SORT_NUMBER",
                "NAME"))
        ;

        // Holding the list's monitor keeps other code that synchronizes on AppData.categoryList
        // from changing it while rows are written and ids assigned.
        synchronized (AppData.categoryList){
            for(int i=0; i< AppData.categoryList.size(); i++)
            {
                Category cat = AppData.categoryList.get(i);

                // An _id of 0 marks a category that was never stored, since AUTOINCREMENT keys
                // start at 1. For example, with A(_id 0) and B(_id 4), A is inserted and gets the
                // new row id, say 5, while B updates row 4.
                if(cat._id== 0)
                {
                    insert.bindLong(1,cat.remoteID);
                    insert.bindLong(2,cat.isDefault);
                    insert.bindLong(3,cat.sortNumber);
                    // bindString rejects null with an IllegalArgumentException, so cat.name must
                    // be non-null or the save stops here.
                    insert.bindString(4, cat.name);

                    // Storing the returned row id makes the next save take the update branch for
                    // this category instead of inserting a duplicate row.
                    cat._id = (int)insert.executeInsert();
                }
                else
                {
                    update.bindLong(1, cat.remoteID);
                    update.bindLong(2, cat.isDefault);
                    update.bindLong(3, cat.sortNumber);
                    update.bindString(4, cat.name);
                    update.bindLong(5, cat._id);

                    update.execute();
                }

                // Clearing both after each row leaves no value from this category bound when the
                // next one is processed.
                insert.clearBindings();
                update.clearBindings();

            }
        }

        database.close();
    }

    /** Removes the contents (headlines) from category                  */
    public void removeCategoryContent(Context context, Category category) {
        // When the list is empty, the stored headlines are read first so that the cache-eviction
        // loop below has URLs to remove. A list already in memory is used as it is.
        if(category.headlineList.size() <= 0)
            loadAppHeadlines(category);


        database = getWritableDatabase();

        // The category row is found by its local ID, but its reports by CAT_ID equal to the remote
        // id, the key loadAppHeadlines filters on. Both ids are formatted into the SQL as
        // integers, so nothing is bound and clearBindings has nothing to clear.
        SQLiteStatement stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE ID=%d","CATEGORY",category._id));
        stmt.execute();
        stmt.clearBindings();

        stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE %s=%d","REPORT",
                "CAT_ID",category.remoteID));
        stmt.execute();
        stmt.clearBindings();

        Report report;
        for(int i=0;i<category.headlineList.size();i++)
        {
            report = category.headlineList.get(i);

            // Image cache entries are keyed by the image URLs, so each headline's small and top
            // bitmaps are dropped along with its rows.
            AppData.requestQueue.getCache().remove(report.smallBitmapURL);
            AppData.requestQueue.getCache().remove(report.topBitmapURL);
        }

        database.close();
    }

    /** Loads the TV Shows from database                                */
    public void loadAppShows(Context parentCtx) {
        // Same read pattern as loadAppCategories: rows come back in storage order, each is passed
        // with the context to AppData.addToShowList, and exceptions are printed and swallowed.
        try {
            database = DBHelper.this.getReadableDatabase();

            Cursor cursor = database.query("SHOW",
                    new String[]{"ID","SORT_ID","REMOTE_ID",
                            "NAME","ABOUT",
                            "URL_LOGO","URL_WALLPAPER"},
                    null, null, null, null,null);

            if (cursor.moveToFirst()) {
                do {
                    // Create a new object for each row
                    Show show = new Show();

                    // Fill the recent object with the data from the
                    // row.
                    // Taking care of the data type
                    show._id = cursor.getInt(cursor.getColumnIndex("ID"));
                    show.sortID = cursor.getInt(cursor.getColumnIndex("SORT_ID"));
                    show.remoteID = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
                    show.name = cursor.getString(cursor.getColumnIndex("NAME"));
                    show.about = cursor.getString(cursor.getColumnIndex("ABOUT"));
                    show.urlLogo = cursor.getString(cursor.getColumnIndex("URL_LOGO"));
                    show.urlWallpaper = cursor.getString(cursor.getColumnIndex("URL_WALLPAPER"));

                    AppData.addToShowList(show, parentCtx);

                } while (cursor.moveToNext());
            }

            // Make sure to close the cursor
            cursor.close();

            database.close();

        } catch (Exception e) { e.printStackTrace(); }
    }

    /** Saves the TV Shows to database                                  */
    public void saveAppShows() {
        // Insert-or-update by local _id as in saveAppCategories, with every text field passed
        // through Utils.dbSafe before binding. Nothing is deleted here, so a show's row stays
        // until removeShowContent runs for it.
        database = getWritableDatabase();

        SQLiteStatement insert = database.compileStatement(String.format(Locale.US,"INSERT INTO %s(%s, %s, %s, %s, %s, %s) VALUES(?,?,?,?,?,?)",
                "SHOW",
                "SORT_ID",
                "REMOTE_ID",
                "NAME",
                "ABOUT",
                "URL_LOGO",
                "URL_WALLPAPER"));

        SQLiteStatement update = database.compileStatement(String.format(Locale.US,"UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE ID=?",
                "SHOW",
                "SORT_ID",
                "REMOTE_ID",
                "NAME",
                "ABOUT",
                "URL_LOGO",
                "URL_WALLPAPER"))
                ;

        for(int i=0; i< AppData.showList.size(); i++)
        {
            Show show = AppData.showList.get(i);

            // _id 0 means no row yet. The returned row id is written back, so the next save
            // updates that row instead.
            if(show._id== 0)
            {
                insert.bindLong(1,show.sortID);
                insert.bindLong(2,show.remoteID);
                insert.bindString(3, Utils.dbSafe(show.name));
                insert.bindString(4, Utils.dbSafe(show.about));
                insert.bindString(5, Utils.dbSafe(show.urlLogo));
                insert.bindString(6, Utils.dbSafe(show.urlWallpaper));

                show._id = (int)insert.executeInsert();
            }
            else
            {
                // The SET order is SORT_ID, REMOTE_ID, NAME, ABOUT, URL_LOGO, URL_WALLPAPER, so
                // the row ID takes position 7.
                update.bindLong(1, show.sortID);
                update.bindLong(2, show.remoteID);
                update.bindString(3, Utils.dbSafe(show.name));
                update.bindString(4, Utils.dbSafe(show.about));
                update.bindString(5, Utils.dbSafe(show.urlLogo));
                update.bindString(6, Utils.dbSafe(show.urlWallpaper));
                update.bindLong(7, show._id);

                update.execute();
            }

            insert.clearBindings();
            update.clearBindings();

        }

        database.close();
    }

    /** Removes the contents (episodes) from TV Show                    */
    public void removeShowContent(Context parentCtx, Show show) {
        // Loads the show's stored clips first when none are in memory, so their thumbnail URLs can
        // be evicted after the rows are gone.
        if(show.videoList.size() <= 0)
            loadShowClips(parentCtx, show);

        database = getWritableDatabase();

        // The show row is deleted by its local ID. Its clips are deleted by SHOW_ID equal to the
        // show's remote id, the value loadShowClips filters on.
        SQLiteStatement stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE ID=%d",
                "SHOW",show._id));
        stmt.execute();
        stmt.clearBindings();

        AppData.requestQueue.getCache().remove(show.urlLogo);
        AppData.requestQueue.getCache().remove(show.urlWallpaper);

        stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE %s=%d",
                "EPISODE_CLIPS",
                "SHOW_ID",show.remoteID));
        stmt.execute();
        stmt.clearBindings();

        // The connection is closed before the clip loop because evicting thumbnails only touches
        // the request cache.
        database.close();

        Video video;
        for(int i=0;i<show.videoList.size();i++)
        {
            video = show.videoList.get(i);
            AppData.requestQueue.getCache().remove(video.thumbURL);
        }
    }

    /** Loads headlines from database for categories                     */
    public boolean loadAppHeadlines(Category category) {
        // Rows come back highest REMOTE_ID first, with the category's remote id concatenated into
        // the WHERE clause as an integer. true is returned on every path, including after a caught
        // exception, so the result says nothing about success.
        try {
            database = DBHelper.this.getReadableDatabase();

            Cursor cursor = database.query("REPORT",
                    new String[]{"ID",
                            "CAT_ID",
                            "REMOTE_ID",
                            "COMMENT_COUNT",
                            "TITLE",
                            "DETAILS",
                            "ABSOLUTE_URL",
                            "SMALL_BITMAP_URL",
                            "TOP_BITMAP_URL",
                            "LOCATION"},
                    "CAT_ID=" + category.remoteID,
                    null, null, null, "REMOTE_ID DESC");

            if (cursor.moveToFirst()) {
                do {
                    // Create a new object for each row
                    Report report = new Report();

                    // Fill the recent object with the data from the
                    // row.
                    // Taking care of the data type
                    report._id = cursor.getInt(cursor.getColumnIndex("ID"));
                    report.catID = cursor.getInt(cursor.getColumnIndex("CAT_ID"));
                    report.remoteID = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
                    report.commentCount = cursor.getInt(cursor.getColumnIndex("COMMENT_COUNT"));
                    report.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    report.details = cursor.getString(cursor.getColumnIndex("DETAILS"));
                    report.absoluteURL = cursor.getString(cursor.getColumnIndex("ABSOLUTE_URL"));
                    report.smallBitmapURL = cursor.getString(cursor.getColumnIndex("SMALL_BITMAP_URL"));
                    report.topBitmapURL = cursor.getString(cursor.getColumnIndex("TOP_BITMAP_URL"));
                    report.location = cursor.getString(cursor.getColumnIndex("LOCATION"));

                    AppData.addToCategoryHeadlineList(report);

                } while (cursor.moveToNext());
            }

            // Make sure to close the cursor
            cursor.close();
            database.close();

        } catch (Exception e) { e.printStackTrace();	}

        return true;
    }

    /** Saves headlines to database for categories                      */
    public void saveAppHeadlines(Category category)
    {
        // Writes at most Settings.N_STORE_HEADLINES items from the front of category.headlineList
        // and deletes the stored rows of any items after that cap. The table therefore keeps only
        // the leading entries held in memory for the category.
        database = getWritableDatabase();

        SQLiteStatement insert = database.compileStatement(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES(?,?,?,?,?,?,?,?,?)","REPORT",
                "CAT_ID",
                "REMOTE_ID",
                "COMMENT_COUNT",
                "TITLE",
                "DETAILS",
                "ABSOLUTE_URL",
                "SMALL_BITMAP_URL",
                "TOP_BITMAP_URL",
                "LOCATION"
                ));


        // The UPDATE leaves REMOTE_ID unchanged, so from position 2 on its bind positions are one
        // lower than the INSERT's. For example, COMMENT_COUNT is 3 in the insert but 2 here, and
        // the row ID goes last at 9.
        SQLiteStatement update = database.compileStatement(String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE ID=?","REPORT",
                "CAT_ID",
                "COMMENT_COUNT",
                "TITLE",
                "DETAILS",
                "ABSOLUTE_URL",
                "SMALL_BITMAP_URL",
                "TOP_BITMAP_URL",
                "LOCATION"));

        //Only the first 25 headlines are kept
        int i=0;
        // i ends at the smaller of the list size and the cap, and carries that value into the
        // deletion loop. With a cap of 25 and 30 headlines, indices 0 to 24 are inserted or
        // updated, and 25 to 29 have their rows deleted if their _id is non-zero.
        while(i<category.headlineList.size() && i<Settings.N_STORE_HEADLINES)
        {
            Report rep = category.headlineList.get(i);


            if(rep._id == 0)
            {
                insert.bindLong(1,rep.catID);
                insert.bindLong(2,rep.remoteID);
                insert.bindLong(3,rep.commentCount);
                // title is bound without Utils.dbSafe, so a null title makes bindString throw
                // IllegalArgumentException and ends the save.
                insert.bindString(4,rep.title);
                insert.bindString(5,Utils.dbSafe(rep.details));
                insert.bindString(6,Utils.dbSafe(rep.absoluteURL));
                insert.bindString(7,Utils.dbSafe(rep.smallBitmapURL));
                insert.bindString(8,Utils.dbSafe(rep.topBitmapURL));
                insert.bindString(9,Utils.dbSafe(rep.location));

                // The new row id is kept on the report, so the next save updates the row, or
                // deletes it if the report has fallen past the cap.
                rep._id = (int)insert.executeInsert();
            }
            else
            {
                update.bindLong(1,rep.catID);
                update.bindLong(2,rep.commentCount);
                update.bindString(3,rep.title);
                update.bindString(4,Utils.dbSafe(rep.details));
                update.bindString(5, Utils.dbSafe(rep.absoluteURL));
                update.bindString(6, Utils.dbSafe(rep.smallBitmapURL));
                update.bindString(7, Utils.dbSafe(rep.topBitmapURL));
                update.bindString(8, Utils.dbSafe(rep.location));
                update.bindLong(9,rep._id);

                update.execute();
            }

            insert.clearBindings();
            update.clearBindings();

            i++;
        }

        // Items past the cap that were never stored have _id 0 and are skipped, since they have no
        // row to remove.
        SQLiteStatement delete = database.compileStatement(String.format(Locale.US, "DELETE FROM %s WHERE ID=?","REPORT"));

        //Delete old list entries if any
        while(i<category.headlineList.size())
        {
            Report rep = category.headlineList.get(i);

            if(rep._id != 0)
            {
                delete.bindLong(1, rep._id);
                delete.execute();
                delete.clearBindings();
            }

            i++;
        }

        database.close();
    }

    /** Loads popular headlines from database for Popular categories   */
    public boolean loadAppPopulars(String mode) {
        // mode is trimmed and passed as a bound argument rather than concatenated. A null mode
        // throws inside the try and is swallowed like any other failure, and true is returned
        // either way.
        try {
            database = DBHelper.this.getReadableDatabase();

            Cursor cursor = database.query("POPULAR_REPORTS",
                    new String[]{"ID",
                            "REMOTE_ID",
                            "SORT_ID",
                            "COMMENT_COUNT",
                            "TITLE",
                            "DETAILS",
                            "ABSOLUTE_URL",
                            "SMALL_BITMAP_URL",
                            "TOP_BITMAP_URL",
                            "REPORT_POPULAR_MODE",
                            "LOCATION",
                            "CAT_ID"},
                                    "REPORT_POPULAR_MODE=?",
                                    new String[]{mode.trim()}, null, null, "REMOTE_ID DESC");

            if (cursor.moveToFirst()) {
                do {
                    // Create a new object for each row
                    Report report = new Report();

                    // Fill the recent object with the data from the
                    // row.
                    // Taking care of the data type
                    report._id = cursor.getInt(cursor.getColumnIndex("ID"));
                    report.remoteID = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
                    report.sortID = cursor.getInt(cursor.getColumnIndex("SORT_ID"));
                    report.commentCount = cursor.getInt(cursor.getColumnIndex("COMMENT_COUNT"));
                    report.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    report.details = cursor.getString(cursor.getColumnIndex("DETAILS"));
                    report.absoluteURL = cursor.getString(cursor.getColumnIndex("ABSOLUTE_URL"));
                    report.smallBitmapURL = cursor.getString(cursor.getColumnIndex("SMALL_BITMAP_URL"));
                    report.topBitmapURL = cursor.getString(cursor.getColumnIndex("TOP_BITMAP_URL"));
                    report.mode = cursor.getString(cursor.getColumnIndex("REPORT_POPULAR_MODE"));
                    report.location = cursor.getString(cursor.getColumnIndex("LOCATION"));
                    report.catID = cursor.getInt(cursor.getColumnIndex("CAT_ID"));

                    AppData.addToPopularHeadlineList(report);

                } while (cursor.moveToNext());
            }

            // Make sure to close the cursor
            cursor.close();
            database.close();

        } catch (Exception e) { e.printStackTrace(); }

        return true;
    }

    /** Saves popular headlines to database for Popular categories     */
    public void saveAppPopulars(Context parentCtx, PopularMode mode) {
        // Same cap-and-trim scheme as saveAppHeadlines, using Settings.N_STORE_POPULARS against
        // mode.headlineList. REPORT_POPULAR_MODE is written from each report's own mode field, not
        // from the PopularMode argument.
        database = getWritableDatabase();

        SQLiteStatement insert = database.compileStatement(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s, %s, %s, %s) VALUES(?,?,?,?,?,?,?,?,?,?,?)","POPULAR_REPORTS",
                "REMOTE_ID",
                "SORT_ID",
                "COMMENT_COUNT",
                "TITLE",
                "DETAILS",
                "ABSOLUTE_URL",
                "SMALL_BITMAP_URL",
                "TOP_BITMAP_URL",
                "REPORT_POPULAR_MODE",
                "LOCATION",
                "CAT_ID"
        ));


        // REMOTE_ID is not rewritten on update, so SORT_ID takes position 1 here and the row ID
        // position 11.
        SQLiteStatement update = database.compileStatement(String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? , %s=?, %s=? WHERE ID=?","POPULAR_REPORTS",
                "SORT_ID",
                "COMMENT_COUNT",
                "TITLE",
                "DETAILS",
                "ABSOLUTE_URL",
                "SMALL_BITMAP_URL",
                "TOP_BITMAP_URL",
                "REPORT_POPULAR_MODE",
                "LOCATION",
                "CAT_ID"));

        //Only the first 10 headlines are kept
        int i=0;
        // With a cap of 10 and 14 reports, indices 0 to 9 are written, and the stored rows for 10
        // to 13 are deleted in the loop below.
        while(i<mode.headlineList.size() && i< Settings.N_STORE_POPULARS)
        {
            Report rep = mode.headlineList.get(i);


            if(rep._id == 0)
            {
                insert.bindLong(1,rep.remoteID);
                insert.bindLong(2,rep.sortID);
                insert.bindLong(3,rep.commentCount);
                insert.bindString(4,rep.title);
                insert.bindString(5,Utils.dbSafe(rep.details));
                insert.bindString(6,Utils.dbSafe(rep.absoluteURL));
                insert.bindString(7,Utils.dbSafe(rep.smallBitmapURL));
                insert.bindString(8,Utils.dbSafe(rep.topBitmapURL));
                insert.bindString(9,Utils.dbSafe(rep.mode));
                insert.bindString(10,Utils.dbSafe(rep.location));
                insert.bindLong(11,rep.catID);

                rep._id = (int)insert.executeInsert();
            }
            else
            {
                update.bindLong(1,rep.sortID);
                update.bindLong(2,rep.commentCount);
                update.bindString(3,rep.title);
                update.bindString(4,Utils.dbSafe(rep.details));
                update.bindString(5, Utils.dbSafe(rep.absoluteURL));
                update.bindString(6, Utils.dbSafe(rep.smallBitmapURL));
                update.bindString(7, Utils.dbSafe(rep.topBitmapURL));
                update.bindString(8, Utils.dbSafe(rep.mode));
                update.bindString(9, Utils.dbSafe(rep.location));
                update.bindLong(10,rep.catID);
                update.bindLong(11,rep._id);

                update.execute();
            }

            insert.clearBindings();
            update.clearBindings();

            i++;
        }

        SQLiteStatement delete = database.compileStatement(String.format(Locale.US, "DELETE FROM %s WHERE ID=?","POPULAR_REPORTS"));

        //Delete old list entries if any
        while(i<mode.headlineList.size())
        {
            Report rep = mode.headlineList.get(i);

            if(rep._id != 0)
            {
                delete.bindLong(1, rep._id);
                delete.execute();
                delete.clearBindings();
            }

            i++;
        }

        database.close();
    }

    /** Loads saved reports                                             */
    public void loadAppFavs(Context parentCtx, SQLiteDatabase dbObj) throws Exception
    {
        // With a caller's db, as from purgeDB during an upgrade, that connection is used and left
        // open; with null, one is opened here and closed at the end. No exception is caught, so
        // failures reach the caller.
        database = dbObj;

        boolean shouldClose = false;

        if(database==null) {
            database = getReadableDatabase();
            shouldClose = true;
        }

        // Rows come back highest REMOTE_ID first. ID fills _favId, a key kept apart from the _id
        // the other tables use.
        Cursor cursor = database.query("FAVORITES_REPORT",
                new String[]{"ID",
                		     "CAT_ID",
                             "REMOTE_ID",
                             "TITLE",
                             "DETAILS",
                             "ABSOLUTE_URL",
                             "SMALL_BITMAP_URL",
                             "TOP_BITMAP_URL",
                             "LOCATION"},
                null, null, null, null,"REMOTE_ID DESC");

        if (cursor.moveToFirst()) {
            do {
                // Create a new object for each row
            	Report report = new Report();

                // Fill the report with the data from the
                // row.
                // Taking care of the data type
            	report._favId = cursor.getInt(cursor.getColumnIndex("ID"));
            	report.catID = cursor.getInt(cursor.getColumnIndex("CAT_ID"));
                report.remoteID = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
                report.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                report.details = cursor.getString(cursor.getColumnIndex("DETAILS"));
                report.absoluteURL = cursor.getString(cursor.getColumnIndex("ABSOLUTE_URL"));
                report.smallBitmapURL = cursor.getString(cursor.getColumnIndex("SMALL_BITMAP_URL"));
                report.topBitmapURL = cursor.getString(cursor.getColumnIndex("TOP_BITMAP_URL"));
                report.location = cursor.getString(cursor.getColumnIndex("LOCATION"));

                // The hash of the content as loaded is recorded, so saveAppFavs can compare it
                // with getHash() later and rewrite only favorites whose content has changed.
                report.hash = report.getHash();

                // addRemoveFavorite is reached only for reports that AppData.isFavorite does not
                // already report, so favorites already in memory are not passed to it a second
                // time.
                if(!AppData.isFavorite(report))
                	AppData.addRemoveFavorite(parentCtx, report);

            } while (cursor.moveToNext());
        }

        // Make sure to close the cursor
        cursor.close();

        if(shouldClose)
            database.close();
    }

    /** Saves favorite reports                                          */
    public void saveAppFavs(SQLiteDatabase dbObj)
	{
    	// Same ownership rule as loadAppFavs: a passed-in db is used and left open, while null
    	// opens and closes one here. Favorites absent from AppData.favoritesList are not deleted
    	// here; removeFavReportContent removes their rows.
    	database = dbObj;

        boolean shouldClose = false;
    	
    	if(database==null) {
    		database = getWritableDatabase();
            shouldClose = true;
        }
    	
    	SQLiteStatement insert = database.compileStatement(String.format("INSERT INTO %s(%s, %s, %s, %s, %s, %s, %s, %s) VALUES(?,?,?,?,?,?,?,?)","FAVORITES_REPORT",
    			                                                         "CAT_ID",
                                                                         "REMOTE_ID",
    			                                                         "TITLE",
                                                                         "DETAILS",
                                                                         "ABSOLUTE_URL",
                                                                         "SMALL_BITMAP_URL",
                                                                         "TOP_BITMAP_URL",
                                                                         "LOCATION"));


        // REMOTE_ID is not in the SET list, so CAT_ID takes position 1, TITLE 2 and the row ID 8.
        SQLiteStatement update = database.compileStatement(String.format("UPDATE %s SET %s=?, %s=?, %s=?, %s=?,%s=?, %s=?, %s=? WHERE ID=?","FAVORITES_REPORT",
                                                                         "CAT_ID",
                                                                         "TITLE",
                                                                         "DETAILS",
                                                                         "ABSOLUTE_URL",
                                                                         "SMALL_BITMAP_URL",
                                                                         "TOP_BITMAP_URL",
                                                                         "LOCATION"));


    	for(int i=0; i<AppData.favoritesList.size(); i++)
    	{
    		Report favorite = AppData.favoritesList.get(i);
    		
    		// A _favId of 0 covers both favorites never saved and those purgeDB reset, so after an
    		// upgrade every favorite is inserted again.
    		if(favorite._favId== 0)
    		{
    			insert.bindLong(1,favorite.catID);
    			insert.bindLong(2,favorite.remoteID);
    			insert.bindString(3, favorite.title);
    			insert.bindString(4, Utils.dbSafe(favorite.details));
    			insert.bindString(5, Utils.dbSafe(favorite.absoluteURL));
    			insert.bindString(6, Utils.dbSafe(favorite.smallBitmapURL));
    			insert.bindString(7, Utils.dbSafe(favorite.topBitmapURL));
    			insert.bindString(8, Utils.dbSafe(favorite.location));
    			
    			favorite._favId = (int)insert.executeInsert();
    			
    			// The comparison below calls hash.equals, so hash must be set on every favorite
    			// with a non-zero _favId; loadAppFavs and this insert branch both set it.
    			favorite.hash = favorite.getHash();
    		}
    		else if(!favorite.hash.equals(favorite.getHash()))
    		{
    			//Update only when the content has changed
    			update.bindLong(1,favorite.catID);
                update.bindString(2,favorite.title);    				
    			update.bindString(3,Utils.dbSafe(favorite.details));
    			update.bindString(4, Utils.dbSafe(favorite.absoluteURL));
    			update.bindString(5, Utils.dbSafe(favorite.smallBitmapURL));
    			update.bindString(6, Utils.dbSafe(favorite.topBitmapURL));
    			update.bindString(7, Utils.dbSafe(favorite.location));
    			update.bindLong(8,favorite._favId); 
    			
    			update.execute();
    		}

    		// Both are cleared on each pass, even when neither statement ran, so no binding
    		// carries over to the next favorite.
    		insert.clearBindings();
    		update.clearBindings();
    	}

        if(shouldClose)
    	    database.close();
	}

    /** Removes stored favorite report                                  */
    public void removeFavReportContent(Context parentCtx, Report report) {
        // Deletes every FAVORITES_REPORT row with this remote id, then evicts the two thumbnails.
        // A null report does nothing, and exceptions are printed and swallowed.
        try {
            if (report != null) {
                database = getWritableDatabase();

                SQLiteStatement stmt = database.compileStatement(String.format(Locale.US, "DELETE FROM %s WHERE %s=%d",
                        "FAVORITES_REPORT",
                        "REMOTE_ID", report.remoteID));
                stmt.execute();
                stmt.clearBindings();

                database.close();

                // Here the cache key is the name Utils.getThumbNameFromURL derives from the URL,
                // not the URL itself as in the other remove methods. An empty name skips eviction.
                String thumbName = Utils.getThumbNameFromURL(report.smallBitmapURL);

                if (!Utils.isStringEmpty(thumbName))
                    AppData.requestQueue.getCache().remove(thumbName);

                thumbName = Utils.getThumbNameFromURL(report.topBitmapURL);

                if (!Utils.isStringEmpty(thumbName))
                    AppData.requestQueue.getCache().remove(thumbName);
            }
        }
        catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /** Removes stored report from the given table                      */
    public void removeReportContent(Report report, String tbl) {
        // tbl is formatted straight into the SQL and must name a table with a REMOTE_ID column;
        // every row in it with this remote id is deleted. The cache entries, keyed by the bitmap
        // URLs, are removed first.
        if(report != null)
        {
            AppData.requestQueue.getCache().remove(report.smallBitmapURL);
            AppData.requestQueue.getCache().remove(report.topBitmapURL);

            database = getWritableDatabase();

            SQLiteStatement stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE %s=%d",
                    tbl,
                    "REMOTE_ID",report.remoteID));
            stmt.execute();
            stmt.clearBindings();

            database.close();
        }
    }

    /** Loads video list                                                */
    public void loadAppVideos(Context context, boolean isBulletin) {
        // Only SQLiteException is caught, so an exception from Utils.getDateObj or
        // AppData.addToBulletinsVideoList reaches the caller. isBulletin is passed unchanged to
        // AppData for each video.
        try {
            database = DBHelper.this.getReadableDatabase();

            Cursor cursor = database.query("VIDEO",
                    new String[]{"ID",
                            "REMOTE_ID",
                            "TITLE",
                            "DATE",
                            "DURATION",
                            "URL_CDN",
                            "BITMAP_URL"},
                    null, null, null, null,"REMOTE_ID DESC");

            if (cursor.moveToFirst()) {
                do {
                    Video video = new Video();

                    // Fill the recent object with the data from the
                    // row.
                    // Taking care of the data type
                    video._id = cursor.getInt(cursor.getColumnIndex("ID"));
                    video.remoteID = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
                    // DATE is written by saveAppVideos from vid.getDate() and parsed back here
                    // with Utils.getDateObj, so the two must agree on one string format.
                    video.date =Utils.getDateObj(cursor.getString(cursor.getColumnIndex("DATE")));
                    video.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    video.duration = cursor.getString(cursor.getColumnIndex("DURATION"));
                    video.urlStream = cursor.getString(cursor.getColumnIndex("URL_CDN"));
                    video.thumbURL = cursor.getString(cursor.getColumnIndex("BITMAP_URL"));

                    AppData.addToBulletinsVideoList(video, context, isBulletin);

                } while (cursor.moveToNext());
            }

            // Make sure to close the cursor
            cursor.close();
            database.close();

        } catch (SQLiteException e) {
        	e.printStackTrace();
        }
    }

    /** Saves video list                                                */
    public void saveAppVideos(Context context)
    {
    	// Works on nested lists. The videos of the first Settings.N_STORE_BULLETINS bulletins are
    	// inserted or updated, and the stored videos of every later bulletin are deleted.
    	database = getWritableDatabase();

    	SQLiteStatement insert = database.compileStatement(String.format(Locale.US,"INSERT INTO %s(%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?)",
                "VIDEO",
                "REMOTE_ID",
                "TITLE",
                "DATE",
                "DURATION",
                "URL_CDN",
                "BITMAP_URL"));


    	SQLiteStatement update = database.compileStatement(String.format(Locale.US,"UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=? WHERE ID=?",
                "VIDEO",
                "TITLE",
                "DATE",
                "DURATION",
                "URL_CDN",
                "BITMAP_URL"));

    	//Only the videos of the first 7 bulletins are kept
    	Bulletin bulletin;
    	Video vid;
    	int i = 0,j;
    	// i is declared outside the loop so that its final value, the smaller of the bulletin
    	// count and the cap, starts the deletion loop. With a cap of 7 and 10 bulletins, bulletins
    	// 0 to 6 are written and the videos of 7 to 9 lose their rows.
    	for(i=0; i<AppData.bulletinList.size() && i<Settings.N_STORE_BULLETINS; i++)
    	{
    		bulletin = AppData.bulletinList.get(i);
    		
    		for(j=0; j<bulletin.videoList.size(); j++)
    		{
    			vid = bulletin.videoList.get(j);
    			
    			if(vid._id == 0)                                            //new one
    			{
    				insert.bindLong(1,vid.remoteID);
    				insert.bindString(2,Utils.dbSafe(vid.title));
    				insert.bindString(3,Utils.dbSafe(vid.getDate()));
    				insert.bindString(4,Utils.dbSafe(vid.duration));
    				insert.bindString(5, Utils.dbSafe(vid.urlStream));
    				insert.bindString(6, Utils.dbSafe(vid.thumbURL));
    				
    				vid._id = (int)insert.executeInsert();
                }
    			else                                                        //existing one
    			{
    				update.bindString(1,Utils.dbSafe(vid.title));
    				update.bindString(2,Utils.dbSafe(vid.getDate()));
    				update.bindString(3,Utils.dbSafe(vid.duration));
    				update.bindString(4,Utils.dbSafe(vid.urlStream));
    				update.bindString(5, Utils.dbSafe(vid.thumbURL));
    				update.bindLong(6, vid._id);
    				
    				update.execute();
    			}

    			// Only insert is cleared here. Every update slot is rebound on each use, so no
    			// update value from a previous video survives.
    			insert.clearBindings();
    		}
    	}
    	
    	//Delete old list entries if any
    	SQLiteStatement delete = database.compileStatement(String.format(Locale.US, "DELETE FROM %s WHERE ID=?","VIDEO"));
    	
    	while(i<AppData.bulletinList.size())
    	{
    		bulletin = AppData.bulletinList.get(i);
    		
    		for(j=0; j<bulletin.videoList.size(); j++)
    		{
    			vid = bulletin.videoList.get(j);
    			
    			// Videos that were never stored have _id 0 and need no delete.
    			if(vid._id != 0)
    			{
    				delete.bindLong(1, vid._id);
					delete.execute();
					delete.clearBindings();
    			}
    		}

    		i++;
    	}
    	
    	database.close();
    }

    /** Removes stored video content                                    */
    public void removeVideoContent(Context parentCtx, Video video) {
        // Evicts the thumbnail and deletes all VIDEO rows with this remote id; a null video does
        // nothing.
        if(video != null)
        {
            AppData.requestQueue.getCache().remove(video.thumbURL);

            database = getWritableDatabase();

            SQLiteStatement stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE %s=%d",
                    "VIDEO",
                    "REMOTE_ID",video.remoteID));
            stmt.execute();
            stmt.clearBindings();

            database.close();
        }
    }

    /** Loads TV show clip list by show ID                              */
    public void loadShowClips(Context context, Show show) {
        // Only this show's clips are read, by SHOW_ID equal to its remote id, highest REMOTE_ID
        // first. As in loadAppVideos, only SQLiteException is caught.
        try {
            database = DBHelper.this.getReadableDatabase();

            Cursor cursor = database.query("EPISODE_CLIPS",
                    new String[]{"ID",
                            "REMOTE_ID",
                            "YUID",
                            "EPISODE_DATE",
                            "SHOW_ID",
                            "TITLE",
                            "DURATION",
                            "RTSP_URL",
                            "BITMAP_URL"},
                    "SHOW_ID=" + show.remoteID,
                    null, null, null, "REMOTE_ID DESC");

            if (cursor.moveToFirst()) {
                do {
                    // Create a new object for each row
                    Video video = new Video();

                    // Fill the program object with the data from the
                    // row.
                    // Taking care of the data type
                    video._id = cursor.getInt(cursor.getColumnIndex("ID"));
                    video.remoteID = cursor.getInt(cursor.getColumnIndex("REMOTE_ID"));
                    // EPISODE_DATE is parsed with Utils.getDateObj from the string saveShowClips
                    // wrote using vid.getDate().
                    video.date = Utils.getDateObj(cursor.getString(cursor.getColumnIndex("EPISODE_DATE")));
                    video.showID = cursor.getInt(cursor.getColumnIndex("SHOW_ID"));
                    video.title = cursor.getString(cursor.getColumnIndex("TITLE"));
                    video.duration = cursor.getString(cursor.getColumnIndex("DURATION"));
                    video.urlStream = cursor.getString(cursor.getColumnIndex("RTSP_URL"));
                    video.thumbURL = cursor.getString(cursor.getColumnIndex("BITMAP_URL"));

                    AppData.addToShowVideos(video, show);

                } while (cursor.moveToNext());
            }

            // Make sure to close the cursor
            cursor.close();
            database.close();

        } catch (SQLiteException e) {
            e.printStackTrace();
        }

    }

    /** Saves TV show clip list                                         */
    public void saveShowClips(Context context, ArrayList<Video> videoList)
    {
        // Caps the given list at Settings.N_STORE_EPISODES: the leading clips are inserted or
        // updated, and the stored rows of clips past the cap are deleted. YUID is always written
        // as an empty string.
        database = getWritableDatabase();

        SQLiteStatement insert = database.compileStatement(String.format(Locale.US,"INSERT INTO %s(%s,%s,%s,%s,%s,%s,%s,%s) VALUES(?,?,?,?,?,?,?,?)",
                "EPISODE_CLIPS",
                "REMOTE_ID",
                "YUID",
                "EPISODE_DATE",
                "SHOW_ID",
                "TITLE",
                "DURATION",
                "RTSP_URL",
                "BITMAP_URL"));


        // REMOTE_ID stays as inserted, so YUID takes position 1 and the row ID position 8.
        SQLiteStatement update = database.compileStatement(String.format(Locale.US,"UPDATE %s SET %s=?, %s=?, %s=?, %s=?, %s=?, %s=?, %s=? WHERE ID=?",
                "EPISODE_CLIPS",
                "YUID",
                "EPISODE_DATE",
                "SHOW_ID",
                "TITLE",
                "DURATION",
                "RTSP_URL",
                "BITMAP_URL"));

        //Only the first 20 clips are kept
        Video vid;
        int i;
        // With a cap of 20 and 23 clips, indices 0 to 19 are written and 20 to 22 are deleted if
        // stored; i carries the value 20 into the loop below.
        for(i=0; i<videoList.size() && i<Settings.N_STORE_EPISODES; i++)
        {
            vid = videoList.get(i);

            if(vid._id == 0)                //new one
            {
                insert.bindLong(1,vid.remoteID);
                insert.bindString(2,"");
                insert.bindString(3,Utils.dbSafe(vid.getDate()));
                insert.bindLong(4, vid.showID);
                insert.bindString(5,Utils.dbSafe(vid.title));
                insert.bindString(6,Utils.dbSafe(vid.duration));
                insert.bindString(7,Utils.dbSafe(vid.urlStream));
                insert.bindString(8, Utils.dbSafe(vid.thumbURL));

                vid._id = (int)insert.executeInsert();

            }
            else                            //existing one
            {
                update.bindString(1, "");
                update.bindString(2, Utils.dbSafe(vid.getDate()));
                update.bindLong(3, vid.showID);
                update.bindString(4,Utils.dbSafe(vid.title));
                update.bindString(5,Utils.dbSafe(vid.duration));
                update.bindString(6,Utils.dbSafe(vid.urlStream));
                update.bindString(7, Utils.dbSafe(vid.thumbURL));
                update.bindLong(8, vid._id);

                update.execute();
            }

            insert.clearBindings();
            update.clearBindings();
        }

        //Delete old list entries if any
        SQLiteStatement delete = database.compileStatement(String.format(Locale.US, "DELETE FROM %s WHERE ID=?",
                "EPISODE_CLIPS"));

        while(i<videoList.size())
        {
            vid = videoList.get(i);

            if(vid._id != 0)
            {
                delete.bindLong(1, vid._id);
                delete.execute();
                delete.clearBindings();
            }

            i++;
        }

        database.close();
    }

    /** Removes TV Show clip stored from Database                       */
    public void removeShowClipContent(Context parentCtx, Video video) {
        // Evicts the thumbnail, then deletes every EPISODE_CLIPS row with this remote id; a null
        // video does nothing.
        if(video != null)
        {
            AppData.requestQueue.getCache().remove(video.thumbURL);

            database = getWritableDatabase();

            SQLiteStatement stmt = database.compileStatement(String.format(Locale.US,"DELETE FROM %s WHERE %s=%d",
                    "EPISODE_CLIPS",
                    "REMOTE_ID",video.remoteID));
            stmt.execute();
            stmt.clearBindings();

            database.close();
        }
    }

    /** Removes stored object from table                                */
	public void removeObject(int remoteID, String tableName)
	{
		// tableName is formatted into the SQL and must name a table with a REMOTE_ID column.
		// CATEGORY, as created below, has none, so the delete would throw for it.
		database = getWritableDatabase();

        // Foreign-key enforcement is switched on for this one delete only and off again before
        // closing. Other statements on the connection shared through the helper therefore run with
        // it off.
        database.execSQL("PRAGMA foreign_keys=ON;");

    	SQLiteStatement delete = database.compileStatement(String.format(Locale.US, "DELETE FROM %s WHERE REMOTE_ID=%d", tableName, remoteID));

        delete.execute();
        delete.clearBindings();

        database.execSQL("PRAGMA foreign_keys=OFF;");

        database.close();
	}

    /** Drop all the tables inside the database                         */
    public void purgeDB(SQLiteDatabase dbObj, boolean includeFavorite)
    {
    	// With a passed-in db, as from onUpgrade, that connection is used and left open; with
    	// null, one is opened here and closed at the end.
    	boolean shouldClose = false;

    	if(dbObj==null) {
    		dbObj = getWritableDatabase();
            shouldClose = true;
        }

        //Drop all the tables
        String tableArr[] =
        	{
        		"CATEGORY",
        		"SHOW",
        		"REPORT",
        		"VIDEO",
        		"EPISODE_CLIPS",
        		"POPULAR_REPORTS"
        	};

        // Each DROP is tried on its own, so a missing table raises an SQLException that is
        // ignored, and the remaining tables are still dropped.
        for(int i=0; i<tableArr.length; i++)
        {
            try
            {
                dbObj.execSQL("DROP TABLE " + tableArr[i]);
            }
            catch(SQLException ex){}
        }
        
        //Keep the favorites in memory
        if(includeFavorite)
        {
        	//For first save all the favorites to the memory
            try {
                // Favorites are read before FAVORITES_REPORT is dropped below, since loadAppFavs
                // queries that table; it reads none of the tables already dropped.
                loadAppFavs(parentContext, dbObj);
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            for(int i=0; i<AppData.favoritesList.size(); i++)
			{
                Report favorite = AppData.favoritesList.get(i);
                // Zeroing _favId marks each favorite as unsaved, so the next saveAppFavs inserts
                // it into the new table instead of updating an id that no longer exists.
                favorite._favId = 0;
			}
        }

        try {
            // FAVORITES_REPORT is dropped in either case; with includeFavorite false its contents
            // are not read first.
            dbObj.execSQL("DROP TABLE FAVORITES_REPORT");
        } catch (SQLException ex) {}

        if(shouldClose)
            dbObj.close();
    }

    /** Create all the tables for the application                       */
    public void createAppTables(SQLiteDatabase dbObj)
    {
    	// Plain CREATE TABLE fails if the table already exists, so this must run on a fresh
    	// database or after purgeDB. Every table gets an AUTOINCREMENT ID, so row ids start at 1
    	// and are never reused. That is why the save methods can treat an id of 0 as not yet
    	// stored.
    	boolean shouldClose = false;
    	
    	if(dbObj==null){
    		dbObj = getWritableDatabase();
    		shouldClose = true;
    	}
    	
    	//Create CATEGORY table in the database
    	dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s INTEGER,%s INTEGER,%s TEXT)",
    			"CATEGORY",
    			"CAT_ID",
    			"IS_DEFAULT",
    			"SORT_NUMBER",
    			"NAME"));
    	
    	//Create SHOW table in the database
        dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
				"SHOW",
                "SORT_ID",
				"REMOTE_ID",
				"NAME",
				"ABOUT",
				"URL_LOGO",
                "URL_WALLPAPER"));
    	
    	//Create REPORT table in the database
    	dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
    			"REPORT",
    			"CAT_ID",
    			"REMOTE_ID",
    			"COMMENT_COUNT",
    			"TITLE",
    			"DETAILS",
    			"ABSOLUTE_URL",
    			"SMALL_BITMAP_URL",
    			"TOP_BITMAP_URL",
    			"LOCATION"
    			));

    	//Create POPULAR_REPORTS table in the database
    	dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s INTEGER,%s TEXT, %s INTEGER)",
    			"POPULAR_REPORTS",
    			"REMOTE_ID",
    			"SORT_ID",
    			"COMMENT_COUNT",
    			"TITLE",
    			"DETAILS",
    			"ABSOLUTE_URL",
    			"SMALL_BITMAP_URL",
    			"TOP_BITMAP_URL",
    			"REPORT_POPULAR_MODE",
    			"LOCATION",
    			"CAT_ID"
    			));
    	
    	//Create FAVORITES table in the database
    	dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT, %s INTEGER,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
    			"FAVORITES_REPORT",
    			"CAT_ID",
                "REMOTE_ID",
    			"TITLE",
    			"DETAILS",
    			"ABSOLUTE_URL",
    			"SMALL_BITMAP_URL",
    			"TOP_BITMAP_URL",
    			"LOCATION"
    			));

    	//Create VIDEO table in the database
    	dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s TEXT,%s TEXT,%s INTEGER,%s TEXT,%s TEXT)",
    			"VIDEO",
    			"REMOTE_ID",
    			"DATE",
    			"TITLE",
    			"DURATION",
    			"URL_CDN",
    			"BITMAP_URL"
    			));
    	
    	//Create EPISODE_CLIPS table in the database
    	dbObj.execSQL(String.format("CREATE TABLE %s(ID INTEGER PRIMARY KEY AUTOINCREMENT,%s INTEGER,%s TEXT,%s TEXT,%s INTEGER,%s TEXT,%s TEXT,%s TEXT,%s TEXT)",
    			"EPISODE_CLIPS",
    			"REMOTE_ID",
    			"YUID",
    			"EPISODE_DATE",
    			"SHOW_ID",
        		"TITLE",
        		"DURATION",
    			"RTSP_URL",
    			"BITMAP_URL"
    	));

    	// Closed only when opened here; the db passed in from onCreate belongs to the framework.
    	if(shouldClose)
    		dbObj.close();
    }

}
