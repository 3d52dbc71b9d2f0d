/*
 * A key event as a remote peer sends it: an Android key code, an Android meta state and whether
 * the key went down or was pressed (down and up at once).
 */
package keyinput;

import android.view.KeyEvent;

import java.nio.ByteBuffer;

public final class RemoteKeyEvent {

    public final int keyCode;
    public final int modifiers;
    public final boolean down;
    public final boolean press;

    public RemoteKeyEvent(int keyCode, int modifiers, boolean down, boolean press) {
        this.keyCode = keyCode;
        this.modifiers = modifiers;
        this.down = down;
        this.press = press;
    }

    /**
     * Reads exactly 9 big-endian bytes: a flags byte (bit 0 down, bit 1 press), the key code as an
     * int and the modifiers as an int. Any other length throws.
     */
    public static RemoteKeyEvent parseFrom(byte[] data) {
        if (data.length != 9) {
            throw new IllegalArgumentException("a key event takes 9 bytes, not " + data.length);
        }
        ByteBuffer buffer = ByteBuffer.wrap(data);
        byte flags = buffer.get();
        return new RemoteKeyEvent(buffer.getInt(), buffer.getInt(), (flags & 1) != 0, (flags & 2) != 0);
    }

    public boolean isPress() {
        return press;
    }

    /** A modifier key alone is skipped: its state arrives in the modifiers of the other keys. */
    public boolean shouldSkip() {
        return KeyEvent.isModifierKey(keyCode);
    }
}
