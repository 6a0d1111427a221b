/*
 * Provides a token-completion field whose tokens are Subforum items, each drawn as an inflated
 * chip view instead of plain text. getViewForObject builds that chip from the item's name, and
 * when globalNewDiscussion is set it also shows the forum's logo. buildObject turns free typed
 * text into a Subforum that carries only that text as its name. The globalNewDiscussion flag is
 * read only at the moment a chip view is built.
 */
package com.galravan;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.text.builder.util.StringHelper;
import com.nostra13.universalimageloader.core.ImageLoadRequest;
import com.syledor.tapatalkpro.TapatalkApp;
import com.syledor.tapatalkpro.bean.Subforum;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tools.AvatarUrlBuilder;
import com.syledor.tools.ImageLoader;
import com.syledor.tools.image.roundedimageview.RoundedImageView;
import com.tapatalk.kontrolkalemicomforum.R;

import java.io.File;

public class CustomCompletionView extends TokenCompleteTextView<Subforum> {
    /**
     * Chooses the chip layout for views built after it is set; views already built are not touched
     * here.
     */
    public boolean globalNewDiscussion = false;

    public CustomCompletionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public View getViewForObject(Subforum subForumRow) {

        LayoutInflater l = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The parent is passed only to supply layout parameters; attachToRoot is false, so the
        // chip stays detached for span use.
        RelativeLayout view = (RelativeLayout) l.inflate(R.layout.autocomplete_spanview, (ViewGroup) getParent(), false);
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(subForumRow.getName());

        // Global new discussions show the forum logo; otherwise only the name is padded.
        if(globalNewDiscussion){
            ImageView logo = (RoundedImageView) view.findViewById(R.id.forumlogo);
            logo.setVisibility(VISIBLE);
            File logoFile = TapatalkApp.getInstance().imageLoader.getDiskCache().get(subForumRow.getTapatalkForumLogo());
            if (logoFile != null && logoFile.exists()) {
                AvatarUrlBuilder.setImage(logo, TapatalkApp.getInstance().imageLoader.loadBitmap(
                        new ImageLoadRequest(StringHelper.newBuilder("file://").append(logoFile.getPath()).toString())));
            } else {
                // On a cache miss the logo is requested by URL, with a gray icon resource chosen
                // by light or dark theme.
                ImageLoader.loadImage(subForumRow.getTapatalkForumLogo(), logo, ThemeSettings.isLightTheme(getContext())?R.drawable.tapatalk_icon_gray:R.drawable.tapatalk_icon_gray_dark );
            }
        }else {
            // The name gets padding only when no logo is shown; left, top, right, bottom values
            // 10, 5, 10, 7 pass through AppHelpers.dpToPx.
            name.setPadding(androidx.core.app.AppHelpers.dpToPx(getContext(),10f),androidx.core.app.AppHelpers.dpToPx(getContext(),5f),androidx.core.app.AppHelpers.dpToPx(getContext(),10f),androidx.core.app.AppHelpers.dpToPx(getContext(),7f));
        }
        return view;
    }

    @Override
    protected Subforum buildObject(String userid) {
        Subforum subForumRow = new Subforum();
        subForumRow.setName(userid);
        return subForumRow;
    }

    @Override
    public boolean enoughToFilter() {
        // Delegates unchanged to the base filtering threshold.
        return super.enoughToFilter();
    }

    public void setGlobalNewDiscussion(boolean globalNewDiscussion) {
        this.globalNewDiscussion = globalNewDiscussion;
    }
}
