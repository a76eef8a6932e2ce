// Stand-in for the emojicon library's Emojicon (github.ankushsachdeva.emojicon.emoji), which no
// package registry serves: one emoji as the text the popup inserts.
package github.ankushsachdeva.emojicon.emoji;

public class Emojicon {
    private final String emoji;

    public Emojicon(String emoji) {
        this.emoji = emoji;
    }

    public String getEmoji() {
        return emoji;
    }
}
