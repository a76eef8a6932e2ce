/*
 * Lists the ad sources, from Adad to NoAdv, as plain constants.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum AdType
    {
        Adad,
        Tapsell,
        Url,
        NoAdv
    }
