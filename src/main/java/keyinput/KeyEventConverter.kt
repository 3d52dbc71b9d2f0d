package keyinput

import android.os.SystemClock
import android.view.KeyEvent

/** Turns a remote key event into an Android KeyEvent. */
object KeyEventConverter {

    /**
     * Down or press gives ACTION_DOWN, else ACTION_UP; a key code outside Android's range becomes
     * KEYCODE_UNKNOWN, and the modifiers become the meta state.
     */
    fun toKeyEvent(event: RemoteKeyEvent): KeyEvent {
        val action = if (event.down || event.press) KeyEvent.ACTION_DOWN else KeyEvent.ACTION_UP
        val code = if (event.keyCode in 1..KeyEvent.getMaxKeyCode()) event.keyCode else KeyEvent.KEYCODE_UNKNOWN
        val now = SystemClock.uptimeMillis()
        return KeyEvent(now, now, action, code, 0, event.modifiers)
    }
}
