/*
 * Binds native ads held by AdManager into RecyclerView rows, with separate holder classes for
 * Flurry, AdMob, Facebook and MoPub ads and for ready-made or empty views. Each bindAd shows the
 * ad only when adItem reports loaded and carries the needed SDK object. Otherwise it calls
 * adItem.setListener(listener), and most holders also set layout to GONE. The holder remembers the
 * last bound AdManager so that a rebind with a different ad can first release the old SDK
 * registration, and applyAdSpacing reads that item's paused and pendingReload flags to set the
 * row's margins.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryAdNativeAsset;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mopub.nativeads.NativeAd;
import com.syledor.tapatalkpro.byo.ByoManager;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.ImageLoader;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

import java.util.ArrayList;

public abstract class AdViewHolder extends RecyclerView.ViewHolder {


    /**
     * Taken from itemView in the constructor. layout, removeView and installButton stay null until
     * a subclass constructor looks them up; EmptyAdViewHolder never does, and MopubAdViewHolder
     * finds installButton only inside bindAd.
     */
    Context context;
    View layout;
    TextView removeView;
    TextView installButton;
    /**
     * Set only by a successful bind, except in EmptyAdViewHolder, which always sets it. Holders
     * compare it with the next ad to release the previous ad's views, and applyAdSpacing reads its
     * flags.
     */
    private AdManager adItem;

    public AdViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();
    }

    /**
     * Every implementation dereferences adItem, so it must not be null. listener is passed to
     * adItem.setListener only while the ad is not ready to show.
     */
    public abstract void bindAd(AdManager adItem, AdManager.AdManagerListener listener);

    /**
     * Does nothing until installButton is assigned, so constructors must call this after the
     * lookup. The accent colour comes from ThemeManager when the context is a BaseActivity. Otherwise
     * it comes from the BYO theme, or from one of two colour resources chosen by ThemeUtil.
     */
    public void styleInstallButton() {
        if (installButton == null) {
            return;
        }
        int color;
        if (context instanceof BaseActivity) {
            color = ThemeManager.getInstance().getAccentColor((BaseActivity) context);
        } else {
            StringUtils.ensureInitialized();
            if (ThemeSettings.useByoTheme(itemView.getContext())) {
                color = ByoManager.getStyleColor(itemView.getContext());
            } else {
                color = ContextCompat.getColor(context, ThemeUtil.getThemeResource(context, R.color.text_blue_14B6DA, R.color.accent_dark));
            }
        }
        installButton.setBackground(ThemeUtil.getButtonBackground(context, color));
    }

    /**
     * Sets the row's vertical margins from the bound ad: no top margin while adItem.paused is set,
     * no bottom margin while adItem.pendingReload is set, and the spacing value otherwise. It also
     * makes itemView and layout visible again after an earlier GONE.
     */
    public void applyAdSpacing() {
        // Nothing happens before an ad is bound, or in EmptyAdViewHolder, which has no layout.
        if (null != adItem && !(this instanceof EmptyAdViewHolder)) {
            if (itemView != null) {
                itemView.setVisibility(View.VISIBLE);
            }
            if (layout != null) {
                layout.setVisibility(View.VISIBLE);

                // layout's params must be MarginLayoutParams, or this cast throws
                // ClassCastException.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)layout.getLayoutParams();
                boolean topMarginZero = params.topMargin == 0;
                boolean bottomMarginZero = params.bottomMargin == 0;
                // A zero margin stands for a set flag, so params are rewritten only when a margin
                // disagrees with its flag, which avoids setLayoutParams and a new layout pass on
                // every bind. Example: paused true, pendingReload false, both margins at the
                // spacing value; topMarginZero is false and differs from paused, so top becomes 0
                // and bottom keeps the spacing.
                if (adItem.paused != topMarginZero || adItem.pendingReload != bottomMarginZero) {
                    boolean paused = adItem.paused;
                    boolean pendingReload = adItem.pendingReload;
                    // Both margins use this one value, computed from 12.0F with the item's
                    // context.
                    int value =  androidx.core.app.AppHelpers.dpToPx(itemView.getContext(), 12.0F);
                    params.topMargin = paused ? 0 : value;
                    params.bottomMargin = !pendingReload ? value : 0;
                    layout.setLayoutParams(params);
                }
            }
        }
    }

    /**
     * INVISIBLE keeps the view's space in the layout, unlike GONE. Null views, or views without a
     * context, are left unchanged.
     */
    void hideView(View view) {
        if (view != null && view.getContext() != null) {
            StringUtils.ensureInitialized();
            view.setVisibility(View.INVISIBLE);
        }
    }

    public void setAdItem(AdManager adItem) {
        this.adItem = adItem;
    }

    public AdManager getAdItem() {
        return adItem;
    }

    /**
     * Base for detail layouts that show title, body, logo, advertiser and install button. The
     * layout must contain ad_remove_view, because setText is called on it without a null check.
     * installButton is looked up before styleInstallButton runs, as that method requires.
     */
    public abstract static class AdDetailViewHolder extends AdViewHolder {
        TextView titleView;
        TextView bodyView;
        ImageView logoView;
        TextView advertiserView;

        public AdDetailViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ad_layout);
            removeView = (TextView) itemView.findViewById(R.id.ad_remove_view);
            // The text is wrapped in u tags so that Html.fromHtml renders it underlined; hideView
            // then makes it INVISIBLE.
            removeView.setText(Html.fromHtml(new StringBuilder("<u>").append(context.getString(R.string.why_ads_remove_ads)).append("</u>").toString()));
            titleView = itemView.findViewById(R.id.ad_title);
            bodyView = itemView.findViewById(R.id.ad_content);
            installButton = (TextView) itemView.findViewById(R.id.ad_install_btn);
            logoView = (ImageView) itemView.findViewById(R.id.ad_logo);
            advertiserView = itemView.findViewById(R.id.ad_advertiser);

            styleInstallButton();
            hideView(removeView);
        }
    }

    /**
     * Built exactly like AdDetailViewHolder; each concrete detail holder extends one or the other.
     */
    public abstract static class AdDetailBaseViewHolder extends AdViewHolder {
        TextView titleView;
        TextView bodyView;
        ImageView logoView;
        TextView advertiserView;

        public AdDetailBaseViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ad_layout);
            removeView = (TextView) itemView.findViewById(R.id.ad_remove_view);
            removeView.setText(Html.fromHtml(new StringBuilder("<u>").append(context.getString(R.string.why_ads_remove_ads)).append("</u>").toString()));
            titleView = itemView.findViewById(R.id.ad_title);
            bodyView = itemView.findViewById(R.id.ad_content);
            installButton = (TextView) itemView.findViewById(R.id.ad_install_btn);
            logoView = (ImageView) itemView.findViewById(R.id.ad_logo);
            advertiserView = itemView.findViewById(R.id.ad_advertiser);

            styleInstallButton();
            hideView(removeView);
        }
    }

    /**
     * Draws nothing. It records the ad even when the ad is not loaded, so getAdItem is already set
     * while the listener waits.
     */
    public static class EmptyAdViewHolder extends AdViewHolder {

        public EmptyAdViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            setAdItem(adItem);
            if (!adItem.loaded) {
                adItem.setListener(listener);
            }
        }
    }

    /**
     * Shows a complete View supplied as adItem.adView inside innerContainer, with no binding of
     * individual fields.
     */
    public static class ViewContainerAdViewHolder extends AdViewHolder {
        ViewGroup innerContainer;

        public ViewContainerAdViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.ad_layout);
            removeView = (TextView) itemView.findViewById(R.id.ad_remove_view);
            innerContainer = (ViewGroup) itemView.findViewById(R.id.ad_inner_container);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            // The remove link is hidden with GONE on each bind rather than INVISIBLE as in the
            // detail holders, and this holder never sets its text.
            removeView.setVisibility(View.GONE);
            if (adItem.adView != null && adItem.loaded) {
                setAdItem(adItem);
                View adView = adItem.adView;
                // Android lets a View have only one parent, and addView throws otherwise. So an
                // adView coming from another row is detached by clearing its old parent, and
                // innerContainer is emptied first; rebinding the same view skips all of this.
                if (adView.getParent() != innerContainer) {
                    innerContainer.removeAllViews();
                    if (null != adView.getParent()) {
                        ((ViewGroup)adView.getParent()).removeAllViews();
                    }
                    innerContainer.addView(adView);
                }
                applyAdSpacing();
            } else {
                // Not ready: the row collapses and the listener is handed to adItem.
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);
            }
        }
    }

    /**
     * Flurry native ad with a call-to-action button; its image comes from the secHqImage asset.
     */
    public static class FlurryCtaViewHolder extends AdDetailViewHolder {

        public FlurryCtaViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            // When this row is reused for a different AdManager, removeTrackingView is called on
            // the previous Flurry ad before the new ad attaches to the same views.
            if (getAdItem() != null && getAdItem() != adItem && getAdItem().flurryAd != null) {
                getAdItem().flurryAd.removeTrackingView();
            }
            FlurryAdNative flurryAd = adItem.flurryAd;
            if (flurryAd != null && adItem.loaded) {
                setAdItem(adItem);
                FlurryAdNativeAsset headLineAsset = flurryAd.getAsset("headline");
                FlurryAdNativeAsset summaryAsset = flurryAd.getAsset("summary");
                FlurryAdNativeAsset imageAsset = flurryAd.getAsset("secHqImage");
                FlurryAdNativeAsset ctaAsset = flurryAd.getAsset("callToAction");
                FlurryAdNativeAsset advertiserAsset = flurryAd.getAsset("source");

                // Tracking attaches to ad_content_layout inside layout, not to the whole item.
                flurryAd.setTrackingView(layout.findViewById(R.id.ad_content_layout));

                // Body and title are written only when their asset exists; otherwise the TextView
                // keeps its previous text. The image, button and advertiser views are hidden
                // instead when their asset is missing.
                if (summaryAsset != null) {
                    bodyView.setText(summaryAsset.getValue());
                }

                if (headLineAsset != null) {
                    titleView.setText(headLineAsset.getValue());
                }

                if (imageAsset != null) {
                    logoView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(imageAsset.getValue(), logoView, 0);
                } else {
                    logoView.setVisibility(View.GONE);
                }
                if (ctaAsset != null) {
                    installButton.setVisibility(View.VISIBLE);
                    installButton.setText(ctaAsset.getValue());
                } else {
                    installButton.setVisibility(View.GONE);
                }

                if (advertiserAsset != null) {
                    advertiserView.setVisibility(View.VISIBLE);
                    advertiserView.setText(advertiserAsset.getValue());
                } else {
                    advertiserView.setVisibility(View.GONE);
                }
                applyAdSpacing();
            } else {
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);
            }

        }
    }

    /**
     * Same flow as FlurryCtaViewHolder, but it uses the secImage asset and looks up no
     * call-to-action, so installButton's visibility and text are never changed here.
     */
    public static class FlurryViewHolder extends AdDetailBaseViewHolder {

        public FlurryViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            if (getAdItem() != null && getAdItem() != adItem && getAdItem().flurryAd != null) {
                getAdItem().flurryAd.removeTrackingView();
            }
            FlurryAdNative flurryAd = adItem.flurryAd;
            if (flurryAd != null && adItem.loaded) {
                setAdItem(adItem);
                FlurryAdNativeAsset headLineAsset = flurryAd.getAsset("headline");
                FlurryAdNativeAsset summaryAsset = flurryAd.getAsset("summary");
                FlurryAdNativeAsset imageAsset = flurryAd.getAsset("secImage");
                FlurryAdNativeAsset advertiserAsset = flurryAd.getAsset("source");

                flurryAd.setTrackingView(layout.findViewById(R.id.ad_content_layout));

                if (summaryAsset != null) {
                    bodyView.setText(summaryAsset.getValue());
                }

                if (headLineAsset != null) {
                    titleView.setText(headLineAsset.getValue());
                }

                if (imageAsset != null) {
                    logoView.setVisibility(View.VISIBLE);
                    ImageLoader.loadImage(imageAsset.getValue(), logoView, 0);
                } else {
                    logoView.setVisibility(View.GONE);
                }

                if (advertiserAsset != null) {
                    advertiserView.setVisibility(View.VISIBLE);
                    advertiserView.setText(advertiserAsset.getValue());
                } else {
                    advertiserView.setVisibility(View.GONE);
                }
                applyAdSpacing();
            } else {
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);
            }
        }
    }

    /**
     * Binds an AdMob NativeContentAd. Each view that is shown is also passed to the matching
     * contentAdView setter, which links that view to the ad.
     */
    public static class AdmobContentViewHolder extends AdDetailBaseViewHolder {
        NativeContentAdView contentAdView;

        public AdmobContentViewHolder(View itemView) {
            super(itemView);
            contentAdView = (NativeContentAdView) itemView.findViewById(R.id.ad_native_content_adview);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            NativeContentAd nativeContentAd = adItem.contentAd;
            if (nativeContentAd != null && adItem.loaded) {
                setAdItem(adItem);
                contentAdView.setNativeAd(nativeContentAd);

                contentAdView.setHeadlineView(titleView);
                titleView.setText(nativeContentAd.getHeadline());

                contentAdView.setBodyView(bodyView);
                bodyView.setText(nativeContentAd.getBody());

                // The logo view is registered only when a logo exists; its image is loaded from
                // the logo's URI.
                if (nativeContentAd.getLogo() == null) {
                    logoView.setVisibility(View.GONE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                    contentAdView.setLogoView(logoView);
                    ImageLoader.loadImage(nativeContentAd.getLogo().getUri().toString(), logoView, 0);

                }

                // When StringUtils.isEmpty reports no advertiser, the view is hidden and not
                // registered.
                if (StringUtils.isEmpty(nativeContentAd.getAdvertiser())) {
                    advertiserView.setVisibility(View.GONE);
                } else {
                    advertiserView.setVisibility(View.VISIBLE);
                    contentAdView.setAdvertiserView(advertiserView);
                    advertiserView.setText(nativeContentAd.getAdvertiser());
                }
                applyAdSpacing();
            } else {
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);

            }
        }
    }

    /**
     * Full AdMob content layout. It adds a call-to-action button and shows the first of
     * getImages() in logoView in place of the logo.
     */
    public static class AdmobFullContentViewHolder extends AdDetailViewHolder {
        NativeContentAdView contentAdView;

        public AdmobFullContentViewHolder(View itemView) {
            super(itemView);
            contentAdView = (NativeContentAdView) itemView.findViewById(R.id.ad_native_content_adview);

        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            NativeContentAd nativeContentAd = adItem.contentAd;
            if (nativeContentAd != null && adItem.loaded) {
                setAdItem(adItem);
                contentAdView.setNativeAd(nativeContentAd);
                contentAdView.setHeadlineView(titleView);
                titleView.setText(nativeContentAd.getHeadline());

                contentAdView.setBodyView(bodyView);
                bodyView.setText(nativeContentAd.getBody());

                if (StringUtils.isEmpty(nativeContentAd.getCallToAction())) {
                    installButton.setVisibility(View.GONE);
                } else {
                    installButton.setVisibility(View.VISIBLE);
                    contentAdView.setCallToActionView(installButton);
                    installButton.setText(nativeContentAd.getCallToAction());
                }

                // Only index 0 is used. When isEmpty reports no images, the image view is hidden
                // and not registered.
                if (StringUtils.isEmpty(nativeContentAd.getImages())) {
                    logoView.setVisibility(View.GONE);
                } else {
                    logoView.setVisibility(View.VISIBLE);
                    contentAdView.setImageView(logoView);
                    ImageLoader.loadImage(nativeContentAd.getImages().get(0).getUri().toString(), logoView, 0);

                }

                if (StringUtils.isEmpty(nativeContentAd.getAdvertiser())) {
                    advertiserView.setVisibility(View.GONE);
                } else {
                    advertiserView.setVisibility(View.VISIBLE);
                    contentAdView.setAdvertiserView(advertiserView);
                    advertiserView.setText(nativeContentAd.getAdvertiser());
                }
                applyAdSpacing();
            } else {
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);
            }
        }
    }

    /**
     * Facebook native ad shown with a MediaView and an AdChoices badge. Title, body, install
     * button and media view are registered as its clickable views.
     */
    public static class FacebookMediaViewHolder extends AdDetailViewHolder {
        MediaView mediaView;
        ViewGroup choiceContainer;
        ArrayList<View> clickableViews = new ArrayList<>();
        AdChoicesView adChoicesView;

        public FacebookMediaViewHolder(View itemView) {
            super(itemView);

            mediaView = (MediaView) itemView.findViewById(R.id.ad_media);
            choiceContainer = (ViewGroup) itemView.findViewById(R.id.ad_choice_container);
            // The super constructor has already looked up these views. The list is built once per
            // holder and reused on every bind.
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
            clickableViews.add(installButton);
            clickableViews.add(mediaView);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            // Before a different ad takes over this row, unregisterView is called on the previous
            // Facebook ad.
            if (getAdItem() != null && getAdItem() != adItem && getAdItem().facebookAd != null) {
                getAdItem().facebookAd.unregisterView();
            }
            com.facebook.ads.NativeAd nativeAd = adItem.facebookAd;
            if (nativeAd != null && adItem.loaded) {
                setAdItem(adItem);
                // Registers the whole itemView, together with the clickable list, for this ad.
                nativeAd.registerViewForInteraction(itemView, clickableViews);
                titleView.setText(nativeAd.getAdTitle());
                bodyView.setText(nativeAd.getAdBody());
                installButton.setText(nativeAd.getAdCallToAction());
                mediaView.setNativeAd(nativeAd);
                mediaView.setBackgroundResource(R.color.transparent);
                if (StringUtils.isEmpty(nativeAd.getAdSocialContext())) {
                    advertiserView.setVisibility(View.GONE);
                } else {
                    advertiserView.setVisibility(View.VISIBLE);
                    advertiserView.setText(nativeAd.getAdSocialContext());
                }
                // The AdChoicesView is created at most once per holder: for the first loaded ad
                // bound while the container is still empty.
                if (adChoicesView == null && choiceContainer.getChildCount() == 0) {
                    choiceContainer.setVisibility(View.VISIBLE);
                    adChoicesView = new AdChoicesView(itemView.getContext(), nativeAd, true);
                    choiceContainer.addView(adChoicesView);
                }
                applyAdSpacing();
            } else {
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);
            }
        }
    }

    /**
     * Same binding as FacebookMediaViewHolder, except that the ad icon goes into logoView, which
     * takes the media view's place in the clickable list.
     */
    public static class FacebookAdViewHolder extends AdDetailBaseViewHolder {
        ViewGroup choiceContainer;
        ArrayList<View> clickableViews = new ArrayList<>();
        AdChoicesView adChoicesView;

        public FacebookAdViewHolder(View itemView) {
            super(itemView);
            clickableViews.add(titleView);
            clickableViews.add(bodyView);
            clickableViews.add(installButton);
            clickableViews.add(logoView);
            choiceContainer = (ViewGroup) itemView.findViewById(R.id.ad_choice_container);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            if (getAdItem() != null && getAdItem() != adItem && getAdItem().facebookAd != null) {
                getAdItem().facebookAd.unregisterView();
            }
            com.facebook.ads.NativeAd nativeAd = adItem.facebookAd;
            if (nativeAd != null && adItem.loaded) {
                setAdItem(adItem);
                nativeAd.registerViewForInteraction(itemView, clickableViews);
                titleView.setText(nativeAd.getAdTitle());
                bodyView.setText(nativeAd.getAdBody());
                installButton.setText(nativeAd.getAdCallToAction());
                // The SDK's static helper downloads the icon and sets it on logoView.
                com.facebook.ads.NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), logoView);

                if (StringUtils.isEmpty(nativeAd.getAdSocialContext())) {
                    advertiserView.setVisibility(View.GONE);
                } else {
                    advertiserView.setVisibility(View.VISIBLE);
                    advertiserView.setText(nativeAd.getAdSocialContext());
                }

                if (adChoicesView == null && choiceContainer.getChildCount() == 0) {
                    choiceContainer.setVisibility(View.VISIBLE);
                    adChoicesView = new AdChoicesView(itemView.getContext(), nativeAd, true);
                    choiceContainer.addView(adChoicesView);
                }
                applyAdSpacing();
            } else {
                layout.setVisibility(View.GONE);
                adItem.setListener(listener);
            }
        }
    }

    /**
     * MoPub native ad whose view is created by the ad itself and appended to itemView, which must
     * be a LinearLayout. Its first child is kept across binds.
     */
    public static class MopubAdViewHolder extends AdViewHolder {
        public MopubAdViewHolder(View itemView) {
            super(itemView);
            // installButton is not looked up here, because it lives in the view that MoPub creates
            // during bindAd.
            layout = itemView.findViewById(R.id.ad_layout);
            removeView = (TextView) itemView.findViewById(R.id.ad_remove_view);
            removeView.setText(Html.fromHtml(new StringBuilder("<u>").append(context.getString(R.string.why_ads_remove_ads)).append("</u>").toString()));
            hideView(removeView);
        }

        @Override
        public void bindAd(AdManager adItem, AdManager.AdManagerListener listener) {
            // A different previous MoPub ad is cleared from itemView before the new ad is
            // attached.
            if (getAdItem() != null && getAdItem() != adItem && getAdItem().mopubAd != null) {
                getAdItem().mopubAd.clear(itemView);
            }

            NativeAd mopubAd = adItem.mopubAd;

            if (mopubAd != null && adItem.loaded) {
                setAdItem(adItem);
                LinearLayout linearLayout = (LinearLayout) itemView;
                View mopubView = null;
                // A recycled row still holds the earlier ad view after the first child, and those
                // children are removed. Example: 3 children give removeViews(1, 2), which leaves
                // 1.
                if (linearLayout.getChildCount() > 1) {  //recycle view and reload ad
                    linearLayout.removeViews(1, linearLayout.getChildCount() - 1);
                }

                // After the trim the count is 1 whenever itemView has any child, so a new ad view
                // is created for this ad and appended.
                if (linearLayout.getChildCount() == 1) {
                    mopubView = mopubAd.createAdView(context, linearLayout);
                    linearLayout.addView(mopubView);
                }

                // installButton is fetched from the newly added view on each bind and restyled.
                // styleInstallButton returns early if that view has no such button.
                installButton = (TextView) linearLayout.findViewById(R.id.ad_install_btn);
                styleInstallButton();
                // prepare and renderAdView both run on the view just created, after it has been
                // attached to the row.
                mopubAd.prepare(mopubView);
                mopubAd.renderAdView(mopubView);
                applyAdSpacing();
            } else {
                // Unlike the other holders, this one does not hide the row while the ad is not
                // ready.
                adItem.setListener(listener);
            }
        }
    }
}
