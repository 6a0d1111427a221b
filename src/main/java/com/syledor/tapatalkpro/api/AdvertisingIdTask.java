/*
 * Reads the device's advertising id on a background thread, then on the main thread stores it on
 * the owning LocationSearchHelper and starts its search. Any exception is printed and leaves the
 * id null, and the search starts anyway.
 */
package com.syledor.tapatalkpro.api;

import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.syledor.tapatalkpro.TapatalkApp;

class AdvertisingIdTask extends AsyncTask<Void, Void, String> {
    final LocationSearchHelper owner;

    AdvertisingIdTask(LocationSearchHelper locationSearchHelper) {
        this.owner = locationSearchHelper;
    }

    @Override
    protected String doInBackground(Void... params) {
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(TapatalkApp.getInstance());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info != null ? info.getId() : null;
    }

    @Override
    protected void onPostExecute(String result) {
        this.owner.adId = result;
        this.owner.startSearch();
    }
}
