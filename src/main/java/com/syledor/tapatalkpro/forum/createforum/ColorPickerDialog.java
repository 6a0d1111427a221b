/*
 * Builds and shows a modal dialog where the user picks one of 48 fixed colors from a four-column
 * grid. showColorPicker resolves the colors from resources, derives a "#rrggbb" string for each,
 * wraps a RecyclerView backed by CoverColorAdapter in a centering layout, and shows it in an
 * AlertDialog with OK and an optional Cancel button. Taps, OK and Cancel each go through a helper
 * (ColorSelectBridge, OkClickListener, CancelClickListener) that receives this instance, and
 * results go out through ColorPickerCallback. The dialog, adapter and lists are fields filled only
 * by showColorPicker, so they stay null or empty until it has run.
 */
package com.syledor.tapatalkpro.forum.createforum;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.syledor.tapatalkpro.view.ForumGridDecoration;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

/**
 * ColorPickerDialog is a dialog to show 48 colors for user to select a cover color tint
 */
public class ColorPickerDialog {

    /**
     * Used for resource lookups, for creating views, and as the dialog builder's context.
     */
    private Context context;
    /**
     * colors and colorHexes are parallel: the same index holds a color and its "#rrggbb" text.
     */
    ArrayList<Integer> colors = new ArrayList<>();
    ArrayList<String> colorHexes = new ArrayList<>();
    /**
     * Null until showColorPicker runs, and replaced on every call.
     */
    androidx.appcompat.app.AlertDialog dialog;
    /**
     * Rebuilt on every showColorPicker call, and holds the grid's current selection.
     */
    CoverColorAdapter colorAdapter;
    private RelativeLayout pickerLayout;
    ColorPickerCallback callback;

