// Stand-in for AwesomeDialog (not served): see AwesomeDialogBuilder.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.content.Context;

public class AwesomeProgressDialog extends AwesomeDialogBuilder<AwesomeProgressDialog> {
    public AwesomeProgressDialog(Context context) {
        super(context);
    }
}
