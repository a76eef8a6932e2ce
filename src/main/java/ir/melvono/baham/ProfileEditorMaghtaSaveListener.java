/*
 * Forwards a click to ProfileEditor.onMaghtaSaveClick, handing over the editor and the six radio
 * buttons captured at construction together with the clicked view, so the static handler can read
 * the state of those buttons.
 */
package ir.melvono.baham;

import android.view.View;
import android.widget.RadioButton;

public final class ProfileEditorMaghtaSaveListener implements View.OnClickListener {
    private final RadioButton button1;
    private final RadioButton button2;
    private final RadioButton button3;
    private final RadioButton button4;
    private final RadioButton button5;
    private final RadioButton button6;
    private final ProfileEditor editor;

    public ProfileEditorMaghtaSaveListener(ProfileEditor editor, RadioButton button1, RadioButton button2, RadioButton button3, RadioButton button4, RadioButton button5, RadioButton button6) {
        this.editor = editor;
        this.button1 = button1;
        this.button2 = button2;
        this.button3 = button3;
        this.button4 = button4;
        this.button5 = button5;
        this.button6 = button6;
    }

    @Override
    public final void onClick(View view) {
        // Arguments are passed by position, button1 through button6 in constructor order and then
        // the clicked view, so reordering them here changes which button the handler sees in each
        // slot.
        ProfileEditor.onMaghtaSaveClick(this.editor, this.button1, this.button2, this.button3, this.button4, this.button5, this.button6, view);
    }
}
