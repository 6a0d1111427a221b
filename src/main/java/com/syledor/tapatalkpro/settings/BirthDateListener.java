/*
 * Handles the account screen's birthday picker. It formats the picked date and sends it as the
 * "birthday" field through ProfileUpdater. Only when the server answers OK does it save the date
 * in UserProfile and redraw the row whose data entry is "birth".
 */
package com.syledor.tapatalkpro.settings;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import com.syledor.tapatalkpro.api.ProfileUpdater;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.net.ApiResponse;

import java.util.HashMap;
import java.util.Locale;

/**
 * Sends the picked birthday (yyyy-MM-dd) to the server; on success it is stored in the profile
 * and the birthday row is redrawn.
 */
class BirthDateListener implements DatePickerDialog.OnDateSetListener {
    /**
     * Supplies the activity as the context for the update and the profile, and gives access to its
     * list adapter.
     */
    final TapatalkAccountSettingsActivity owner;

    BirthDateListener(TapatalkAccountSettingsActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        // DatePicker months start at 0, hence month + 1, so the first month is written "01". The
        // year is padded to four digits and the day to two, and Locale.US keeps the digits ASCII.
        final String birthday = String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, dayOfMonth);
        HashMap<String, String> fields = new HashMap<>();
        fields.put("birthday", birthday);
        new ProfileUpdater(owner).updateProfile(fields, new ProfileUpdater.UpdateListener() {
            @Override
            public void onUpdated(ApiResponse response) {
                // A null or failed response leaves both the stored birthday and the row unchanged.
                if (response != null && response.isStatusOk()) {
                    // The date is saved with the same pattern it was formatted with.
                    UserProfile.getInstance(owner).saveBirthday(birthday, "yyyy-MM-dd");
                    // indexOf("birth") gives the birthday row's position in the adapter's data, so
                    // only that row is redrawn.
                    owner.adapter.notifyItemChanged(owner.adapter.getData().indexOf("birth"));
                }
            }
        });
    }
}
