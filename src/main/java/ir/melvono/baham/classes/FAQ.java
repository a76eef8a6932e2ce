/*
 * Public-field record of one entry: a Title, a text A and a numeric QID.
 */
package ir.melvono.baham.classes;

public class FAQ {
    public String Title, A;
    public int QID;
}
