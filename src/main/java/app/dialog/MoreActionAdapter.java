/*
 * List adapter for a two-entry action menu. It holds the keys new_topic and new_poll in a fixed
 * order and, for each row, maps the key to a label string and a theme-dependent icon. Rows are
 * inflated once and then reused through a ViewHolder stored in the view's tag.
 */
package app.dialog;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledor.tapatalkpro.util.ThemeUtil;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;

public class MoreActionAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<String> items;

	public MoreActionAdapter(Activity activity) {
		this.activity = activity;
		this.items = new ArrayList<>();
		items.add("new_topic");
		items.add("new_poll");
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public String getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, which holds because the list never changes after
		// construction.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Reused rows already carry their ViewHolder in the tag, so only new rows pay for
		// inflation and view lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.feedcard_moreaction_dialogitem_layout, parent,
					false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
            holder = (ViewHolder) convertView.getTag();
		}

        String key = items.get(position);

        String msg;
        int drawableId;

        switch (key){
            case "new_topic":
                msg = activity.getString(R.string.new_topic);
                // ThemeUtil.getThemedDrawable picks between the two variants passed, the second
                // being the dark-named one.
                drawableId = ThemeUtil.getThemedDrawable(activity, R.drawable.option_icon, R.drawable.option_icon_dark);
                break;
            case "new_poll":
                msg = activity.getString(R.string.new_poll);
                drawableId = ThemeUtil.getThemedDrawable(activity, R.drawable.poll, R.drawable.poll_dark);
                break;
            // Unknown keys get blank text and resource 0, which leaves the ImageView with no
            // image.
            default:
                msg = "";
                drawableId = 0;
        }

		holder.label.setText(msg);
		holder.icon.setImageResource(drawableId);

		return convertView;
	}

	private class ViewHolder {
		ImageView icon;
		TextView label;
		ViewHolder(View view) {
			icon = (ImageView) view.findViewById(R.id.item_icon);
			label = (TextView) view.findViewById(R.id.item_name);
		}
	}


}
