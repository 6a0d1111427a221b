/*
 * Backs a prefix picker in a topic toolbar from a list of maps that need "prefix_id" and
 * "prefix_name" keys. getView builds the closed view as a title line and a subtitle that names the
 * prefix at that position. getDropDownView builds a single line with just the prefix name.
 */
package com.syledor.tapatalkpro.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.base.ForumToolbarActivity;
import com.syledor.tapatalkpro.theme.ThemeManager;
import com.syledor.tapatalkpro.util.StringUtils;
import com.tapatalk.kontrolkalemicomforum.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PrefixAdapter extends BaseAdapter {

    /**
     * Each map describes one prefix, and rows are indexed by list position.
     */
    private ArrayList<HashMap<String, Object>> prefixes = new ArrayList<>();

    private ForumToolbarActivity host;
    /**
     * The title line is overwritten only while this holds non-empty text.
     */
    private String header = null;
    private class PrefixViewHolder{
        TextView titleView, subtitleView;

        PrefixViewHolder(View contentView) {
            titleView = (TextView) contentView.findViewById(R.id.newtopic_actionbar_title);
            subtitleView = (TextView) contentView.findViewById(R.id.newtopic_actionbar_subtitle);
            // Sizes and theme colours are applied once, when a row is inflated, and recycled rows
            // keep them.
            titleView.setTextSize(16);
            subtitleView.setTextSize(13);
            titleView.setTextColor(ThemeManager.getInstance().getTextColor(host));
            subtitleView.setTextColor(ThemeManager.getInstance().getTextColor(host));
        }
    }

    public PrefixAdapter(ForumToolbarActivity host,
                         ArrayList<HashMap<String, Object>> prefixes) {
        // The caller's list is stored as is, not copied, so later changes to it show up in the
        // adapter.
        this.prefixes = prefixes;
        this.host = host;
    }

    @Override
    public int getCount() {
        return prefixes.size();
    }

    @Override
    public Object getItem(int position) {
        return prefixes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call, and convertView is ignored.
        View view = LayoutInflater.from(host).inflate(
                R.layout.newtopic_actionbar_dropdown_item, null);
        TextView title = (TextView) view
                .findViewById(R.id.newtopic_actionbar_dropdown_text);
        // A map without a "prefix_name" entry makes toString throw a NullPointerException.
        title.setText(prefixes.get(position).get("prefix_name").toString());
        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PrefixViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(host).inflate(
                    R.layout.newtopic_actionbar_with_prefix, parent, false);
            holder = new PrefixViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PrefixViewHolder) convertView.getTag();
        }
        if (!StringUtils.isEmpty((CharSequence) header))
            holder.titleView.setText(header);
        // A position past the end of the list shows only the prefix label as the subtitle.
        if (prefixes.size() > (position)) {
            // An id equal to the no_prefix string, ignoring case, shows the name alone; any other
            // id shows the label, a space, then the name, for example the label followed by "
            // News".
            if(prefixes.get(position).get("prefix_id").toString().equalsIgnoreCase(host.getString(R.string.no_prefix))){
                holder.subtitleView.setText(prefixes.get(position).get("prefix_name").toString());
            }else {
                holder.subtitleView.setText(host.getString(R.string.prefix_title)
                        + " " + prefixes.get(position).get("prefix_name"));
            }
        }else {
            holder.subtitleView.setText(host.getString(R.string.prefix_title) );
        }

        return convertView;
    }
}
