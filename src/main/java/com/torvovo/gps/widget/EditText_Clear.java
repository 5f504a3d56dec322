package com.torvovo.gps.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/** EditText with a clear icon at its right; a tap on the icon clears the text. */
public class EditText_Clear extends AppCompatEditText {
    /** Whether the last tap hit the clear icon; read by the focus listener that the tap triggers. */
    public boolean clearPressed;
    private Drawable clearIcon;

    public EditText_Clear(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        // The icon side is 1.5 times the text size, so 16 px text gives a 24 px icon.
        int size = (int) (getTextSize() * 1.5f);
        clearIcon.setBounds(0, 0, size, size);
        setClearIconVisible(false);
    }

    public void setClearIconVisible(boolean visible) {
        Drawable[] d = getCompoundDrawables();
        // Left, top and bottom drawables are kept; only the right slot, index 2, changes.
        setCompoundDrawables(d[0], d[1], visible ? clearIcon : null, d[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Decided before super handles the tap, since super requests focus.
            clearPressed = getCompoundDrawables()[2] != null
                    && event.getX() >= getWidth() - getPaddingRight() - clearIcon.getBounds().width();
            if (clearPressed) {
                setText("");
                setClearIconVisible(false);
            }
        }
        // Super still gets the up event, so focus and the cursor move even on a clear tap.
        return super.onTouchEvent(event);
    }
}
