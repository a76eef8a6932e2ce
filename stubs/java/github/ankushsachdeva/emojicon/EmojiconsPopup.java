// Stand-in for the emojicon library's EmojiconsPopup (github.ankushsachdeva.emojicon), which no
// package registry serves. A PopupWindow in the soft keyboard's place: a row with a sticker
// button (the touch listener given to the constructor) and a backspace button, above a grid of
// the framework's emoji characters. Tapping one hands it to the emoji click listener.
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconsPopup extends PopupWindow {

    /** Code points of the emoji the grid offers. */
    private static final int[] EMOJI = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
            0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F61C, 0x1F60E, 0x1F610, 0x1F612,
            0x1F614, 0x1F622, 0x1F62D, 0x1F620, 0x1F621, 0x1F631, 0x1F633, 0x1F634,
            0x1F44D, 0x1F44E, 0x1F44C, 0x1F44F, 0x1F64F, 0x1F4AA, 0x270C, 0x1F44B,
            0x2764, 0x1F494, 0x1F339, 0x1F381, 0x1F389, 0x2B50, 0x1F525, 0x2615};

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    private final View rootView;
    private final Context context;
    private boolean keyBoardOpen;
    private boolean pendingOpen;
    private EmojiconGridView.OnEmojiconClickedListener onEmojiconClickedListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;

    /**
     * @param rootView              the activity's topmost view; its visible frame tells whether
     *                              the soft keyboard is open and how tall it is
     * @param stickerTouchListener  gets touches on the sticker button; null hides the button
     */
    public EmojiconsPopup(View rootView, Context context, View.OnTouchListener stickerTouchListener) {
        super(context);
        this.rootView = rootView;
        this.context = context;
        setContentView(createView(stickerTouchListener));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(dp(250));
    }

    private View createView(View.OnTouchListener stickerTouchListener) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFEEEEEE);

        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.END);
        if (stickerTouchListener != null) {
            ImageButton sticker = new ImageButton(context);
            sticker.setImageResource(android.R.drawable.ic_menu_gallery);
            sticker.setOnTouchListener(stickerTouchListener);
            bar.addView(sticker);
        }
        ImageButton backspace = new ImageButton(context);
        backspace.setImageResource(android.R.drawable.ic_input_delete);
        backspace.setOnClickListener(v -> {
            if (onEmojiconBackspaceClickedListener != null)
                onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
        });
        bar.addView(backspace);
        layout.addView(bar);

        String[] emoji = new String[EMOJI.length];
        for (int i = 0; i < EMOJI.length; i++)
            emoji[i] = new String(Character.toChars(EMOJI[i]));
        GridView grid = new GridView(context);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth(dp(48));
        grid.setAdapter(new ArrayAdapter<String>(context, 0, emoji) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView != null ? (TextView) convertView : new TextView(context);
                cell.setGravity(Gravity.CENTER);
                cell.setTextSize(28);
                cell.setText(getItem(position));
                return cell;
            }
        });
        grid.setOnItemClickListener((parent, view, position, id) -> {
            if (onEmojiconClickedListener != null)
                onEmojiconClickedListener.onEmojiconClicked(new Emojicon(emoji[position]));
        });
        layout.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return layout;
    }

    private int dp(int value) {
        return Math.round(value * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Watches the root view's layout: when the visible frame leaves more than 100dp below it, the
     * soft keyboard is open and the popup takes its height. A pending popup is shown then.
     */
    public void setSizeForSoftKeyboard() {
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            Rect visible = new Rect();
            rootView.getWindowVisibleDisplayFrame(visible);
            int hidden = rootView.getRootView().getHeight() - visible.bottom;
            if (hidden > dp(100)) {
                setHeight(hidden);
                if (!keyBoardOpen && onSoftKeyboardOpenCloseListener != null)
                    onSoftKeyboardOpenCloseListener.onKeyboardOpen(hidden);
                keyBoardOpen = true;
                if (pendingOpen) {
                    pendingOpen = false;
                    showAtBottom();
                }
            } else {
                if (keyBoardOpen && onSoftKeyboardOpenCloseListener != null)
                    onSoftKeyboardOpenCloseListener.onKeyboardClose();
                keyBoardOpen = false;
            }
        });
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup now if the keyboard is open, else as soon as it opens. */
    public void showAtBottomPending() {
        if (keyBoardOpen)
            showAtBottom();
        else
            pendingOpen = true;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }
}
