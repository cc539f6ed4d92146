/*
 * A TextView that shows the menu_counter drawable as its background only while it holds text, and
 * no background when empty. Every constructor and every setText call rerun checkState, so the
 * badge follows the text however it is set.
 */
package com.dortelio.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dortelio.R;

public class TextViewCounter extends TextView {
    public TextViewCounter(Context context) {
        super(context);
        checkState();
    }

    public TextViewCounter(Context context, AttributeSet attrs) {
        super(context, attrs);
        checkState();
    }

    public TextViewCounter(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        checkState();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TextViewCounter(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        checkState();
    }

    private void checkState()
    {
        if(getText().length() > 0)
        {
            setBackgroundResource(R.drawable.menu_counter);
        }
        else
        {
            // Clearing the background hides the badge for empty text, including the initial empty
            // state.
            setBackgroundDrawable(null);
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        checkState();
    }
}
