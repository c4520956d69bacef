// Stand-in for AwesomeDialog (not served): see AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public class AwesomeErrorDialog extends AwesomeDialogBuilder<AwesomeErrorDialog> {
    public AwesomeErrorDialog(Context context) {
        super(context);
    }

    /**
     * This stub ignores colorId; AwesomeDialog colours the button.
     */
    public AwesomeErrorDialog setButtonBackgroundColor(int colorId) {
        return this;
    }

    public AwesomeErrorDialog setErrorButtonClick(Closure closure) {
        return setButton(closure);
    }
}
