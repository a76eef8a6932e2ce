/*
 * Maps each play mode to an int from 1 to 3, with ShowDialog as 1.
 */
package ir.melvono.baham.enums;

@SuppressWarnings("ALL")
public enum VideoPlayMode
    {
        ShowDialog(1),
        AutoDownloadAndPlay(2),
        AutoPlay(3);

        private final int value;
        VideoPlayMode(int value) {this.value=value;}
        public int getValue() { return value; }
    }
