// Stand-in for com.shawnlin.numberpicker (not served): only a field type in ScheduleActivity.
package com.shawnlin.numberpicker;

import android.content.Context;
import android.widget.LinearLayout;

public class NumberPicker extends LinearLayout {
    public NumberPicker(Context context) {
        super(context);
    }
}
