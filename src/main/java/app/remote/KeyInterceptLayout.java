/*
 * Wraps one content view that fills the whole layout and steers D-pad keys, the codes held in
 * TvDetector, to that content so directional navigation keeps working. In the pre-IME stage those
 * keys go straight to the content whenever keyboardHeld is true, or when no input method is
 * accepting text. All other keys take the normal path. Window focus changes and forwardKeyEvent
 * both pull focus back to the content first.
 */
package app.remote;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;

public final class KeyInterceptLayout extends FrameLayout {

    public final View contentView;
    public final InputMethodManager inputMethodManager;

    public boolean keyboardHeld = true;

    public KeyInterceptLayout(Context context, View content) {
        super(context);
        this.contentView = content;
        Object service = context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A missing or unexpected service leaves the manager null, which dispatchKeyEventPreIme
        // treats as no input method being active.
        this.inputMethodManager = service instanceof InputMethodManager
                ? (InputMethodManager) service
                : null;

        addView(content, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Acts only on D-pad keys while the content lacks focus: focus is requested before dispatching
     * so the key lands in the content, and a false return leaves the event for the caller to
     * handle.
     */
    public final boolean forwardKeyEvent(KeyEvent event) {
        if (TvDetector.getTvKeyCodes().contains(event.getKeyCode()) && !contentView.hasFocus()) {
            contentView.requestFocus();
            return contentView.dispatchKeyEvent(event);
        }
        return false;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        if (TvDetector.getTvKeyCodes().contains(event.getKeyCode())) {
            if (keyboardHeld) {
                return contentView.dispatchKeyEvent(event);
            }
            // A D-pad key falls through to super, where the keyboard can consume it, only when
            // keyboardHeld is false and an input method is accepting text.
            boolean imeActive = inputMethodManager != null
                    && inputMethodManager.isAcceptingText();
            if (!imeActive) {
                return contentView.dispatchKeyEvent(event);
            }
        }
        return super.dispatchKeyEventPreIme(event);
    }

    public final boolean getKeyboardHeld() {
        return keyboardHeld;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus && !contentView.hasFocus()) {
            contentView.requestFocus();
        }
    }

    public final void setKeyboardHeld(boolean keyboardHeld) {
        this.keyboardHeld = keyboardHeld;
    }
}
