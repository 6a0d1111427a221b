/*
 * Works out a pixel offset for text whose size may follow the user's font-scale setting: the view
 * type, taken from the TextView styled attribute or set later, decides whether the offset is 0 or
 * 2 sp in the direction of the stored scale.
 */
package com.syledor.tapatalkpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;

import com.syledor.tapatalkpro.activity.StyleableAttrs;
import com.syledor.tapatalkpro.settings.ThemeSettings;

public class FontHelper {
	
	private int fontSize = 0;
	private String fontScale = "0";
	private Context context;
	public enum ViewType {CannotChangeFontView, DiscussionCard, DiscussionView};
	private ViewType viewType;
	
	public FontHelper(Context context, AttributeSet attrs) {
		this.context = context;
		TypedArray a = this.context.obtainStyledAttributes(attrs, StyleableAttrs.TextView);
		
		a.getBoolean(0, false);
		// 0 or any unknown value fixes the size; 1 and 2 both enable the 2 sp offset and read the
		// current theme font scale.
		int type = a.getInteger(0, 0);
		switch (type) {
		case 1:
			viewType = ViewType.DiscussionCard;
			fontSize = 2;
			fontScale = ThemeSettings.getFontScale(this.context);
			break;
		case 2:
			viewType = ViewType.DiscussionView;
			fontSize = 2;
			fontScale = ThemeSettings.getFontScale(this.context);
			break;
		case 0:
		default:
			viewType = ViewType.CannotChangeFontView;
			fontSize = 0;
			break;
		}

		try {
			a.recycle();
		} catch (Exception e) {
		}
    }
	
	public int getFontOffset() {
		if (viewType == null || viewType == ViewType.CannotChangeFontView)
			return 0;
		// E.g. where 2 sp converts to 4 px, scale "1" returns 4, "-1" returns -4, and any other
		// value returns 0.
		float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, fontSize, context.getResources().getDisplayMetrics());
		if ("1".equals(fontScale))
			return (int)size;
		else if ("-1".equals(fontScale))
			return 0 - (int)size;
		else
			return 0;
	}

	/**
	 * Re-reads the font scale from ThemeSettings, so calling it again picks up a changed setting;
	 * viewType must not be null, because switching on a null enum throws.
	 */
	public void setViewType(ViewType viewType) {
		this.viewType = viewType;
		switch (viewType) {
        case CannotChangeFontView:
            fontSize = 0;
            fontScale = "0";
            break;
        case DiscussionCard:
        case DiscussionView:
            fontSize = 2;
            fontScale = ThemeSettings.getFontScale(context);
            break;
        default:
            fontSize = 0;
            fontScale = "0";
            break;
        }
    }

}
