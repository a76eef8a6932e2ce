// Stand-in for the emojicon library's EmojiconTextView (github.ankushsachdeva.emojicon), which no
// package registry serves. The app's subclass only needs a TextView; emoji are drawn by the
// framework's own emoji font.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiconTextView extends TextView {

    public EmojiconTextView(Context context) {
        super(context);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
