// Stand-in for the emojicon library's EmojiconGridView (github.ankushsachdeva.emojicon), which no
// package registry serves. The app uses only its click listener; the grid itself is built by the
// EmojiconsPopup stand-in.
package github.ankushsachdeva.emojicon;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }
}
