/*
 * Public-field pair of strings, IMType and IM, with no logic.
 */
package ir.melvono.baham.classes;

public class MyIM {
    public String IMType, IM;
}
