// Stand-in for the emojicon library's EmojiconEditText (github.ankushsachdeva.emojicon), which no
// package registry serves. The app's subclass only needs an EditText; emoji are drawn by the
// framework's own emoji font.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
