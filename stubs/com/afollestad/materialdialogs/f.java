// Stand-in for the host app's shrunk copy of the Material Dialogs library: a plain Dialog,
// built by f.a with just the calls that the plug-in makes.
package com.afollestad.materialdialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ScrollView;

public class f extends Dialog {
    f(Context context) {
        super(context);
    }

    public static class a {
        private final f dialog;

        public a(Context context) {
            dialog = new f(context);
        }

        public a ʻ(boolean cancelable) {
            dialog.setCancelable(cancelable);
            return this;
        }

        public a ʼ(boolean canceledOnTouchOutside) {
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            return this;
        }

        public a ʻ(View view, boolean wrapInScrollView) {
            if (wrapInScrollView) {
                ScrollView scrollView = new ScrollView(dialog.getContext());
                scrollView.addView(view);
                view = scrollView;
            }
            dialog.setContentView(view);
            return this;
        }

        public a ʻ(DialogInterface.OnShowListener listener) {
            dialog.setOnShowListener(listener);
            return this;
        }

        public f ʼ() {
            return dialog;
        }
    }
}
