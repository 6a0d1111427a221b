package com.syledor.tapatalkpro.activity;

import com.tapatalk.kontrolkalemicomforum.R;

/**
 * Attribute sets of the app's own views, as passed to obtainStyledAttributes. The views read the
 * values by index, in the order the attributes are declared in res/values.
 */
public final class StyleableAttrs {

    /** size (1 = large), icon visible. */
    public static final int[] FollowButton = R.styleable.FollowButton;
    /** font type of the text: 0 fixed, 1 discussion card, 2 discussion view. */
    public static final int[] TextView = R.styleable.TkFontTextView;
    /** description, title. */
    public static final int[] ForumUpdateOption = R.styleable.ForumUpdateOption;
    /** chosen, icon, word. */
    public static final int[] ForumUpdateView = R.styleable.ForumUpdateView;
    /** loading style. */
    public static final int[] TapaTalkLoading = R.styleable.TapaTalkLoading;
    /** action text, tip text. */
    public static final int[] TapatalkSnackView = R.styleable.TapatalkSnackView;
    /** divider style. */
    public static final int[] TkDividerView = R.styleable.TkDividerView;
    /** helper text, helper text colour. */
    public static final int[] CustomTextInputLayout = R.styleable.CustomTextInputLayout;

    private StyleableAttrs() {
    }
}
