/*
 * Dialog fragment promoting another app. Its layout offers a close icon and a download button that
 * opens a store page. Every way out records the promotion as shown through
 * PreferenceUtil.setPromoteProShown: the close icon, the download button and any dismissal. The
 * flag is therefore set even if the user backs out.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.syledor.tapatalkpro.util.PreferenceUtil;
import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

public class PromoteProDialog extends DialogFragment {
    private Context context;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Kept in a field because the click listeners and onDismiss need it after this method
        // returns.
        context = this.getContext();
        View dialogView = getActivity().getLayoutInflater().inflate(R.layout.promote_pro_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        final Button btn = (Button) dialogView.findViewById(R.id.download);
        ImageView close = (ImageView) dialogView.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PromoteProDialog.this.dismiss();
                PreferenceUtil.setPromoteProShown(context);
            }
        });
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent marketIntent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.syledor.tapatalkHD"));
                // The store intent starts only when some app can handle the market URI, so a
                // device without one just records the flag.
                if (marketIntent.resolveActivity(context.getPackageManager()) != null) {
                    PromoteProDialog.this.startActivity(marketIntent);
                }
                PreferenceUtil.setPromoteProShown(context);
            }
        });

        // The background uses the dark-named frame variant when ThemeUtil selects the dark theme
        // resource.
        btn.setBackgroundResource(ThemeUtil.getThemedResource(getContext(), R.drawable.bg_rectangle_blue_frame, R.drawable.bg_rectangle_blue_frame_dark));

        return builder.create();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, so the close icon's own call repeats it.
        PreferenceUtil.setPromoteProShown(context);
    }
}
