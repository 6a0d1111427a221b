/*
 * Loads one native or banner ad for a given location and placement by walking a queue of
 * configured ad entries, trying each network's SDK in turn until one succeeds. loadNextAd takes
 * the head of the queue and starts a request; the SDK listener objects are handed this manager,
 * and skipCurrentAd drops the head and retries. onAdLoaded sets the loaded flag, and showIfReady
 * passes the ad to the caller only once a caller has also asked for it through setListener or
 * getAdView. getAdViewType and createViewHolder then turn the loaded ad into a matching row
 * layout, and the report and log methods send tracking events on a background scheduler.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.ads.NativeAd;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdNative;
import com.flurry.android.ads.FlurryGender;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.FlurryNativeAdRenderer;
import com.mopub.nativeads.FlurryViewBinder;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.ViewBinder;
import com.syledor.tapatalkpro.activity.vip.VipPurchaseManager;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.FunctionConfig;
import com.syledor.tapatalkpro.bean.Topic;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.cache.TkForumAd;
import com.syledor.tapatalkpro.link.UrlBuilder;
import com.syledor.tapatalkpro.settings.ThemeSettings;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import app.base.BaseActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.observers.Subscribers;
import rx.schedulers.Schedulers;

public class AdManager {

    Context context;
    ForumStatus forumStatus;
    private Topic topic;
    String location;
    /**
     * Created on first use by reportAdShown or logAdClick, and only when a context exists.
     */
    AdEventLogger cacheLoader;
    /**
     * Queue of candidate ads. Index 0 is always the entry being tried, and a failed entry is
     * removed from the front.
     */
    private List<TkForumAd> ads = new ArrayList<>();
    TkForumAd currentAd;
    boolean requesting = false;// whether an ad is being loaded from SDK server
    private boolean loadPending = false;// whether someone called "getAdView" or "setListener" for current ad instance
    public boolean loaded = false;// whether we have loaded an ad in this instance
    private boolean shown = false;// whether we have shown an ad in this instance
    /**
     * Read once from FunctionConfig in the constructor. When the config is null this is false, so
     * the purchase dialog in reportAdShown never opens.
     */
    private boolean autoLaunchPurchase;

    /**
     * Callbacks for the caller that hosts the ad. Only onAdReady must be implemented; the others
     * default to no-ops.
     */
    public static abstract class AdManagerListener {
        public void onAdStart() {}

        public abstract void onAdReady(TkForumAd ad);

        public void onAdFailed() {}

        public void onAdClicked() {}
    }

    AdManagerListener listener;

    /**
     * Fills the queue from AdPlacementManager for the requested location and placement before any
     * loading starts, so call setTargeting before the first load if targeting is wanted.
     */
    public AdManager(Context context, ForumStatus forumStatus, Topic topic, String location, String placement) {
        this.context = context;
        this.forumStatus = forumStatus;
        FunctionConfig config = FunctionConfig.getFunctionConfig(context);
        this.autoLaunchPurchase = config != null && config.enableAutoLaunchPurchaseDialog();
        if (this.forumStatus != null) {
            int forumId = this.forumStatus.getId();
        }
        this.topic = topic;
        this.location = location;
        this.placement = placement;
        ads = AdPlacementManager.getForumAds(forumStatus, location, placement);
        this.functionConfig = FunctionConfig.getFunctionConfig(this.context);

        //deal with special cases
        if ("topic_detail".equals(location)) {
            if (!"inside".equals(placement)) {
                ads.addAll(AdPlacementManager.getForumAds(forumStatus, location, "inside"));
            }
            if (!"top".equals(placement)) {
                ads.addAll(AdPlacementManager.getForumAds(forumStatus, location, "top"));
            }
            if (!"bottom".equals(placement)) {
                ads.addAll(AdPlacementManager.getForumAds(forumStatus, location, "bottom"));
            }
        }
    }

    /**
     * Targeting values set by setTargeting and read only while a request is being built. An empty
     * value leaves its key out of the request.
     */
    private String forumId;
    private String breadCrumb;
    private String forumName;

    /**
     * loads the first ad in the queue
     */
    public void loadNextAd() {
        // An empty queue means every candidate has failed or none was configured, so nothing is
        // requested and no callback fires.
        if (StringUtils.isEmpty(ads)) {
            return;
        }
        currentAd = ads.get(0);
        if (currentAd == null) {
            return;
        }
        // Keeps one request in flight at a time and stops a second ad from loading once one is
        // ready. Repeated setListener or getAdView calls therefore do not start duplicate
        // requests.
        if (requesting || loaded) {
            return;
        }
        loaded = false;
        requesting = true;
        // The type string picks the SDK, and the body string is used as that network's ad unit or
        // placement id. An unknown type goes to skipCurrentAd.
        switch (currentAd.getType()) {
            case "mopub":
                if (context == null) {
                    return;
                }
                // MoPub mediates to other networks, so one view binder mapping the shared layout's
                // ids is registered with a renderer for each network it can return.
                MoPubNative mNative = new MoPubNative(context, currentAd.getBody(), new MopubNativeListener(this));
                ViewBinder viewBinder = new ViewBinder.Builder(R.layout.ad_native_mopub_render)
                        .mainImageId(R.id.ad_main)
                        .titleId(R.id.ad_title)
                        .textId(R.id.ad_content)
                        .callToActionId(R.id.ad_install_btn)
                        .privacyInformationIconImageId(R.id.ad_primacy_icon)
                        .addExtra("socialContextForAd", R.id.ad_advertiser)
                        .addExtra("key_advertiser", R.id.ad_advertiser)
                        .addExtra("ad_choices_container", R.id.ad_choice_container)
                        .build();
                mNative.registerAdRenderer(new FacebookAdRenderer(viewBinder));
                mNative.registerAdRenderer(new GooglePlayServicesAdRenderer(viewBinder));
                mNative.registerAdRenderer(new FlurryNativeAdRenderer(new FlurryViewBinder.Builder(viewBinder).build()));
                mNative.registerAdRenderer(new MoPubStaticNativeAdRenderer(viewBinder));
                reportAdRequest();
                mNative.makeRequest(null);
                break;
            case "dfp":
                if (context == null) {
                    return;
                }
                PublisherAdView adView = new PublisherAdView(context);
                // For both dfp and admob banners the ad size comes from the queue entry. The view
                // fills its parent and is centred so the banner sits in the middle of the row.
                adView.setAdSizes(currentAd.newAdSize());
                adView.setAdUnitId(currentAd.getBody());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                adView.setLayoutParams(params);
                adView.setFocusable(true);
                adView.setFocusableInTouchMode(true);
                adView.setAdListener(new PublisherBannerListener(this, adView));
                PublisherAdRequest adRequest = buildPublisherRequest();
                reportAdRequest();
                adView.loadAd(adRequest);
                break;
            case "admob":
                if (context == null) {
                    return;
                }
                AdView mAdView = new AdView(context);
                mAdView.setAdSize(currentAd.newAdSize());
                mAdView.setAdUnitId(currentAd.getBody());
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout
                        .LayoutParams.MATCH_PARENT);
                layoutParams.gravity = Gravity.CENTER;
                mAdView.setLayoutParams(layoutParams);
                mAdView.setFocusable(true);
                mAdView.setFocusableInTouchMode(true);
                mAdView.setAdListener(new AdmobBannerListener(AdManager.this, mAdView));

                // AdMob takes page targeting as network extras rather than custom targeting keys,
                // so all page data goes into this bundle.
                Bundle extras = new Bundle();

                // The colour follows the theme: light or no context gives e8e8e8, dark gives
                // 1c1d1e.
                String color = context == null ||
                        ThemeSettings.isLightTheme(context) ? "e8e8e8" : "1c1d1e";
                extras.putString("Color", color);

                if (forumStatus != null &&
                        forumStatus.tapatalkForum != null &&
                        !StringUtils.isEmpty(forumStatus.tapatalkForum.getShortUrl())) {
                    extras.putString("sitename", forumStatus.tapatalkForum.getShortUrl());
                }
                if (!StringUtils.isEmpty(forumId)) {
                    extras.putString("forum_id", forumId);
                    extras.putString("NodeID", forumId);
                }
                if (topic != null) {
                    extras.putString("thread_id", topic.getId());
                    extras.putString("ref", new UrlBuilder(context, forumStatus).
                            getThreadUrl(topic.getId(), topic.getTitle(), topic.getForumId(), topic.isAnn()));
                    extras.putString("PageID", topic.getId());
                    extras.putString("ThreadID", topic.getId());
                    extras.putString("PageType", "thread");
                    // Whitespace runs in the title become commas. "  Best  oil filter " is sent as
                    // "Best,oil,filter".
                    if (!StringUtils.isEmpty(topic.getTitle()))
                        extras.putString("PageTitle", topic.getTitle().trim().replaceAll("\\s+", ","));
                }
                if (!StringUtils.isEmpty(breadCrumb)) {
                    extras.putString("BreadCrumb", breadCrumb);
                }
                if (!StringUtils.isEmpty(forumName)) {
                    extras.putString("ForumName", forumName);
                }
                // Unlike the DFP path, the joined group ids are sent here without a "u" prefix.
                String userGroupID = StringUtils.join((Collection) forumStatus.getUserGroupId());
                if (!StringUtils.isEmpty(userGroupID)) {
                    extras.putString("UsergrpID", userGroupID);
                }
                // Without stored ad consent the request is flagged npa=1, which asks Google for
                // non-personalised ads.
                if (!UserSession.getInstance().hasAdConsent())
                    extras.putString("npa", "1");
                AdMobExtras adNetworkExtras = new AdMobExtras(extras);
                AdRequest.Builder test = new AdRequest.Builder().addNetworkExtras(adNetworkExtras);
                if (context != null) {
                    UserProfile profile = UserProfile.getInstance(context);
                    // Gender is sent as 0 for unknown, 1 for male, 2 for female. Any other profile
                    // value counts as unknown.
                    int genderType = 0;
                    if ("male".equalsIgnoreCase(profile.getGender())) {
                        genderType = 1;
                    } else if ("female".equalsIgnoreCase(profile.getGender())) {
                        genderType = 2;
                    }
                    test.setGender(genderType);
                    if (AdsUtils.getUserBirthDate(context) != null) {
                        test.setBirthday(AdsUtils.getUserBirthDate(context));
                    }
                    if (AdsUtils.getUserLocation(context) != null) {
                        test.setLocation(AdsUtils.getUserLocation(context));
                    }
                }
                AdRequest admobRequest = test.build();
                reportAdRequest();
                mAdView.loadAd(admobRequest);
                break;
            case "flurry":
                if (context == null) {
                    return;
                }
                // Flurry takes demographics through global FlurryAgent setters, not through a
                // per-request object.
                byte b = 0;
                UserProfile userProfile = UserProfile.getInstance(context);
                if ("male".equalsIgnoreCase(userProfile.getGender())) {
                    b = (byte) FlurryGender.MALE.getCode();
                } else if ("female".equalsIgnoreCase(userProfile.getGender())) {
                    b = (byte) FlurryGender.FEMALE.getCode();
                } else {
                    b = (byte) FlurryGender.UNKNOWN.getCode();
                }
                FlurryAgent.setGender(b);
                if (AdsUtils.getUserBirthDate(context) != null) {
                    // Age is the difference in calendar years between now and the birth date, so a
                    // birthday later in the current year is not taken into account.
                    FlurryAgent.setAge(new Date(System.currentTimeMillis()).getYear() - AdsUtils.getUserBirthDate(context).getYear());
                }
                FlurryAdNative flurryAdNative = new FlurryAdNative(context, currentAd.getBody());
                flurryAdNative.setListener(new FlurryNativeListener(AdManager.this));
                reportAdRequest();
                flurryAdNative.fetchAd();
                break;
            case "facebook":
                if (context == null) {
                    return;
                }
                // When the Facebook app is missing and config does not allow Facebook ads without
                // it, the entry is dropped silently and the next one is tried. Unlike
                // skipCurrentAd, the listener gets no onAdFailed.
                if(!AdsUtils.facebookAppInstalled && !functionConfig.isInsertFbAdsIfNoFbApp()){
                    requesting = false;
                    if (!StringUtils.isEmpty(ads)) {
                        ads.remove(0);
                    }
                    loadNextAd();
                    return;
                }
                NativeAd nativeAd = new NativeAd(context, currentAd.getBody());
                nativeAd.setAdListener(new FacebookNativeListener(AdManager.this, nativeAd));
                reportAdRequest();
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                break;
            case "dfp_native":
                if (context == null) {
                    return;
                }
                // Requests content-format native ads only, and asks for image URLs so the view
                // holder can load the images itself.
                AdLoader mLoader = new AdLoader.Builder(context, currentAd.getBody())
                        .forContentAd(new DfpContentAdListener(AdManager.this))
                        .withAdListener(new DfpNativeListener(AdManager.this))
                        .withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build()).build();
                PublisherAdRequest publisherAdRequest = buildPublisherRequest();
                reportAdRequest();
                mLoader.loadAd(publisherAdRequest);
                break;
            // Unknown types are treated as failures, so the listener hears onAdFailed before the
            // next entry is tried.
            default:
                skipCurrentAd();
                break;
        }
    }

    /**
     * skips to the next {@link TkForumAd} in {@link AdManager#ads}.
     * used in case of failure while loading current indexed ad.
     */
    final void skipCurrentAd() {
        // Called on failure. The listener gets onAdFailed for each failed entry, not just once
        // when the queue runs out. Clearing requesting before the recursive loadNextAd lets that
        // call pass its guard; otherwise the next entry would never be tried.
        if (listener != null) {
            listener.onAdFailed();
        }
        requesting = false;
        if (!StringUtils.isEmpty(ads)) {
            ads.remove(0);
        }
        loadNextAd();
    }

    final void onAdClosed() {
    }

    /**
     * showing an ad that is ready
     */
    final void showIfReady() {
        // Both conditions are needed: an ad has arrived (loaded), and a caller is waiting for it
        // (loadPending). Clearing loadPending first makes delivery happen once per request from a
        // caller.
        if (loaded && loadPending) {
            loadPending = false;
            // Facebook and MoPub entries are not reported as shown at this point.
            if (!currentAd.getType().equals("facebook") && !currentAd.getType().equals("mopub")) {
                reportAdShown(currentAd);
            }
            if (listener != null) {
                listener.onAdReady(currentAd);
            }
        }
    }

    /**
     * The AdView is known as view holder.
     * If the given view already holds the current view holder, its spacing is refreshed.
     * If an ad is loaded, the view of the (possibly new) view holder is returned.
     * Otherwise the listener is set and loading starts; the given view is returned.
     */
    public View getAdView(View convertView, ViewGroup parent, AdManagerListener listener) {
        // The same holder is being rebound, for example when a list row is recycled, so only its
        // spacing is refreshed and the existing ad view stays in place.
        if (convertView != null && convertView.getTag() instanceof AdViewHolder && convertView.getTag().equals(viewHolder)) {
            ((AdViewHolder) convertView.getTag()).applyAdSpacing();
        } else if (loaded) {
            // The holder is created and bound once per manager and reused later. Its layout type
            // is fixed by the ad that was loaded at that time.
            if(null == viewHolder) {
                viewHolder = createViewHolder(parent, getAdViewType());
                viewHolder.bindAd(this, null);
            }else{
                viewHolder.applyAdSpacing();
            }
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else {
            setListener(listener);
        }
        return convertView;
    }

    /**
     * The single view holder this manager hands out. It stays null until a loaded ad is first
     * requested through getAdView.
     */
    private AdViewHolder viewHolder = null;

    /**
     * Put static variables into the requests.
     * These are not dynamic variables
     */
    public void setTargeting(String forumId, String breadCrumb, String forumName) {
        this.forumId = forumId;
        this.breadCrumb = breadCrumb;
        this.forumName = forumName;
    }

    /**
     * Off by default. isSmallAd returns true for a loaded ad only when this is on and the entry is
     * marked small.
     */
    private boolean smallSizeAllowed = false;

    public void setSmallAllowed(boolean allowed) {
        smallSizeAllowed = allowed;
    }

    public boolean pendingReload = false;

    public void onAdPause() {
    }

    public boolean paused = false;

    /**
     * must be bind to some ad container before it is useful
     */
    public void setListener(AdManagerListener listener) {
        // A caller that registers before the ad has loaded gets it later through onAdLoaded and
        // showIfReady. A caller that registers afterwards gets it at once.
        this.listener = listener;
        loadPending = true;
        if (!loaded) {
            loadNextAd();
        } else {
            showIfReady();
        }
    }

    private String placement;

    public String getPlacement() {
        return placement;
    }

    private FunctionConfig functionConfig;
    public int getAdViewType() {
        // Chooses the layout from the network and from which asset the listeners stored. A missing
        // stored object, an unloaded ad or an unknown type gives EMPTY, which is an empty
        // container.
        if (currentAd == null || !loaded) {
            return AdViewType.EMPTY;
        }
        if(currentAd.getType().equals("mopub")) {
            return AdViewType.MOPUB;
        } else if (currentAd.getType().equals("dfp") || currentAd.getType().equals("admob")) {
            if (adView != null) {
                return AdViewType.VIEW_CONTAINER;
            } else {
                return AdViewType.EMPTY;
            }
        } else if (currentAd.getType().equals("flurry")) {
            if (flurryAd != null) {
                // Flurry uses the large call-to-action layout only when the ad is not small and
                // has a secHqImage asset.
                if (!isSmallAd() && flurryAd.getAsset("secHqImage") != null) {
                    return AdViewType.FLURRY_CTA;
                } else {
                    return AdViewType.FLURRY_NORMAL;
                }
            } else {
                return AdViewType.EMPTY;
            }
        } else if (currentAd.getType().equals("dfp_native")) {
            if (contentAd != null) {
                // A DFP content ad with no images falls back to the small layout even when the
                // small size is not allowed.
                if (!isSmallAd() && !StringUtils.isEmpty(contentAd.getImages())) {
                    return AdViewType.DFP_NORMAL;
                } else {
                    return AdViewType.DFP_SMALL;
                }
            } else {
                return AdViewType.EMPTY;
            }
        } else if (currentAd.getType().equals("facebook")) {
            if (facebookAd != null) {
                if (!isSmallAd()) {
                    return AdViewType.FACEBOOK_NORMAL;
                } else {
                    return AdViewType.FACEBOOK_SMALL;
                }
            } else {
                return AdViewType.EMPTY;
            }
        }

        return AdViewType.EMPTY;
    }

    /**
     * Creates the view holder for the given view type.
     */
    public static AdViewHolder createViewHolder(ViewGroup parent, int type) {
        // Inflates against the parent without attaching, so the caller controls when the view is
        // added. Any unmatched type, EMPTY included, gets the empty container.
        AdViewHolder result;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (type) {
            case AdViewType.FLURRY_NORMAL:
                result = new AdViewHolder.FlurryViewHolder(inflater.inflate(R.layout.ad_native_layout_small, parent, false));
                break;
            case AdViewType.FLURRY_CTA:
                result = new AdViewHolder.FlurryCtaViewHolder(inflater.inflate(R.layout.ad_native_layout_big_image, parent, false));
                break;
            case AdViewType.DFP_NORMAL:
                result = new AdViewHolder.AdmobFullContentViewHolder(inflater.inflate(R.layout.ad_native_dfp_bigimage, parent, false));
                break;
            case AdViewType.DFP_SMALL:
                result = new AdViewHolder.AdmobContentViewHolder(inflater.inflate(R.layout.ad_native_dfp_small, parent, false));
                break;
            case AdViewType.VIEW_CONTAINER:
                result = new AdViewHolder.ViewContainerAdViewHolder(inflater.inflate(R.layout.ad_banner, parent, false));
                break;
            case AdViewType.FACEBOOK_NORMAL:
                result = new AdViewHolder.FacebookMediaViewHolder(inflater.inflate(R.layout.ad_facebook_native_layout_big_image, parent, false));
                break;
            case AdViewType.FACEBOOK_SMALL:
                result = new AdViewHolder.FacebookAdViewHolder(inflater.inflate(R.layout.ad_native_layout_small, parent, false));
                break;
            case AdViewType.MOPUB:
                result = new AdViewHolder.MopubAdViewHolder(inflater.inflate(R.layout.ad_native_mopub, parent, false));
                break;
            case AdViewType.EMPTY:
            default:
                result = new AdViewHolder.EmptyAdViewHolder(inflater.inflate(R.layout.ad_container, parent, false));
        }

        return result;
    }

    /**
     * read-only method; whether the current ad should use its small layout
     */
    public boolean isSmallAd() {
        // With no current ad this returns true, so a missing ad is treated as small.
        if (currentAd == null) {
            return true;
        }
        boolean isOwnSmallAd = !StringUtils.isEmpty(currentAd.getSize()) && currentAd.getSize().equals("small");
        return smallSizeAllowed && isOwnSmallAd;
    }

    /**
     * Builds the DFP request from the same data as the AdMob branch. Colour, sitename and the npa
     * flag go in the AdMob adapter extras; the forum, breadcrumb, page and group values go in as
     * custom targeting keys.
     */
    private PublisherAdRequest buildPublisherRequest() {
        Bundle extras = new Bundle();
        String color = context == null || ThemeSettings.isLightTheme(context) ? "e8e8e8" : "1c1d1e";
        extras.putString("Color", color);

        if (forumStatus != null &&
                forumStatus.tapatalkForum != null &&
                !StringUtils.isEmpty(forumStatus.tapatalkForum.getShortUrl())) {
            extras.putString("sitename", forumStatus.tapatalkForum.getShortUrl());
        }
        if (!UserSession.getInstance().hasAdConsent())
            extras.putString("npa", "1");
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras);
        if (!StringUtils.isEmpty(forumId)) {
            builder.addCustomTargeting("forum_id", forumId);
            builder.addCustomTargeting("NodeID", forumId);
        }
        if (topic != null && forumStatus != null) {
            extras.putString("thread_id", topic.getId());
            extras.putString("ref", new UrlBuilder(context, forumStatus).
                    getThreadUrl(topic.getId(), topic.getTitle(), topic.getForumId(), topic.isAnn()));
            builder.addCustomTargeting("PageType", "thread");
        }
        if (!StringUtils.isEmpty(breadCrumb)) {
            builder.addCustomTargeting("BreadCrumb", breadCrumb);
        }
        if (!StringUtils.isEmpty(forumName)) {
            builder.addCustomTargeting("ForumName", forumName);
        }
        if (topic != null) {
            builder.addCustomTargeting("PageID", topic.getId());
            builder.addCustomTargeting("ThreadID", topic.getId());
            if (!StringUtils.isEmpty(topic.getTitle())) {
                builder.addCustomTargeting("PageTitle",
                        topic.getTitle().trim().replaceAll("\\s+", ","));
            }
        }
        String userGroupID = StringUtils.join((Collection) forumStatus.getUserGroupId());
        if (!StringUtils.isEmpty(userGroupID)) {
            // The joined group ids are prefixed with "u". A joined value of "3" is sent as "u3".
            builder.addCustomTargeting("UsergrpID", "u" + userGroupID);
        }
        if (context != null) {
            UserProfile profile = UserProfile.getInstance(context);
            int genderType = 0;
            if ("male".equalsIgnoreCase(profile.getGender())) {
                genderType = 1;
            } else if ("female".equalsIgnoreCase(profile.getGender())) {
                genderType = 2;
            }
            builder.setGender(genderType);
            if (AdsUtils.getUserBirthDate(context) != null) {
                builder.setBirthday(AdsUtils.getUserBirthDate(context));
            }
            if (AdsUtils.getUserLocation(context) != null) {
                builder.setLocation(AdsUtils.getUserLocation(context));
            }
        }
        return builder.build();
    }

    private void reportAdRequest() {
        // Fire-and-forget: the tracker runs on the IO scheduler, and the empty subscriber discards
        // its result and any error. Call this before the SDK request starts so the request is
        // recorded first.
        Observable.create(new AdRequestTracker(
                location,
                currentAd, forumStatus,
                context
        ), Emitter.BackpressureMode.BUFFER).
                subscribeOn(Schedulers.io())
                .subscribe(Subscribers.empty());
    }

    void reportAdShown(TkForumAd ad) {
        // After the first report this manager sends no more impressions, except for Facebook ads,
        // which are reported on every call.
        if (shown && !currentAd.getType().equals("facebook")) {
            return;
        }
        Observable.create(new AdImpressionTracker(location, currentAd, forumStatus, context),
                Emitter.BackpressureMode.BUFFER).
                subscribeOn(Schedulers.io()).
                subscribe(Subscribers.empty());

        if (cacheLoader == null) {
            if (context == null) {
                return;
            }
            cacheLoader = new AdEventLogger(context);
        }
        // Forum id 0 is used when there is no forum status.
        cacheLoader.logImpression(forumStatus == null ? 0 : forumStatus.getId(), ad, null);

        //show purchase dialog
        if (!shown && context instanceof BaseActivity) {
            // Counts shown ads in default preferences. The purchase dialog opens only when the
            // count is exactly 120 or 360, auto launch is enabled and the elapsed-time check
            // passes.
            int time = PreferenceUtil.getDefaultPrefs(context).getInt("show_ad_times", 0);
            if (autoLaunchPurchase &&
                    (time == 120 || time == 360) &&
                    (System.currentTimeMillis() - UserSession.getInstance().getCreatedTime() * 1000L >= 60 * 60 * 24 * 60)) {
                new VipPurchaseManager((BaseActivity) context).updateVipUi(false);
            }
            if (System.currentTimeMillis() - UserSession.getInstance().getCreatedTime() * 1000L >= 60 * 60 * 24 * 60) {
                // The counter is only advanced once the same elapsed-time condition holds. Until
                // then it stays put, so it cannot reach 120 early.
                PreferenceUtil.getDefaultPrefs(context).edit().putInt("show_ad_times", ++time).apply();
            }
        }
        // Set after the dialog check so that the dialog and counter logic runs at most once per
        // manager.
        shown = true;
    }

    void reportAdFailed(String message) {
        // Sent in the background, fire-and-forget like the other trackers.
        Observable.create(new AdFailedTracker(currentAd, message, location), Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .subscribe(Subscribers.empty());
    }

    void logAdClick(TkForumAd ad) {
        // Clicks are logged locally only, with forum id 0 when there is no forum status.
        if (cacheLoader == null) {
            if (context == null) {
                return;
            }
            cacheLoader = new AdEventLogger(context);
        }
        cacheLoader.logClick(forumStatus == null ? 0 : forumStatus.getId(), ad, null);
    }

    void reportAdLoaded() {
        Observable.create(new AdLoadedTracker(currentAd, location), Emitter.BackpressureMode.BUFFER)
                .subscribeOn(Schedulers.io())
                .subscribe(Subscribers.empty());
    }

    void onAdLoaded() {
        // Clearing requesting and setting loaded together makes loadNextAd refuse further requests
        // for this instance. onAdStart fires before onAdReady.
        requesting = false;
        loaded = true;
        if (listener != null) {
            listener.onAdStart();
        }
        showIfReady();
    }

    /**
     * View type ids returned by getAdViewType and accepted by createViewHolder. They must stay
     * distinct so a list adapter can tell the layouts apart.
     */
    public abstract class AdViewType {
        public static final int EMPTY = 2000;
        public static final int VIEW_CONTAINER = 2001;
        public static final int FLURRY_CTA = 2002;
        public static final int FLURRY_NORMAL = 2003;
        public static final int DFP_NORMAL = 2004;
        public static final int DFP_SMALL = 2005;
        public static final int FACEBOOK_NORMAL = 2006;
        public static final int FACEBOOK_SMALL = 2007;
        public static final int MOPUB = 2009;
    }

    /**
     * Loaded ad objects, one field per network. getAdViewType checks the one for the current type,
     * and a null field yields the EMPTY layout.
     */
    public View adView;
    public FlurryAdNative flurryAd;
    public NativeContentAd contentAd;
    public NativeAd facebookAd;
    public com.mopub.nativeads.NativeAd mopubAd;
}
