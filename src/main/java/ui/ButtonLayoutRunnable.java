package ui;

import android.widget.Button;

/**
 * Posted once a library button is laid out; selecting it starts its marquee.
 */
public final class ButtonLayoutRunnable implements Runnable {
    public final int kind;
    public final Button button;

    public ButtonLayoutRunnable(int kind, Button button) {
        this.kind = kind;
        this.button = button;
    }

    @Override
    public final void run() {
        // Marquee text scrolls only while the view is selected or focused.
        this.button.setSelected(true);
    }
}
