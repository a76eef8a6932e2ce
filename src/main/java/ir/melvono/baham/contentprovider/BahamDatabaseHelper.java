package ir.melvono.baham.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local database behind BahamContentProvider. BackUpActivity copies the file by its
 * name, so DB_NAME must stay jOkev3.db.
 * Selection arguments always arrive as text, so every numeric column is INTEGER: its affinity
 * turns '1700...' into a number before tests such as "JokeOrder >=?" or "mactive!=?".
 * Keys the provider's inserts depend on: plain insert into a taken _id (or Stickers.SID)
 * returns -1, which makes it fall back to an update (Stickers, ChannelMessage) or skip the row;
 * replace() dedupes comments on commentid and MyLikes on PID.
 * MyLikes has neither _id nor mylike, because "New_Joke LEFT JOIN MyLikes" selects both
 * unqualified.
 */
public class BahamDatabaseHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "jOkev3.db";
    private static final int DB_VERSION = 1;

    private static final String[] TABLES = {
            "CREATE TABLE New_Joke (_id INTEGER PRIMARY KEY, MessageText TEXT, MessageTime INTEGER,"
                    + " MessageOwnerID INTEGER, MessageOwnerName TEXT, MessageOwnerPic TEXT,"
                    + " MessageLikeCount INTEGER, MessageCommentCount INTEGER, MessagePic TEXT,"
                    + " MessageStatus INTEGER, MessageType INTEGER, MessageVideo TEXT, medialist TEXT,"
                    + " mfeature INTEGER, ViewRepport TEXT, mlocaltime INTEGER, PostType INTEGER,"
                    + " Spnsers TEXT, mylike INTEGER)",
            // _id is the post the comment belongs to; rows come back in commentid order
            "CREATE TABLE comments (commentid INTEGER PRIMARY KEY, _id INTEGER, MessageOwnerID INTEGER,"
                    + " MessageOwnerName TEXT, MessageOwnerPic TEXT, commenttext TEXT, CommentTime INTEGER,"
                    + " CMColor TEXT, CSticker TEXT)",
            "CREATE TABLE MyLikes (PID INTEGER PRIMARY KEY, TL INTEGER)",
            // Named by the provider only; no file reads or writes a column of these two
            "CREATE TABLE offlinelikes (_id INTEGER PRIMARY KEY)",
            "CREATE TABLE Friends (_id INTEGER PRIMARY KEY)",
            "CREATE TABLE Private_Messages (_id INTEGER PRIMARY KEY, MessageOwnerID INTEGER,"
                    + " MessageOwnerName TEXT, MessageOwnerPic TEXT, MessageText TEXT, MessageTime INTEGER,"
                    + " MessagePic TEXT, MRealURl TEXT, FSize TEXT, FTitle TEXT, FLenght INTEGER,"
                    + " MessageType INTEGER, MessageDeliver INTEGER, Status INTEGER, JokeSticker TEXT,"
                    + " JokeOrder INTEGER, mType INTEGER, Content TEXT, ScreenShot TEXT, Extra_Data TEXT,"
                    + " StanzaID TEXT)",
            "CREATE TABLE User (_id INTEGER PRIMARY KEY, SID INTEGER)",
            "CREATE TABLE Groups (_id INTEGER PRIMARY KEY, GroupName TEXT, PicURL TEXT, OwnerID INTEGER,"
                    + " Public INTEGER)",
            "CREATE TABLE GroupMessage (_id INTEGER PRIMARY KEY, GroupID INTEGER, Time INTEGER,"
                    + " OwnerID INTEGER, OwnerName TEXT, OwnerPic TEXT, Text TEXT, Pic TEXT, Video TEXT,"
                    + " GSticker TEXT, isreaded INTEGER, isDelivered INTEGER, GmOrder INTEGER, FSize TEXT,"
                    + " FTitle TEXT, FLenght INTEGER, Extra_Data TEXT, ScreenShot TEXT, MRealURl TEXT)",
            "CREATE TABLE Chanels (_id INTEGER PRIMARY KEY, Name TEXT, PicURL TEXT, OwnerID INTEGER)",
            // Rows stored without mactive must pass the loader's "mactive!=-1"
            "CREATE TABLE ChannelMessage (_id INTEGER PRIMARY KEY, ChanelID INTEGER, Time INTEGER,"
                    + " OwnerID INTEGER, OwnerName TEXT, OwnerPic TEXT, Text TEXT, Pic TEXT, Video TEXT,"
                    + " GSticker TEXT, isreaded INTEGER, isDelivered INTEGER, GmOrder INTEGER, FSize TEXT,"
                    + " FTitle TEXT, FLenght INTEGER, Extra_Data TEXT, ScreenShot TEXT, MRealURl TEXT,"
                    + " mview INTEGER, mactive INTEGER DEFAULT 1)",
            // Packs stored without SActive must pass "SActive!=0"
            "CREATE TABLE Stickers (SID INTEGER PRIMARY KEY, SSpecial TEXT, SCount INTEGER,"
                    + " SActive INTEGER DEFAULT 1, SSort INTEGER)",
            "CREATE TABLE mEvents (_id INTEGER PRIMARY KEY, PID INTEGER, PText TEXT, UID INTEGER,"
                    + " UName TEXT, EType INTEGER, EStatus INTEGER, ProfilePic TEXT)",
            "CREATE TABLE mTickets (_id INTEGER PRIMARY KEY, mStatus INTEGER, msubject TEXT, Type INTEGER,"
                    + " Time INTEGER)",
            "CREATE TABLE mTicket_Messages (_id INTEGER PRIMARY KEY, UserID INTEGER, Username TEXT,"
                    + " mText TEXT, Mimages TEXT, ProfilePic TEXT, MTime INTEGER, TicketID INTEGER)",
            "CREATE TABLE SupportTicketMessage (_id INTEGER PRIMARY KEY, text TEXT)"
    };

    public BahamDatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL(table);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists, so there is nothing to migrate.
    }
}
