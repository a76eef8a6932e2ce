/*
 * Three plain constants, Audio, Voice and Video; the trailing comma is legal Java.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum FileType
{
    Audio,
    Voice,
    Video,
}
