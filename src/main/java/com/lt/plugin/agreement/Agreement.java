/*
 * Shows a consent dialog whose HTML text links open the user agreement or privacy document, and
 * shows those documents as bottom sheets loaded from bundled asset pages. The three plugin entry
 * points route to showAgreement or showDocument. showAgreement turns each link in the rendered
 * text into a CallbackSpan that calls showDocument. The two dialog fields hold the open dialog of
 * each kind and are reset to null when its button dismisses it. getLanguageSuffix picks the asset
 * page's language variant from the current locale.
 */
package com.lt.plugin.agreement;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Build;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.lt.plugin.Callback;
import com.lt.plugin.IAgreement;
import com.lt.plugin.PluginActivity;
import com.lt.plugin.PluginCallback;

import java.util.Locale;

import org.json.JSONObject;

public class Agreement implements IAgreement {
    /**
     * Set while the consent dialog is shown; either of its buttons resets it to null.
     */
    private MaterialDialog agreementDialog;
    /**
     * Set while a document sheet is shown; its done button resets it to null.
     */
    private MaterialDialog documentDialog;

    /**
     * Ignores the JSON data and the plugin callback and opens the agreement page directly.
     */
    public void userAgreement(JSONObject data, final PluginActivity activity, final PluginCallback pluginCallback) {
        showDocument(activity, true);
    }

    public void userPrivacy(JSONObject data, final PluginActivity activity, final PluginCallback pluginCallback) {
        showDocument(activity, false);
    }

    /**
     * Passes a null callback, so refusing in this dialog exits the process instead of reporting a
     * result.
     */
    public void agreement(JSONObject data, PluginActivity activity, PluginCallback pluginCallback) {
        showAgreement(activity, null);
    }

    @Override
    public void showAgreement(final Context context, final Callback<Boolean> callback) {
        View contentView = View.inflate(context, R.layout.plugin_ag, null);
        TextView contentTv = contentView.findViewById(R.id.content);
        // Without this movement method, taps on the spans set below would not reach their onClick.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        String appName = context.getString(R.string.app_name);
        // The app name fills two format arguments of the content string.
        String contentStr = context.getString(R.string.plugin_ag_content, appName, appName);
        // API 24 and later take an explicit legacy mode; older versions use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            contentTv.setText(Html.fromHtml(contentStr, Html.FROM_HTML_MODE_LEGACY));
        } else {
            contentTv.setText(Html.fromHtml(contentStr));
        }
        CharSequence text = contentTv.getText();
        if (text instanceof Spannable) {
            Spannable spannable = (Spannable) text;
            // The links are collected from the original text because the copy's spans are cleared
            // next; their start and end offsets are also read from the original.
            URLSpan[] urls = spannable.getSpans(0, text.length(), URLSpan.class);
            // After clearing, only the CallbackSpans added below remain, so the links lose their
            // default URL handling and any other HTML styling such as bold is dropped too.
            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans
            // Replace each link with a span that opens the matching document in a dialog
            for (final URLSpan span : urls) {
                CallbackSpan callbackSpan = new CallbackSpan(new CallbackSpan.OnSpanClickListener() {
                    @Override
                    public void onSpanClick(View v) {
                        String url = span.getURL();
                        boolean isAgreement = "agreement://".equals(url);
                        showDocument(context, isAgreement);
                    }
                });
                style.setSpan(callbackSpan, spannable.getSpanStart(span), spannable.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            contentTv.setText(style);
        }

        // Back presses and outside touches cannot close it, so only the refuse and agree buttons
        // dismiss it; true wraps the content in a scroll view.
        final MaterialDialog dialog = agreementDialog = new MaterialDialog.Builder(context).cancelable(false).canceledOnTouchOutside(false).customView(contentView, true).build();
        View.OnClickListener buttonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                agreementDialog = null;
                if (callback != null) {
                    // With a callback, the agree button reports true and the refuse button reports
                    // false.
                    callback.onResult(v.getId() == R.id.agree);
                } else if (v.getId() == R.id.refuse) {
                    // Without a callback, refusing ends the process, while agreeing only closes
                    // the dialog.
                    System.exit(0);
                }
            }
        };
        contentView.findViewById(R.id.refuse).setOnClickListener(buttonListener);
        contentView.findViewById(R.id.agree).setOnClickListener(buttonListener);
        agreementDialog.show();
    }

    private void showDocument(Context context, boolean isAgreement) {
        View contentView = View.inflate(context,R.layout.plugin_ag_content,null);

        WebView webView = contentView.findViewById(R.id.web);
        String name = isAgreement ? "agreement" : "privacy";
        name += getLanguageSuffix(context);
        String url = "file:///android_asset/" + name + ".html";
        webView.loadUrl(url);
        // false leaves the content unwrapped, so it is not placed in a scroll view.
        final MaterialDialog dialog = documentDialog = new MaterialDialog.Builder(context).cancelable(false).canceledOnTouchOutside(false)
                .customView(contentView, false)
                .showListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        Window window = ((MaterialDialog) dialog).getWindow();
                        if (window == null)
                            return;
                        window.setGravity(Gravity.BOTTOM);
                        WindowManager.LayoutParams p = window.getAttributes();
                        WindowManager wm = window.getWindowManager();
                        if (wm != null) {
                            Display display = wm.getDefaultDisplay();
                            Point point = new Point();
                            display.getSize(point);
                            // A 2000-pixel screen height gives a 1700-pixel sheet; a zero height
                            // leaves the default height unchanged.
                            if (point.y > 0) {
                                p.height = (int) (point.y * 0.85);
                            }
                        }
                        // The sheet spans the full width.
                        p.width = WindowManager.LayoutParams.MATCH_PARENT;
                        window.setAttributes(p);
                    }
                })
                .build();
        contentView.findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                documentDialog = null;
            }
        });
        documentDialog.show();
    }

    private String getLanguageSuffix(Context context) {
        Locale locale = context.getResources().getConfiguration().locale;
        if (locale == null)
            return "";
        String language = locale.getLanguage();
        if (TextUtils.isEmpty(language))
            return "";

        // Chinese with any country other than CN, including an empty country, gets -zh-tw; every
        // other language falls back to the base file without a suffix.
        if (language.startsWith("zh")) {
            String country = locale.getCountry();
            if ("CN".equals(country))
                return "-zh";
            else
                return "-zh-tw";
        }
        return "";
    }

    /**
     * Hands the click on the text to a listener; with a null listener, a click does nothing.
     */
    private static class CallbackSpan extends ClickableSpan {
        interface OnSpanClickListener {
            void onSpanClick(View v);
        }

        OnSpanClickListener listener;

        public CallbackSpan(OnSpanClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null)
                listener.onSpanClick(widget);
        }
    }
}
