/*
 * Plain public-field holder for a URL with an int type and id.
 */
package ir.melvono.baham.classes;

public class PopUp {
    public String URL;
    public int Type;
    public int ID;
}
