package com.syledor.tapatalkpro.legal;

import android.content.Context;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Fills the line under sign-up and login buttons that links the terms of service and the privacy
 * policy.
 */
public class PolicyLinks {

    /**
     * leadIn starts the sentence ("By signing up"); null gives the default "By continuing".
     */
    public static void setPolicyText(Context context, TextView textView, String leadIn) {
        String terms = "<a href='" + context.getString(R.string.policy_terms_url) + "'>"
                + context.getString(R.string.policy_terms_title) + "</a>";
        String privacy = "<a href='" + context.getString(R.string.policy_privacy_url) + "'>"
                + context.getString(R.string.policy_privacy_title) + "</a>";
        String start = leadIn != null ? leadIn : context.getString(R.string.policy_agree_default);
        textView.setText(Html.fromHtml(context.getString(R.string.policy_agree_tip, start, terms, privacy)));
        // Without LinkMovementMethod the links are drawn but do not respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Same as setPolicyText.
     */
    public static void bindPolicyText(Context context, TextView textView, String leadIn) {
        setPolicyText(context, textView, leadIn);
    }
}
