/*
 * Walks every plug-in entry point once under Robolectric and prints each step. It shows the
 * consent dialog, opens each clickable link in its text as a sheet and closes it, then taps Agree.
 * After that it calls agreement, userAgreement and userPrivacy in turn. The tapDone helper serves
 * both the link loop and the two sheet calls, so it must run only after a sheet has been
 * requested.
 */
package com.lt.plugin.agreement;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.PluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Does the host app's part: starts a PluginActivity and calls each entry point of the plug-in. */
@RunWith(RobolectricTestRunner.class)
public class AgreementExample {
    @Test
    public void run() {
        PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
        Agreement agreement = new Agreement();

        agreement.showAgreement(activity, agreed -> System.out.println("Callback: agreed = " + agreed));
        // This is read right after showAgreement, so the latest dialog is still the consent dialog
        // and no sheet is open over it.
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView content = consent.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        System.out.println("Consent dialog: " + text);
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            System.out.println("Tap link: " + text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)));
            // Each link is fired through onClick with the content view, as a tap would be, and
            // tapDone then closes the sheet it opened.
            link.onClick(content);
            tapDone();
        }
        System.out.println("Tap Agree");
        consent.findViewById(R.id.agree).performClick();

        agreement.agreement(null, activity, null);
        System.out.println("agreement(): tap Agree");
        ShadowDialog.getLatestDialog().findViewById(R.id.agree).performClick();
        System.out.println("Dialog showing: " + ShadowDialog.getLatestDialog().isShowing());

        agreement.userAgreement(null, activity, null);
        tapDone();
        agreement.userPrivacy(null, activity, null);
        tapDone();
    }

    private static void tapDone() {
        // Idling the main looper first lets queued work run, so the sheet's page load is recorded
        // before getLastLoadedUrl reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams p = sheet.getWindow().getAttributes();
        System.out.println("Sheet loads " + shadowOf((WebView) sheet.findViewById(R.id.web)).getLastLoadedUrl()
                + ", size " + p.width + " x " + p.height + "; tap Done");
        sheet.findViewById(R.id.done).performClick();
    }
}
