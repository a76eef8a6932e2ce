/*
 * Sixteen plain constants, from Home through Medal, with no attached values.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum MyFragmentsType
    {
        Home,New,Profile,Archive,Top,NewHashTag,TopHashTag,Page,Clip,Report,Sponsored,Specials,Liked,Manage,Supported,Medal
    }
