/*
 * Checks the Agreement plug-in under Robolectric: the consent dialog's Agree and Refuse buttons,
 * its text and links, and the bottom sheets that userAgreement and userPrivacy open with a
 * WebView. Each test finds the dialog it checks through ShadowDialog.getLatestDialog. A sheet must
 * therefore be read after it opens and before any other dialog appears. The result field stores
 * the last value passed to the showAgreement callback.
 */
package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.lt.plugin.PluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    /**
     * Not final because languagePicksPage rebuilds the activity after changing qualifiers, so
     * resources resolve for the new locale.
     */
    private PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
    private final Agreement agreement = new Agreement();
    /**
     * A Boolean rather than a boolean, so it stays null until the callback runs and an unanswered
     * dialog differs from a refusal.
     */
    private Boolean result;

    private Dialog showAgreement() {
        agreement.showAgreement(activity, agreed -> result = agreed);
        return ShadowDialog.getLatestDialog();
    }

    /** Runs the show listener, then gives the URL that the latest sheet loaded, once that page opens. */
    private String sheetUrl() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        String url = shadowOf((WebView) ShadowDialog.getLatestDialog().findViewById(R.id.web)).getLastLoadedUrl();
        activity.getAssets().open(url.replace("file:///android_asset/", "")).close();
        return url;
    }

    @Test
    public void agreeGivesTrueAndDismisses() {
        Dialog dialog = showAgreement();
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.agree).performClick();
        assertEquals(Boolean.TRUE, result);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void refuseGivesFalseAndDismisses() {
        Dialog dialog = showAgreement();
        dialog.findViewById(R.id.refuse).performClick();
        assertEquals(Boolean.FALSE, result);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void textHoldsAppNameTwiceAndOnlyClickSpans() {
        TextView content = showAgreement().findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        String appName = activity.getString(R.string.app_name);
        // Splitting with limit -1 keeps trailing empty pieces, so exactly two occurrences give
        // three parts even when the name ends the text.
        assertEquals(3, text.toString().split(appName, -1).length);
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        // The links must be ClickableSpans that open sheets in the app, not URLSpans, whose
        // default click hands the URL to an outside viewer.
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
    }

    @Test
    public void agreementWithAgreeOnlyCloses() {
        agreement.agreement(null, activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void userAgreementSheetSitsAtBottomUntilDone() throws Exception {
        agreement.userAgreement(null, activity, null);
        assertEquals("file:///android_asset/agreement.html", sheetUrl());
        Dialog sheet = ShadowDialog.getLatestDialog();
        WindowManager.LayoutParams p = sheet.getWindow().getAttributes();
        Point display = new Point();
        activity.getWindowManager().getDefaultDisplay().getSize(display);
        assertEquals(Gravity.BOTTOM, p.gravity);
        // The height is 85% of the display height cut to an int, so a display 1000 pixels high
        // gives 850.
        assertEquals((int) (display.y * 0.85), p.height);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, p.width);
        sheet.findViewById(R.id.done).performClick();
        assertFalse(sheet.isShowing());
    }

    @Test
    public void userPrivacyLoadsPrivacyPage() throws Exception {
        agreement.userPrivacy(null, activity, null);
        assertEquals("file:///android_asset/privacy.html", sheetUrl());
    }

    @Test
    public void languagePicksPage() throws Exception {
        // Each pair holds a resource qualifier and the suffix expected in the page name. English
        // gets no suffix, zh-rCN gets -zh, and both zh-rTW and plain zh get -zh-tw.
        String[][] cases = {{"en-rUS", ""}, {"zh-rCN", "-zh"}, {"zh-rTW", "-zh-tw"}, {"zh", "-zh-tw"}};
        for (String[] c : cases) {
            RuntimeEnvironment.setQualifiers(c[0]);
            activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
            agreement.userAgreement(null, activity, null);
            // The qualifier is the failure message, so a failing case names the locale that picked
            // the wrong page.
            assertEquals(c[0], "file:///android_asset/agreement" + c[1] + ".html", sheetUrl());
        }
    }

    @Test
    public void linksOpenSheetsOverConsentDialog() throws Exception {
        Dialog consent = showAgreement();
        TextView content = consent.findViewById(R.id.content);
        Spanned text = (Spanned) content.getText();
        // Links are taken in the order getSpans returns them: the first must open the agreement
        // page and the second the privacy page.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] pages = {"agreement", "privacy"};
        for (int i = 0; i < pages.length; i++) {
            links[i].onClick(content);
            assertEquals("file:///android_asset/" + pages[i] + ".html", sheetUrl());
            ShadowDialog.getLatestDialog().findViewById(R.id.done).performClick();
            // Closing a sheet with Done must leave the consent dialog showing, so Agree can still
            // be tapped afterwards.
            assertTrue(consent.isShowing());
        }
        consent.findViewById(R.id.agree).performClick();
        assertEquals(Boolean.TRUE, result);
    }
}
