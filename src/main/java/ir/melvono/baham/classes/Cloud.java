/*
 * Mutable record with public fields only: long ids, times and size, many strings and an int Type.
 */
package ir.melvono.baham.classes;

public class Cloud {
    public long MTime, MID, FSize, myid;
    public String UID, UName, UPic, GID, GName, GPic, GOwnerID, MPic, Sticker, Message, FN, FTitle, FLenght, extra_data, Content;
    public int Type;
}
