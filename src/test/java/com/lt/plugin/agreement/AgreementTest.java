package com.lt.plugin.agreement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.lt.plugin.PluginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AgreementTest {
    private final PluginActivity activity = Robolectric.buildActivity(PluginActivity.class).setup().get();
    private final Agreement agreement = new Agreement();
    private Boolean result;

    private Dialog showAgreement() {
        agreement.showAgreement(activity, agreed -> result = agreed);
        return ShadowDialog.getLatestDialog();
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
        assertEquals(3, text.toString().split(appName, -1).length);
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        assertEquals(0, text.getSpans(0, text.length(), URLSpan.class).length);
    }

    @Test
    public void agreementWithAgreeOnlyCloses() {
        agreement.agreement(null, activity, null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.agree).performClick();
        assertFalse(dialog.isShowing());
    }
}
