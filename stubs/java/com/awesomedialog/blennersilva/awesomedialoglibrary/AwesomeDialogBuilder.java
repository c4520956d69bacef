// Stand-in for AwesomeDialog (not served): dialogs built on the platform AlertDialog; colours are not drawn.
package com.awesomedialog.blennersilva.awesomedialoglibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.awesomedialog.blennersilva.awesomedialoglibrary.interfaces.Closure;

public abstract class AwesomeDialogBuilder<T extends AwesomeDialogBuilder<T>> {
    private final AlertDialog dialog;
    private String buttonText = "OK";

    AwesomeDialogBuilder(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public T setTitle(String title) {
        dialog.setTitle(title);
        return self();
    }

    public T setMessage(String message) {
        dialog.setMessage(message);
        return self();
    }

    public T setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
        return self();
    }

    /**
     * The colour id is ignored and nothing is drawn in this stub, unlike AwesomeDialog, which
     * colours the circle at the dialog's top.
     */
    public T setColoredCircle(int colorId) {
        return self();
    }

    public T setButtonText(String text) {
        buttonText = text;
        return self();
    }

    /** The dialog's one button, which closes it after running closure. */
    T setButton(final Closure closure) {
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, buttonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (closure != null) closure.exec();
            }
        });
        return self();
    }

    public AlertDialog show() {
        dialog.show();
        return dialog;
    }

    public void hide() {
        dialog.dismiss();
    }
}
