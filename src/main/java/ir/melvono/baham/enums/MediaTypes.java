/*
 * Four plain constants for media kinds: Video, Sound, Image and Text.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum MediaTypes
    {
        Video,Sound,Image,Text;
    }
