/*
 * Builds a form from custom profile fields passed in the arguments, moves focus between text
 * inputs with the keyboard's Next key, and validates and uploads the values when Save is tapped.
 * onCreateView must run first, so that fieldContainer exists when onActivityCreated adds one row
 * per field. onPrepareOptionsMenu adds the Save item with id 0, and onOptionsItemSelected handles
 * it. Each CustomFieldItem in fieldViews supplies the value for its field, while editTexts serves
 * only focus moves. The upload result goes to SaveCallback, which reads forumStatus and
 * profilesActivity from this fragment.
 */
package com.syledor.tapatalkpro.activity.forum.profile;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import app.base.BaseActivity;

import com.syledor.tapatalkpro.account.remote.ProfileUpdater;
import com.syledor.tapatalkpro.bean.ForumStatus;
import com.syledor.tapatalkpro.bean.UserProfile;
import com.syledor.tapatalkpro.ics.slidingMenu.login.CustomFieldItem;
import com.syledor.tapatalkpro.ics.slidingMenu.login.CustomRegisterField;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.ui.base.NoBackgroundFragment;
import com.syledor.tapatalkpro.util.StringUtils;
import com.syledor.tapatalkpro.util.toolkit.TkUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ProfileEditFragment extends NoBackgroundFragment {
    ForumStatus forumStatus;
    /**
     * This list is replaced by the "customFields" argument when that argument is present;
     * otherwise it stays empty and no rows are built.
     */
    private ArrayList<CustomRegisterField> customFields = new ArrayList<>();
    private LinearLayout fieldContainer;
    /**
     * Holds one entry per field row, in argument order, and is read again on save to collect the
     * values.
     */
    private ArrayList<CustomFieldItem> fieldViews = new ArrayList<>();
    /**
     * Created in onActivityCreated and used only for Next-key navigation.
     */
    private ArrayList<EditText> editTexts;
    ProfilesActivity profilesActivity;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        profilesActivity = (ProfilesActivity) getActivity();
        forumStatus = profilesActivity.getStatus();
        // getArguments is used without a check, so the fragment must be created with an arguments
        // bundle.
        Bundle arguments = getArguments();
        if (arguments.getSerializable("customFields") != null)
            customFields = (ArrayList<CustomRegisterField>) arguments.getSerializable("customFields");
        setupActionBar();
        editTexts = new ArrayList<>();
        if (customFields != null) {
            for (int i = 0; i < customFields.size(); i++) {
                CustomFieldItem fieldsListItem = new CustomFieldItem(profilesActivity, customFields.get(i));
                fieldViews.add(fieldsListItem);
                View view = fieldsListItem.createView(fieldContainer);
                fieldContainer.addView(view);
                // Each row adds one entry here, so index i of editTexts matches row i of
                // fieldViews.
                try {
                    EditText editText = view.findViewById(R.id.required_field_item_value_et);
                    editTexts.add(editText);
                } catch (Exception e) {
                }
            }
        }
        // "Next" moves focus to the following editable field, or hides the keyboard on the last one
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Scans for the input that raised the action. Example with three inputs: Next on
                // input 0 focuses input 1 and consumes the event, while Next on input 2, the last
                // one, hides the keyboard. A following input whose input type is 0 also ends with
                // the keyboard hidden instead of receiving focus.
                for (int i = 0; i < editTexts.size(); i++) {
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        if (editTexts.get(i).equals(v)) {
                            if (i == editTexts.size() - 1 || editTexts.get(i + 1).getInputType() == 0) {
                                TkUtils.hideSoftKeyboard(profilesActivity, v);
                            } else {
                                editTexts.get(i + 1).requestFocus();
                                return true;
                            }
                        }
                    }
                }
                // False is returned when the keyboard was hidden or the action was not Next, which
                // leaves the platform's default handling in place.
                return false;
            }
        };
        // One shared listener serves every input and tells them apart by comparing the source
        // view.
        for (int i = 0; i < editTexts.size(); i++)
            editTexts.get(i).setOnEditorActionListener(onEditorActionListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 0 is the Save item added in onPrepareOptionsMenu.
            case 0:
                TkUtils.hideSoftKeyboard(profilesActivity);
                HashMap<String, Object> customFieldsValue = new HashMap<>();
                for (int i = 0; i < fieldViews.size(); i++) {
                    CustomFieldItem fieldViewItem = fieldViews.get(i);
                    CustomRegisterField customRegisterField = fieldViewItem.getField();
                    String key = customRegisterField.key;
                    String value = fieldViewItem.getValue();
                    // A required field with an empty value shows a toast naming the field and sets
                    // the map to null. This stops the loop and also skips the upload below.
                    if (customRegisterField.require && value.equals("")) {
                        StringUtils.showToast(profilesActivity, customRegisterField.name + getString(R.string.requied_field_cannot_empty));
                        customFieldsValue = null;
                        break;
                    } else {
                        // A birthday field is saved locally with its format as soon as it is
                        // reached, so it stays saved even if a later required field fails
                        // validation and nothing is uploaded.
                        if (customRegisterField.isBirthday()) {
                            UserProfile savedProfile = UserProfile.getInstance(profilesActivity);
                            savedProfile.saveBirthday(value, customRegisterField.format);
                        }
                        // What is stored depends on the field type. Text and text-area values are
                        // encoded, checkbox fields store the checkbox value, and radio and
                        // drop-down fields store the selected value. A field of any other type is
                        // left out of the map.
                        if (customRegisterField.isInputType()|| customRegisterField.isTextAreaType())
                            customFieldsValue.put(key, StringUtils.encodeValue(value));
                        if (customRegisterField.isCheckBoxType())
                            customFieldsValue.put(key, fieldViewItem.getCheckBoxValue());
                        if (customRegisterField.isRadioType() || customRegisterField.isDropType())
                            customFieldsValue.put(key, fieldViewItem.getSelectedValue());
                    }
                }

                // Only a map that passed validation for every field is sent.
                if (customFieldsValue != null) {
                    ProfileUpdater poster = new ProfileUpdater(profilesActivity, forumStatus);
                    poster.updateProfile(customFieldsValue, new SaveCallback(this));
                }
                break;
            // Up restores the activity's toolbar style and hides the keyboard, and the event still
            // reaches the superclass below.
            case android.R.id.home:
                profilesActivity.styleToolbar();
                TkUtils.hideSoftKeyboard(profilesActivity);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns early when the host is not a BaseActivity or has no action bar. Otherwise it shows a
     * plain edit_profile title with Up enabled, no subtitle and no custom view.
     */
    private void setupActionBar() {
        if (getActivity() == null || !(getActivity() instanceof BaseActivity)) {
            return;
        }
        BaseActivity activity = (BaseActivity)getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar == null) {
            return;
        }
        activity.hideNavSpinner();
        actionBar.setDisplayShowCustomEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle((CharSequence) null);
        actionBar.setTitle(R.string.edit_profile);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.profile_edit, container, false);
        fieldContainer =  rootView.findViewById(R.id.required_field_container);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reapplies the action bar setup each time the fragment is shown again.
        if (!hidden) {
            setupActionBar();
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Removing group 0 first keeps repeated menu preparation from adding a second Save item.
        menu.removeGroup(0);
        // Before onActivityCreated sets profilesActivity, the menu gets no Save item at all.
        if (profilesActivity == null) {
            return;
        }
        MenuItem item =
                menu.add(0, 0, 3, getString(R.string.dlg_save_button));
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ThemeManager.getInstance().tintMenu(profilesActivity, 0);
    }
}
