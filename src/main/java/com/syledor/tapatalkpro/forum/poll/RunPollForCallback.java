/*
 * Applies the run time picked in the expiration dialog. It shows the chosen label and converts the
 * choice into a day count stored in the activity's timeLength. onActionIndex records the picked
 * position and onAction reads it, so the position must be recorded before onAction runs for the
 * new choice to take effect.
 */
package com.syledor.tapatalkpro.forum.poll;

import android.view.View;

import androidx.core.app.DateUtil;

import app.dialog.ActionCallback;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

class RunPollForCallback implements ActionCallback {
    final CreatePollActivity activity;
    RunPollForCallback(CreatePollActivity activity) { this.activity = activity; }

    @Override
    public void onAction() {
        // The label is taken from expirationTimes at the same index, so that array needs an entry
        // for every index the dialog can return.
        activity.pollTimeView.setVisibility(View.VISIBLE);
        activity.pollTimeView
            .setText(activity.expirationTimes[activity.selectedTimeIndex]);
        try {
            int y = 0;
            int m = 0;
            int d = 0;
            // Taken before the calendar below, as the start of the day count.
            Date currentDate = new Date();
            // Each index maps to an offset in years, months or days. Index 0, or any index above
            // 17, leaves all three at zero, so the end date is today.
            switch (activity.selectedTimeIndex) {
                case 1:
                    y = 0;
                    m = 0;
                    d = 1;
                    break;
                case 2:
                    y = 0;
                    m = 0;
                    d = 2;
                    break;
                case 3:
                    y = 0;
                    m = 0;
                    d = 3;
                    break;
                case 4:
                    y = 0;
                    m = 0;
                    d = 4;
                    break;
                case 5:
                    y = 0;
                    m = 0;
                    d = 5;
                    break;
                case 6:
                    y = 0;
                    m = 0;
                    d = 6;
                    break;
                case 7:
                    y = 0;
                    m = 0;
                    d = 7;
                    break;
                // From here the steps grow: 14 and 21 days, then 1 to 6 months, then 1 and 2
                // years.
                case 8:
                    y = 0;
                    m = 0;
                    d = 14;
                    break;
                case 9:
                    y = 0;
                    m = 0;
                    d = 21;
                    break;
                case 10:
                    y = 0;
                    m = 1;
                    d = 0;
                    break;
                case 11:
                    y = 0;
                    m = 2;
                    d = 0;
                    break;
                case 12:
                    y = 0;
                    m = 3;
                    d = 0;
                    break;
                case 13:
                    y = 0;
                    m = 4;
                    d = 0;
                    break;
                case 14:
                    y = 0;
                    m = 5;
                    d = 0;
                    break;
                case 15:
                    y = 0;
                    m = 6;
                    d = 0;
                    break;
                case 16:
                    y = 1;
                    m = 0;
                    d = 0;
                    break;
                case 17:
                    y = 2;
                    m = 0;
                    d = 0;
                    break;
            }
            Calendar calendar = Calendar.getInstance();
            int defaultDay = calendar.get(Calendar.DAY_OF_MONTH);
            int defaultMonth = calendar.get(Calendar.MONTH);
            int defaultYear = calendar.get(Calendar.YEAR);
            // Calendar is lenient by default, so overflowing fields roll over. On 31 January, one
            // month gives 31 February, which becomes 3 March in a non-leap year. The time of day
            // stays that of now.
            calendar.set(defaultYear + y, defaultMonth + m, defaultDay + d);
            long time = calendar.getTimeInMillis();
            Date date = new Date(time);
            // The stored value is the count DateUtil.daysBetween gives between now and that date.
            // A ParseException is printed and leaves timeLength unchanged.
            activity.timeLength = DateUtil.daysBetween(currentDate,
                date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActionIndex(int position) {
        // Only records the position; the label and day count are applied in onAction.
        activity.selectedTimeIndex = position;
    }
}
