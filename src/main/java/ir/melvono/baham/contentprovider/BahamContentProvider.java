/*
 * Exposes the app's SQLite tables through one content-provider authority: a static UriMatcher maps
 * each path segment to an integer code, and query, insert, update and delete switch on that code
 * to pick a table, a joined or grouped view, or a hand-built statement. Every operation gets the
 * writable database from the helper created in onCreate. Delete and update notify observers of the
 * requested URI after each matched call, and private-message changes also notify the grouped list
 * URI; insert sends no notification. Some inserts use replace or fall back to an update when the
 * insert fails. Unregistered paths, or paths a method has no case for, raise
 * IllegalArgumentException.
 */
package ir.melvono.baham.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class BahamContentProvider extends ContentProvider {
    /**
     * Every URI here uses the same authority as the matcher entries below; only the last path
     * segment decides which code, and so which table or view, a call reaches.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Baham");
    public final static Uri CONTENT_URI_Messages = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Messages");
    public final static Uri CONTENT_URI_Comments = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Comments");
    public final static Uri CONTENT_URI_Comments2 = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Comments2");
    public final static Uri CONTENT_URI_Like = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Like");
    public final static Uri CONTENT_URI_PrivateMessage = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/PrivateMessage");
    public final static Uri CONTENT_URI_PrivateMessageList = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/PrivateMessageList");
    public final static Uri CONTENT_URI_Friend = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Friend");
    public final static Uri CONTENT_URI_Group = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Group");
    public final static Uri CONTENT_URI_GroupMSG = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/GroupMSG");
    public final static Uri CONTENT_URI_Group_GroupMSG = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Group_GroupMSG");
    public final static Uri CONTENT_URI_Stickers = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Stickers");
    public final static Uri CONTENT_URI_Events = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/mEvents");
    public final static Uri CONTENT_URI_Events2 = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/mEvents2");
    public final static Uri CONTENT_URI_Events3 = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/mEvents3");
    public final static Uri CONTENT_URI_Events4 = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/mEvents4");

    public final static Uri CONTENT_URI_Ticket = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Ticket");
    public final static Uri CONTENT_URI_TMessage = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/TMessage");
    public final static Uri CONTENT_URI_Chanel = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/Chanel");
    public final static Uri CONTENT_URI_ChanelMessage = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/ChanelMessage");
    public final static Uri CONTENT_URI_ChanelMessage2 = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/ChanelMessage2");
    public final static Uri CONTENT_URI_MyLikes = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/MyLikes");
    public final static Uri CONTENT_URI_TicketAnswer = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/TicketAnswer");
    public final static Uri CONTENT_URI_User = Uri.parse("content://ir.melvono.ba_ham2.contentprovider.BahamContentProvider/User");

    /**
     * Set in onCreate and used by every operation, each of which asks it for the writable database
     * when it runs.
     */
    private BahamDatabaseHelper databaseHelper;
    /**
     * Built with NO_MATCH, so a URI with an unregistered path or another authority matches -1 and
     * reaches the default branch of each switch, which throws IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // These integers are the only link between paths and the switch cases below. A path can be
        // renamed without touching the switches, but changing a code means changing every case
        // that uses it. The # wildcard matches one numeric segment, as in Messages/42.
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Messages", 10);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Messages/#", 20);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Comments", 11);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Comments/#", 21);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Comments2", 12);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Like", 13);


        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "PrivateMessage", 15);
        // PrivateMessageList (code 17) appears only in query; there is no delete, insert or update
        // case for it, and its observers hear of changes through the extra notifications sent when
        // Private_Messages rows are deleted or updated.
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "PrivateMessageList", 17);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Friend", 16);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Group", 19);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "GroupMSG", 20);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Group_GroupMSG", 21);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Stickers", 22);
        // The four mEvents paths are views of one table: only code 23 has delete, insert and
        // update cases, while codes 24 to 26 exist only in query.
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "mEvents", 23);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "mEvents2", 24);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "mEvents3", 25);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "mEvents4", 26);


        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Ticket", 27);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "TMessage", 28);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "MyLikes", 32);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "Chanel", 29);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "ChanelMessage", 30);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "ChanelMessage2", 31);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "TicketAnswer", 33);
        uriMatcher.addURI("ir.melvono.ba_ham2.contentprovider.BahamContentProvider", "User", 34);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            // Ignores selection and selectionArgs and trims the table instead: with 3000 unliked
            // rows numbered 1 to 3000, the subquery keeps ids 3000 down to 501, so rows 1 to 500
            // are deleted. A row with a non-null mylike is never deleted by this rule.
            case 10:
                // Keep the newest 2500 jokes, plus any the user liked
                rowsDeleted = sqlDB.delete("New_Joke", "mylike is null AND _id NOT IN ( SELECT _id FROM New_Joke ORDER BY _id DESC LIMIT 0,2500)", null);
                break;
            // Unlike code 10, this applies the caller's own selection to New_Joke rather than the
            // fixed 2500-row rule.
            case 12:
                rowsDeleted = sqlDB.delete("New_Joke", selection, selectionArgs);
                break;
            case 11:
                rowsDeleted = sqlDB.delete("comments", selection, selectionArgs);
                break;
            case 13:
                rowsDeleted = sqlDB.delete("offlinelikes", selection, selectionArgs);
                break;
            case 15:
                // Two notifications follow for this case: the PrivateMessageList URI here, because
                // its grouped view reads this table, and the requested URI after the switch.
                rowsDeleted = sqlDB.delete("Private_Messages", selection, selectionArgs);
                // Update private_messages list.
                getContext().getContentResolver().notifyChange(CONTENT_URI_PrivateMessageList, null);
                break;
            case 16:
                rowsDeleted = sqlDB.delete("Friends", selection, selectionArgs);
                break;
            case 19:
                rowsDeleted = sqlDB.delete("Groups", selection, selectionArgs);
                break;
            case 20:
                rowsDeleted = sqlDB.delete("GroupMessage", selection, selectionArgs);
                break;
            // Keeps only the group messages whose GroupID is in the comma-separated list in
            // selectionArgs[0] and deletes every other row; selection is ignored. For "4, 9" only
            // the rows of groups 4 and 9 remain. A null or empty selectionArgs throws before
            // anything is deleted.
            case 21:
                rowsDeleted = deleteNotIn(sqlDB, "GroupMessage", "GroupID", selectionArgs[0]);
                break;
            case 22:
                rowsDeleted = sqlDB.delete("Stickers", selection, selectionArgs);
                break;
            case 23:
                rowsDeleted = sqlDB.delete("mEvents", selection, selectionArgs);
                break;

            case 27:
                rowsDeleted = sqlDB.delete("mTickets", selection, selectionArgs);
                break;
            case 28:
                rowsDeleted = sqlDB.delete("mTicket_Messages", selection, selectionArgs);
                break;
            case 29:
                rowsDeleted = sqlDB.delete("Chanels", selection, selectionArgs);
                break;
            case 30:
                rowsDeleted = sqlDB.delete("ChannelMessage", selection, selectionArgs);
                break;
            case 31:
                // Same keep-list delete for channel messages, keyed on ChanelID, with the same
                // reliance on selectionArgs[0].
                rowsDeleted = deleteNotIn(sqlDB, "ChannelMessage", "ChanelID", selectionArgs[0]);
                break;
            case 32:
                rowsDeleted = sqlDB.delete("MyLikes", selection, selectionArgs);
                break;
            case 33:
                rowsDeleted = sqlDB.delete("SupportTicketMessage", selection, selectionArgs);
                break;
            case 34:
                rowsDeleted = sqlDB.delete("User", selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Runs for every matched case, even when no rows were deleted, so cursors registered on
        // this URI are told to requery after each call.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    /**
     * Returns a relative Uri of the form Baham/<id>, where id is the new rowid, -1 when an insert
     * or replace fails and nothing reassigns it, or, in the Stickers and User fallbacks, the
     * number of rows the update changed. No change notification is sent from this method.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        long id = 0;
        switch (uriType) {
            case 10:
                // mylike is passed as the null-column hack, so an empty values still inserts a
                // row, with mylike NULL, instead of producing an INSERT with no columns.
                id = sqlDB.insert("New_Joke", "mylike", values);
                break;
            case 11:
                // replace is INSERT OR REPLACE: a row that clashes on a unique key is deleted and
                // the new one written, so sending the same key again replaces the stored row
                // instead of failing.
                id = sqlDB.replace("comments", null, values);
                break;
            case 13:
                id = sqlDB.replace("offlinelikes", null, values);
                break;
            case 15:
                id = sqlDB.insert("Private_Messages", null, values);
                break;
            case 16:
                id = sqlDB.replace("Friends", null, values);
                break;
            case 19:
                id = sqlDB.replace("Groups", null, values);
                break;
            case 20:
                id = sqlDB.insert("GroupMessage", null, values);
                break;
            case 22:
                id = sqlDB.insert("Stickers", null, values);
                // Insert failed: the sticker already exists, so update it instead
                if (id < 1) {
                    // SID must be present, or toString on null throws. It is removed from values
                    // so the update rewrites only the other columns and uses SID just to find the
                    // row; id then holds the updated row count, not a rowid.
                    String SID = values.get("SID").toString();
                    values.remove("SID");
                    id = sqlDB.update("Stickers", values, "SID=?", new String[]{SID});
                }
                break;
            case 23:
                id = sqlDB.insert("mEvents", null, values);
                break;

            case 27:
                id = sqlDB.replace("mTickets", null, values);
                break;
            case 28:
                id = sqlDB.replace("mTicket_Messages", null, values);
                break;
            case 29:
                id = sqlDB.replace("Chanels", null, values);
                break;
            case 30:
                id = sqlDB.insert("ChannelMessage", null, values);
                // When the insert fails, the existing row is updated in place by _id with a
                // reduced set of columns, so it keeps its stored FSize, FTitle, FLenght, Pic and
                // isreaded values.
                if (id < 1) {
                    try {
                        // getAsInteger returns null when mactive is absent, and unboxing that null
                        // throws; the empty catch then leaves values as they are. A present
                        // mactive of 1 is dropped, so this update never writes 1 to mactive, while
                        // any other value is written.
                        if (values.getAsInteger("mactive") == 1) {
                            values.remove("mactive");
                        }
                    } catch (Exception ex) {
                    }
                    try {
                        values.remove("FSize");
                        values.remove("FTitle");
                        values.remove("FLenght");
                        values.remove("Pic");
                        values.remove("isreaded");
                    } catch (Exception ex) {
                    }
                    // values must contain _id here, or toString on null throws outside any catch.
                    // The update's row count is discarded, so id keeps the failed insert's value.
                    sqlDB.update("ChannelMessage", values, "_id=?", new String[]{values.get("_id").toString()});
                }
                break;
            case 32:
                id = sqlDB.replace("MyLikes", null, values);
                break;
            case 33:
                id = sqlDB.replace("SupportTicketMessage", null, values);
                break;
            case 34:
                id = sqlDB.replace("User", null, values);
                // When replace fails, the row whose SID equals the _id value from values is
                // updated instead, and id becomes the updated row count. _id must be present or
                // toString throws.
                if (id < 1) {
                    String mid = values.get("_id").toString();
                    id = sqlDB.update("User", values, "SID=?", new String[]{mid});
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return Uri.parse("Baham/" + id);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; no database work happens until the first operation asks
        // for the writable database.
        databaseHelper = new BahamDatabaseHelper(getContext());
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Most cases only set the FROM text and share the query call after the switch; code 11
        // builds and returns its own cursor.
        SQLiteQueryBuilder sqlBuilder = new SQLiteQueryBuilder();

        switch (uriMatcher.match(uri)) {
            case 10:
                // The LEFT JOIN keeps jokes that have no MyLikes row, with the MyLikes columns
                // NULL for them.
                sqlBuilder.setTables("New_Joke LEFT JOIN MyLikes ON New_Joke._id=MyLikes.PID");
                break;
            case 12:
                sqlBuilder.setTables("comments");
                break;
            case 11:
                // The joke row followed by its comments; projection holds the joke columns, selectionArgs the comment columns
                final SQLiteDatabase db = databaseHelper.getWritableDatabase();
                // projection and selectionArgs are joined into comma lists of column names, and
                // selection is the _id value bound to both placeholders. For projection
                // {"_id","Text"} proj becomes "_id,Text" once substring(1) drops the leading
                // comma. Both arrays must be non-null and non-empty, and both lists must name the
                // same number of columns for UNION ALL to accept them.
                String proj = "";
                for (int i = 0; i < projection.length; i++) {
                    proj += "," + projection[i];
                }
                proj = proj.substring(1);
                String value = "";
                for (int i = 0; i < selectionArgs.length; i++) {
                    value += "," + selectionArgs[i];
                }
                value = value.substring(1);
                // The joke part is wrapped in SELECT * FROM (...) because SQLite allows LIMIT only
                // at the end of a whole compound SELECT; the wrapper limits the joke side to one
                // row while every matching comment is still returned.
                String sql = "SELECT  * FROM (SELECT " + proj + " FROM New_Joke LEFT JOIN MyLikes ON New_Joke._id=MyLikes.PID WHERE _id=? LIMIT 0,1) UNION ALL  SELECT " + value + " FROM comments WHERE _id=?";
                Cursor cursor = db.rawQuery(sql, new String[]{selection, selection});
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                return cursor;
            case 16:
                sqlBuilder.setTables("Friends");
                break;
            case 17:
                // Yields one row per MessageOwnerID, each joined with that owner's User row; the
                // inner ORDER BY JokeOrder is applied before the grouping.
                sqlBuilder.setTables("(SELECT * FROM Private_Messages LEFT JOIN User ON MessageOwnerID=User._id order by JokeOrder)  as Private_Messages GROUP BY MessageOwnerID");
                break;
            case 15:
                sqlBuilder.setTables("Private_Messages");
                break;
            case 19:
                sqlBuilder.setTables("Groups");
                break;
            case 20:
                sqlBuilder.setTables("GroupMessage");
                break;
            case 21:
                // Lists every group with one message row per group joined on; groups with no
                // messages still appear, with NULL message columns, because of the LEFT JOIN.
                sqlBuilder.setTables("Groups LEFT JOIN (SELECT * FROM(SELECT * FROM groupmessage order by gmorder asc) GROUP by groupid) as GroupMessage ON Groups._id=GroupID");
                break;
            case 22:
                sqlBuilder.setTables("Stickers");
                break;
            case 23:
                // Here and in codes 25 and 26 the WHERE and GROUP BY are part of the table text,
                // so the builder's own WHERE would follow the GROUP BY; callers must pass a null
                // selection, or the SQL is invalid and the catch below returns null.
                sqlBuilder.setTables("mEvents WHERE EStatus=1 GROUP BY PID");
                break;
            case 24:
                sqlBuilder.setTables("mEvents");
                break;
            case 25:
                sqlBuilder.setTables("mEvents WHERE EStatus=1 GROUP BY EType");
                break;
            case 26:
                sqlBuilder.setTables("mEvents WHERE EStatus=2 GROUP BY PID");
                break;
            case 27:
                sqlBuilder.setTables("mTickets");
                break;
            case 28:
                sqlBuilder.setTables("mTicket_Messages");
                break;
            case 29:
                sqlBuilder.setTables("Chanels");
                break;
            case 30:
                sqlBuilder.setTables("ChannelMessage");
                break;
            case 31:
                // Same shape as code 21: every channel, with one ChannelMessage row per ChanelID
                // joined on and NULL message columns for channels with none.
                sqlBuilder.setTables("Chanels LEFT JOIN (SELECT * FROM(SELECT * FROM ChannelMessage order by gmorder asc) GROUP by ChanelID) as ChannelMessage ON Chanels._id=ChanelID");
                break;
            case 32:
                sqlBuilder.setTables("MyLikes");
                break;
            case 33:
                sqlBuilder.setTables("SupportTicketMessage");
                break;
            case 34:
                sqlBuilder.setTables("User");
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Stays null if building or running the query throws; the exception is only printed, so
        // callers must handle a null cursor.
        Cursor cursor = null;
        try {
            // No groupBy or having is passed; the grouped views carry their GROUP BY inside the
            // table text instead.
            cursor = sqlBuilder.query(databaseHelper.getWritableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
            // Ties the cursor to the requested URI, so the notifyChange calls in delete and update
            // make it report that its content changed.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cursor;
    }

    /**
     * Returns the number of rows changed, held in rowsDeleted. Matched paths without a case here,
     * such as Friend, MyLikes or Comments, throw IllegalArgumentException.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int uriType = uriMatcher.match(uri);
        SQLiteDatabase sqlDB = databaseHelper.getWritableDatabase();
        int rowsDeleted = 0;
        switch (uriType) {
            case 10:
                rowsDeleted = sqlDB.update("New_Joke", values, selection, selectionArgs);
                break;
            case 15:
                // As in delete, the PrivateMessageList URI is notified as well as the requested
                // one, since its grouped view reads this table.
                rowsDeleted = sqlDB.update("Private_Messages", values, selection, selectionArgs);
                // Update private_messages list.
                getContext().getContentResolver().notifyChange(CONTENT_URI_PrivateMessageList, null);
                break;
            case 19:
                rowsDeleted = sqlDB.update("Groups", values, selection, selectionArgs);
                break;
            case 20:
                rowsDeleted = sqlDB.update("GroupMessage", values, selection, selectionArgs);
                break;
            case 22:
                rowsDeleted = sqlDB.update("Stickers", values, selection, selectionArgs);
                break;
            case 23:
                rowsDeleted = sqlDB.update("mEvents", values, selection, selectionArgs);
                break;

            case 27:
                rowsDeleted = sqlDB.update("mTickets", values, selection, selectionArgs);
                break;
            case 28:
                rowsDeleted = sqlDB.update("mTicket_Messages", values, selection, selectionArgs);
                break;
            case 29:
                rowsDeleted = sqlDB.update("Chanels", values, selection, selectionArgs);
                break;
            case 30:
                rowsDeleted = sqlDB.update("ChannelMessage", values, selection, selectionArgs);
                break;
            case 33:
                rowsDeleted = sqlDB.update("SupportTicketMessage", values, selection, selectionArgs);
                break;
            case 34:
                rowsDeleted = sqlDB.update("User", values, selection, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // Sent after every matched case, even when no rows changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Deletes the rows whose column value is not among the comma-separated ids, binding each id as
     * its own argument. For "3, 8,11" the ids become {"3","8","11"} and the clause is column NOT
     * IN (?,?,?). Returns the deleted row count; table and column come from the callers and are
     * joined into the SQL as text.
     */
    private static int deleteNotIn(SQLiteDatabase db, String table, String column, String idList) {
        String[] ids = idList.split(",");
        StringBuilder placeholders = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            // Trimming removes the spaces around each id, so "3, 8" binds "8" rather than " 8";
            // one placeholder is added per id, so the counts always match.
            ids[i] = ids[i].trim();
            placeholders.append(i == 0 ? "?" : ",?");
        }
        return db.delete(table, column + " NOT IN (" + placeholders + ")", ids);
    }
}