    /**
     * Only stores its arguments; no views or colors are created until showColorPicker.
     */
    public ColorPickerDialog(Context context, ColorPickerCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Implemented by the caller; onColorChosen carries a grid position along with the color and
     * its text, onColorPicked only the color and its text.
     */
    public interface ColorPickerCallback {
        void onColorChosen(int position, Integer color, String color_hex);

        void onColorPicked(Integer color, String color_hex);
    }

    /**
     * Each call creates a new color list, views, adapter and dialog; currentColor is expected in
     * the same "#rrggbb" form that colorHexes holds.
     */
    public void showColorPicker(String currentColor, boolean showCancelButton) {
        // Holds 48 entries in grid order. The first one gets the black check icon in
        // CoverColorAdapter.
        colors = new ArrayList<Integer>();
        // Index order here sets the grid order and the index shared with colorHexes, so reordering
        // these lines moves both the cells and the preselected position.
        colors.add(ContextCompat.getColor(context, R.color.background_gray_f8));
        colors.add(ContextCompat.getColor(context, R.color.create_color2));
        colors.add(ContextCompat.getColor(context, R.color.create_color3));
        colors.add(ContextCompat.getColor(context, R.color.create_color4));
        colors.add(ContextCompat.getColor(context, R.color.create_color5));
        colors.add(ContextCompat.getColor(context, R.color.create_color6));
        colors.add(ContextCompat.getColor(context, R.color.create_color7));
        colors.add(ContextCompat.getColor(context, R.color.create_color8));
        colors.add(ContextCompat.getColor(context, R.color.create_color9));
        colors.add(ContextCompat.getColor(context, R.color.create_color10));
        colors.add(ContextCompat.getColor(context, R.color.create_color11));
        colors.add(ContextCompat.getColor(context, R.color.create_color12));
        colors.add(ContextCompat.getColor(context, R.color.create_color13));
        colors.add(ContextCompat.getColor(context, R.color.create_color14));
        colors.add(ContextCompat.getColor(context, R.color.create_color15));
        colors.add(ContextCompat.getColor(context, R.color.create_color16));
        colors.add(ContextCompat.getColor(context, R.color.create_color17));
        colors.add(ContextCompat.getColor(context, R.color.create_color18));
        colors.add(ContextCompat.getColor(context, R.color.create_color19));
        colors.add(ContextCompat.getColor(context, R.color.create_color20));
        colors.add(ContextCompat.getColor(context, R.color.create_color21));
        colors.add(ContextCompat.getColor(context, R.color.create_color22));
        colors.add(ContextCompat.getColor(context, R.color.create_color23));
        colors.add(ContextCompat.getColor(context, R.color.create_color24));
        colors.add(ContextCompat.getColor(context, R.color.create_color25));
        colors.add(ContextCompat.getColor(context, R.color.create_color26));
        colors.add(ContextCompat.getColor(context, R.color.create_color27));
        colors.add(ContextCompat.getColor(context, R.color.create_color28));
        colors.add(ContextCompat.getColor(context, R.color.create_color29));
        colors.add(ContextCompat.getColor(context, R.color.create_color30));
        colors.add(ContextCompat.getColor(context, R.color.create_color31));
        colors.add(ContextCompat.getColor(context, R.color.create_color32));
        colors.add(ContextCompat.getColor(context, R.color.create_color33));
        colors.add(ContextCompat.getColor(context, R.color.create_color34));
        colors.add(ContextCompat.getColor(context, R.color.create_color35));
        colors.add(ContextCompat.getColor(context, R.color.create_color36));
        colors.add(ContextCompat.getColor(context, R.color.create_color37));
        colors.add(ContextCompat.getColor(context, R.color.create_color38));
        colors.add(ContextCompat.getColor(context, R.color.create_color39));
        colors.add(ContextCompat.getColor(context, R.color.create_color40));
        colors.add(ContextCompat.getColor(context, R.color.create_color41));
        colors.add(ContextCompat.getColor(context, R.color.create_color42));
        colors.add(ContextCompat.getColor(context, R.color.create_color43));
        colors.add(ContextCompat.getColor(context, R.color.create_color44));
        colors.add(ContextCompat.getColor(context, R.color.create_color45));
        colors.add(ContextCompat.getColor(context, R.color.create_color46));
        colors.add(ContextCompat.getColor(context, R.color.create_color47));
        colors.add(ContextCompat.getColor(context, R.color.create_color48));

        // put hex colors to the color_hexes
        for (Integer color : colors) {

            // toHexString gives lowercase digits with no leading zeros. An opaque color has alpha
            // ff and 8 digits, so 0xFF336699 becomes "ff336699", then "#336699".
            String hexColor = String.valueOf(Integer.toHexString(color));

            // if the hex has 8 digits drop the leading alpha byte
            if (hexColor.length() == 8) {
                hexColor = hexColor.substring(2);
            }

            // The "#" prefix puts entries in the same form as currentColor, so the
            // contains/indexOf lookup below can match.
            colorHexes.add("#" + hexColor);
        }

        // The wrapper lets the wrap-content grid be centered inside whatever width the dialog
        // gives its custom view.
        pickerLayout = new RelativeLayout(context);
        pickerLayout.setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        RecyclerView recyclerView = new RecyclerView(context);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without this rule the grid would sit at the top left when the dialog is wider than the
        // grid.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        pickerLayout.addView(recyclerView, params);

        // Taps reach callback.onColorChosen at once through ColorSelectBridge. onColorPicked comes
        // only from the OK button.
        colorAdapter = new CoverColorAdapter(context, colors, new ColorSelectBridge(ColorPickerDialog.this));

        // Span count 4 must match decoration.setSpanCount. 48 colors fill 12 rows.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 4);
        ForumGridDecoration decoration = new ForumGridDecoration();
        // Items get 5 dp of spacing and rows get 12 dp, both passed through dpToPx so the gaps
        // scale with screen density.
        decoration.setItemSpace(androidx.core.app.AppHelpers.dpToPx(context, 5.0F));
        int space = androidx.core.app.AppHelpers.dpToPx(context, 12.0F);
        decoration.setSpanCount(4);
        decoration.setLineSpace(space);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(colorAdapter);
        recyclerView.addItemDecoration(decoration);

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context);
        builder.setTitle(context.getResources().getString(R.string.select_a_color));
        builder.setView(pickerLayout);
        // OkClickListener receives this whole instance rather than a chosen value, since the
        // selection is only known when OK is pressed.
        builder.setPositiveButton(R.string.ok, new OkClickListener(ColorPickerDialog.this));

        // The back key and touches outside no longer dismiss the dialog, so it closes only through
        // its buttons; with showCancelButton false, OK is the only way out.
        builder.setCancelable(false);

        // The cancel button is added only on request. OK is always present.
        if (showCancelButton)
            builder.setNegativeButton(R.string.cancel, new CancelClickListener(ColorPickerDialog.this));

        // This is stored so CancelClickListener can dismiss it.
        dialog = builder.show();

        // currentColor must match exactly, including lowercase digits. Otherwise nothing is
        // preselected, and OK reports nothing until a color is tapped.
        if (colorHexes.contains(currentColor)) {
            // indexOf returns the first match, so if two resources resolved to the same hex
            // string, the earlier grid position is preselected.
            int position = colorHexes.indexOf(currentColor);
            // This runs after the adapter is attached and the dialog is shown, so the preselection
            // is applied to the live adapter.
            colorAdapter.setSelectedPosition(position);
        }
    }


}
