/*
 * Keeps the caret of an EditText at the end of its text. A collapsed cursor anywhere except
 * position 0 is moved to the end, while ranged selections are left as they are.
 */
package com.store.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.EditText;

public class LastInputEditText extends EditText {

    public LastInputEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LastInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LastInputEditText(Context context) {
        super(context);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        Log.v("zyl", "selStart:" + selStart);
        Log.v("zyl", "selEnd:" + selEnd);
        // Position 0 is kept, so the cursor in an empty field, or one placed at the very start,
        // stays put.
        if (selStart == 0 && selEnd == 0) {
            setSelection(0);
        } else if (selStart == selEnd) {
            setSelection(getText().length());
        }
    }

}
