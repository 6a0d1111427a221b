/*
 * Static helpers that pass user data and consent choices to ad and analytics SDKs. A background Rx
 * pipeline checks installed packages for the Facebook app and stores the answer in a shared static
 * flag. Birth date and location are derived from the UserProfile singleton, or are null when
 * nothing usable is stored. A GDPR choice is first sent to the server through ProfileUpdater; only
 * in its reply callback does submitGdprChoice store it in UserSession and apply it to MoPub,
 * Google consent and Flurry through setGdprConsent.
 */
package com.syledor.tapatalkpro.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryConsent;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.mopub.common.MoPub;
import com.mopub.common.privacy.PersonalInfoManager;
import com.syledor.tapatalkpro.api.ProfileUpdater;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.bean.UserSession;
import com.syledor.tapatalkpro.net.ApiResponse;
import com.syledor.tapatalkpro.settings.SettingsActivity;
import com.syledor.tapatalkpro.util.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import rx.Emitter;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class AdsUtils {

    /**
     * Stays false until the asynchronous check below has delivered its result.
     */
    public static boolean facebookAppInstalled = false;

    public static void checkFacebookAppInstalled(Context context) {
        // Package lists are produced on a new thread, and the mapped Boolean is written to the
        // flag on the main thread.
        Observable.create(new InstalledAppsSource(context), Emitter.BackpressureMode.BUFFER)
                .map(new FacebookPackageFilter())
                .subscribeOn(Schedulers.newThread())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        facebookAppInstalled = aBoolean;
                    }
                });
    }

    public static Date getUserBirthDate(final Context context) {
        String compareDate = "";
        UserProfile userProfile = UserProfile.getInstance(context);
        String birthDate = userProfile.getBirthDate();
        String ageFrom = userProfile.getAgeRangeFrom();
        String ageTo = userProfile.getAgeRangeTo();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        Calendar calendar = Calendar.getInstance();

        // A stored birth date is used unless it is empty or one of the two listed values; a parse
        // failure is only logged and leaves the result null.
        if (!birthDate.equals("") && !birthDate.equals("1970-01-01") && !birthDate.equals("1970-01-02")) {
            compareDate = birthDate;
            try {
                date = simpleDateFormat.parse(compareDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (!ageFrom.equals("") && !ageTo.equals("")) {
            // Takes the midpoint of the range with integer division, e.g. 25 and 34 give 29, then
            // uses February 1 of the year 29 years back; a non-numeric bound throws
            // NumberFormatException out of this method.
            int age = (Integer.parseInt(ageFrom) + Integer.parseInt(ageTo))/2;
            compareDate = (calendar.get(Calendar.YEAR) - age) + "-02-01";
            try {
                date = simpleDateFormat.parse(compareDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return date;
    }

    /**
     * 1 grants MoPub consent and sets Google to personalized, 0 revokes it and sets
     * non-personalized, -1 only sets Google to unknown, and any other value changes neither.
     * Flurry is updated in every case, with tracking limited unless the value is 1.
     */
    public static void setGdprConsent(Context context, int gdprConsent) {
        boolean limitAdTrackingEnabled;
        Map<String, String> map = new HashMap<>();
        map.put("IAB", "");
        PersonalInfoManager manager = MoPub.getPersonalInformationManager();
        if (gdprConsent == 1) {
            if (manager != null)
                manager.grantConsent();
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            limitAdTrackingEnabled = false;
        } else if (gdprConsent == 0) {
            if (manager != null)
                manager.revokeConsent();
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            limitAdTrackingEnabled = true;
        } else if (gdprConsent == -1) {
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.UNKNOWN);
            limitAdTrackingEnabled = true;
        } else {
            limitAdTrackingEnabled = true;
        }
        FlurryAgent.updateFlurryConsent(new FlurryConsent(limitAdTrackingEnabled, map));
    }

    /**
     * On an OK reply the choice is saved and applied; on a null or failed reply 0 is saved and
     * applied instead, and any returned description is shown as an error toast.
     */
    public static void submitGdprChoice(final Context context, final int consent, final boolean showSettings) {
        HashMap<String, String> params = new HashMap<>();
        params.put("gdpr", consent + "");
        ProfileUpdater profileUpdater = new ProfileUpdater(context);
        profileUpdater.updateProfile(params, new ProfileUpdater.UpdateListener() {
            @Override
            public void onUpdated(ApiResponse responses) {
                if (responses != null && responses.isStatusOk()) {
                    UserSession.getInstance().saveInt("gdpr", consent);
                    AdsUtils.setGdprConsent(context, consent);
                    // context is cast to Activity here, so a true showSettings needs an Activity
                    // caller; the result comes back with request code 10.
                    if (showSettings) {
                        Intent intent = new Intent(context, SettingsActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.putExtra("channel", "settings");
                        intent.putExtra("from_manage_settings", true);
                        ((Activity)context).startActivityForResult(intent, 10);
                    }
                }
                else {
                    UserSession.getInstance().saveInt("gdpr", 0);
                    AdsUtils.setGdprConsent(context, 0);
                    if (responses != null) {
                        String msg = responses.getDescription();
                        StringUtils.showErrorToast(context, msg);
                    }
                }
            }
        });
    }

    public static Location getUserLocation(Context context) {
        UserProfile userProfile = UserProfile.getInstance(context);
        float Latitude = (float) userProfile.getLatitude();
        float Longitude = (float) userProfile.getLongitude();
        Location location = null;
        // Both coordinates, narrowed to float, must be nonzero, so a point exactly on the equator
        // or the prime meridian gives null just like an unset location.
        if (Longitude != 0 && Latitude != 0) {
            location = new Location("");
            location.setLatitude(Latitude);
            location.setLongitude(Longitude);
        }
        return location;
    }
}
