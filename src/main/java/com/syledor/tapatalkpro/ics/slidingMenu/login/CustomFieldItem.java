package com.syledor.tapatalkpro.ics.slidingMenu.login;

import android.app.Activity;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

/**
 * The editor of one custom profile field: a text box for input and textarea fields, check boxes
 * for cbox, radio buttons for radio and a drop-down for drop. Options come as "value=label"
 * pairs separated by "|"; what is sent back is the values.
 */
public class CustomFieldItem {

    private Activity activity;
    private CustomRegisterField field;
    private EditText editText;
    private ArrayList<CheckBox> checkBoxes = new ArrayList<>();
    private RadioGroup radioGroup;
    private Spinner spinner;
    private ArrayList<String> optionValues = new ArrayList<>();
    private ArrayList<String> optionLabels = new ArrayList<>();

    public CustomFieldItem(Activity activity, CustomRegisterField field) {
        this.activity = activity;
        this.field = field;
        if (field.options != null && field.options.length() > 0) {
            for (String option : field.options.split("\\|")) {
                int eq = option.indexOf('=');
                optionValues.add(eq < 0 ? option : option.substring(0, eq));
                optionLabels.add(eq < 0 ? option : option.substring(eq + 1));
            }
        }
    }

    public CustomRegisterField getField() {
        return field;
    }

    private String current() {
        String value = field.value;
        return value == null || value.length() == 0 ? (field.defaultValue == null ? "" : field.defaultValue) : value;
    }

    /** The field's name with its description under it, then its editor. */
    public View createView(ViewGroup parent) {
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView nameView = new TextView(activity);
        nameView.setText(field.require ? field.name + " *" : field.name);
        layout.addView(nameView);
        if (field.description != null && field.description.length() > 0) {
            TextView descriptionView = new TextView(activity);
            descriptionView.setText(field.description);
            layout.addView(descriptionView);
        }
        String value = current();
        if (field.isCheckBoxType()) {
            ArrayList<String> checked = new ArrayList<>();
            for (String each : value.split(",")) {
                checked.add(each.trim());
            }
            for (int i = 0; i < optionValues.size(); i++) {
                CheckBox checkBox = new CheckBox(activity);
                checkBox.setText(optionLabels.get(i));
                checkBox.setChecked(checked.contains(optionValues.get(i)));
                checkBoxes.add(checkBox);
                layout.addView(checkBox);
            }
        } else if (field.isRadioType()) {
            radioGroup = new RadioGroup(activity);
            for (int i = 0; i < optionValues.size(); i++) {
                RadioButton button = new RadioButton(activity);
                button.setId(View.generateViewId());
                button.setText(optionLabels.get(i));
                radioGroup.addView(button);
                if (optionValues.get(i).equals(value)) {
                    radioGroup.check(button.getId());
                }
            }
            layout.addView(radioGroup);
        } else if (field.isDropType()) {
            spinner = new Spinner(activity);
            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, optionLabels);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            int index = optionValues.indexOf(value);
            if (index >= 0) {
                spinner.setSelection(index);
            }
            layout.addView(spinner);
        } else {
            editText = new EditText(activity);
            // Every text box carries this id, by which the edit screen finds it, so none saves its
            // own state: recreated, each box shows its field's value, not one box's text in all.
            editText.setId(R.id.required_field_item_value_et);
            editText.setSaveEnabled(false);
            editText.setText(value);
            if (field.isTextAreaType()) {
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
                editText.setMinLines(3);
            } else {
                editText.setInputType(InputType.TYPE_CLASS_TEXT);
                editText.setImeOptions(android.view.inputmethod.EditorInfo.IME_ACTION_NEXT);
            }
            layout.addView(editText);
        }
        return layout;
    }

    /** The text typed, or for the other kinds what they send; never null. */
    public String getValue() {
        if (editText != null) {
            return editText.getText().toString();
        }
        if (field.isCheckBoxType()) {
            return getCheckBoxValue();
        }
        return getSelectedValue();
    }

    /** The values of the ticked boxes, joined by commas. */
    public String getCheckBoxValue() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < checkBoxes.size(); i++) {
            if (checkBoxes.get(i).isChecked()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(optionValues.get(i));
            }
        }
        return sb.toString();
    }

    /** The value of the chosen radio button or drop-down entry; "" when none is chosen. */
    public String getSelectedValue() {
        if (spinner != null) {
            int position = spinner.getSelectedItemPosition();
            return position >= 0 && position < optionValues.size() ? optionValues.get(position) : "";
        }
        if (radioGroup != null) {
            int checked = radioGroup.indexOfChild(radioGroup.findViewById(radioGroup.getCheckedRadioButtonId()));
            return checked >= 0 && checked < optionValues.size() ? optionValues.get(checked) : "";
        }
        return "";
    }
}
