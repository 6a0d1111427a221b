/*
 * Builds query URLs for the ad server and sends them with NetworkClient. Banner and native
 * requests share buildAdUrl, where the type string picks the extra flags, while
 * sendDefaultNativeAd builds a shorter URL with no forum data. Only sendNativeAd handles the
 * response, storing the returned ad list on the forum and in the database; the other requests pass
 * a null callback. The forum-based requests do nothing when ForumStatus is null.
 */
package com.syledor.tapatalkpro.ads;

import android.content.Context;

import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.cache.DaoManager;
import com.syledor.tapatalkpro.forumdb.ForumRepository;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.util.ProfileClickHandler;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tools.json.NetworkClient;
import com.syledor.tools.request.BaseUrls;

import java.util.Collection;

/*
Class for sending ad requests to the backend api
 */
public class AdRequestSender {

    private Context context;
    /**
     * Only the exact strings ad_type_banner and ad_type_native add type flags; any other value
     * gets the common flags alone, and a null adType throws. location and pos are used only for
     * banners. For forum id 12 and the native type, the URL starts ?tfid=12, then the fid, then
     * can_gemini, can_dfp, can_admob and can_native set to 1.
     */
    private String buildAdUrl(ForumStatus forumStatus, String fid, String location, int pos, String adType){
        String url = "https://ads.forumapp.example/pt_get_ad.php";
        url = url + "?tfid=" + forumStatus.getId();
        url = url + "&fid=" + StringUtils.toSafeString(fid);
        url = url + "&can_gemini=1";
        url = url + "&can_dfp=1";
        url = url + "&can_admob=1";
        if (adType.equals("ad_type_banner")){
            url = url + "&can_300x250=1";
            url = url + "&can_300x100=1";
            if (!StringUtils.isEmpty((CharSequence) location)) {
                url = url + "&from=" + location;
            }
            url = url + "&posts_in_page=" + pos;
        } else if (adType.equals("ad_type_native")) {
            url = url + "&can_native=1";
        }
        if (!StringUtils.isEmpty((CharSequence) forumStatus.getAdsDisabledGroup())) {
            url = url + "&no_ad_usergroup=" + forumStatus.getAdsDisabledGroup();
        }
        // Logged-in users send their group ids joined into one string, and guests send the forum's
        // guest group id. Both go in in_usergroup and are dropped when empty.
        if (forumStatus.isLogin()) {
            String ugid = StringUtils.join((Collection<?>) forumStatus.getUserGroupId());
            if (!StringUtils.isEmpty((CharSequence) ugid)) {
                url = url + "&in_usergroup=" + ugid;
            }
        } else {
            String ugid = forumStatus.getGuestGroupId();
            if (!StringUtils.isEmpty((CharSequence) ugid)) {
                url = url + "&in_usergroup=" + ugid;
            }
        }
        // An account id of -1 means none, so au_id is left out.
        int auid = UserSession.getInstance().getAuId();
        if (auid != -1) {
            url = url + "&au_id=" + auid;
        }
        // Uses the device id cached on ProfileClickHandler and reads and formats one from the
        // context only when that cache is null.
        url = url + "&device_id=" + (ProfileClickHandler.cachedDeviceId == null ? StringUtils.formatDeviceId(StringUtils.readDeviceId(context)) : ProfileClickHandler.cachedDeviceId);
        url = url + "&" + BaseUrls.appKeyAndIdParams();
        url = url + "&locale=" + StringUtils.getLocale(context);
        url = url + "&build=" + 30550009;
        url += "&build_time=1583409076";
        // Only spaces are escaped here; other values go into the URL as they are.
        return url.replaceAll(" ", "%20");
    }

    /**
     * Sends a native ad request with no forum, group or type data beyond can_native; with a null
     * callback the response is not used here.
     */
    public void sendDefaultNativeAd() {
        String url = "https://ads.forumapp.example/pt_get_ad.php";
        url = url + "?can_native=1";
        int auid = UserSession.getInstance().getAuId();
        if (auid != -1) {
            url = url + "&au_id=" + auid;
        }
        url = url + "&device_id=" + (ProfileClickHandler.cachedDeviceId == null ? StringUtils.formatDeviceId(StringUtils.readDeviceId(context)) : ProfileClickHandler.cachedDeviceId);
        url = url + "&" + BaseUrls.appKeyAndIdParams();
        url = url + "&locale=" + StringUtils.getLocale(context);
        url = url + "&build=" + 30550009;
        url += "&build_time=1583409076";
        String adUrl = url.replaceAll(" ", "%20");
        NetworkClient client = new NetworkClient(context);
        client.request(adUrl, null);
    }

    public AdRequestSender(Context context) {
        this.context = context;
    }

    public void sendNativeAd(ForumStatus forumStatus, String fid){
        if (forumStatus == null)return;
        // The native branch of buildAdUrl ignores the null location and the 0 pos.
        String adUrl = buildAdUrl(forumStatus, fid, null, 0, "ad_type_native");
        NetworkClient client = new NetworkClient(context);
        client.request(adUrl, storeForumAds(forumStatus));
    }

    /**
     * The ad server answers the forum's ad configuration for the request: it becomes the forum's
     * ad list, kept on the forum and stored in place of the old one.
     */
    private NetworkClient.ResponseCallback storeForumAds(final ForumStatus forumStatus) {
        return new NetworkClient.ResponseCallback() {
            @Override
            public void onSuccess(Object response) {
                ApiResponse apiResponse = ApiResponse.parse(response);
                // A failed or empty answer leaves both the forum's ad list and the stored ads
                // untouched.
                if (!ApiResponse.isOk(apiResponse) || apiResponse.getDataObject() == null) {
                    return;
                }
                forumStatus.tapatalkForum.setForumAd(ForumAd.parse(apiResponse.getDataObject(), forumStatus.getId()));
                // Deleting first matters because insertOrReplace only overwrites rows with
                // matching keys, so stored ads missing from the new list would otherwise remain.
                ForumRepository.deleteAds(forumStatus.getId());
                DaoManager.getForumAdDao().insertOrReplaceInTx(forumStatus.tapatalkForum.getForumAdList());
            }
        };
    }

    public void sendBannerAd(ForumStatus forumStatus, String fid, String location, int pos) {
        if (forumStatus == null)return;
        String adUrl = buildAdUrl(forumStatus, fid, location, pos, "ad_type_banner");
        NetworkClient client = new NetworkClient(context);
        client.request(adUrl, null);
    }

}
