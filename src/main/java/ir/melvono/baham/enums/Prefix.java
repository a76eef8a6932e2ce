/*
 * Two plain constants, B_ and tn_; name() returns them exactly as written.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum Prefix
    {
        B_,tn_
    }
