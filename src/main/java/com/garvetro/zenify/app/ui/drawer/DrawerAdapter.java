/*
 * Supplies the rows of a navigation drawer list: ten localized labels fetched once at
 * construction, each paired by position with a drawable and rendered into a recycled row layout.
 * An empty label marks a divider row, which getView draws with its divider shown and no text, and
 * which isEnabled makes unclickable.
 */
package com.garvetro.zenify.app.ui.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetro.zenify.app.R;
import com.garvetro.zenify.app.data.texts.TextResources;

public class DrawerAdapter extends BaseAdapter {

    /**
     * Row labels in display order; getCount and getItem read from this array, so its length sets
     * the row count.
     */
    private String[] strings;
    /**
     * Icon resource for each row, looked up with the same index as strings.
     */
    private int[] iconIds;
    private LayoutInflater inflater;

    public DrawerAdapter(Context context) {
        // Position 4 is an empty string, so that row renders as a divider rather than a label.
        strings = new String[]{
                TextResources.getText(context, "Main"),
                TextResources.getText(context, "Progress"),
                TextResources.getText(context, "Levels"),
                TextResources.getText(context, "Settings"),
                "",
                TextResources.getText(context, "Feedback"),
                TextResources.getText(context, "About"),
                TextResources.getText(context, "ShareOnFB"),
                TextResources.getText(context, "ShareOnTWT"),
                TextResources.getText(context, "InviteFacebookFriends"),
        };

        iconIds = new int[]{
                R.drawable.ic_drawer_main,
                R.drawable.ic_drawer_progress,
                R.drawable.ic_drawer_levels,
                R.drawable.ic_drawer_settings,
                R.drawable.ic_drawer_empty,
                R.drawable.ic_drawer_feedback,
                R.drawable.ic_drawer_about,
                R.drawable.ic_drawer_fb_share,
                R.drawable.ic_drawer_twitter_share,
                R.drawable.ic_drawer_fb_invite,
                R.drawable.ic_drawer_empty,
        };

        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return strings.length;
    }

    @Override
    public Object getItem(int i) {
        return strings[i];
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        // Reuses a previous row when the list passes one in, and inflates a new row only when none
        // exists.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_drawer, viewGroup, false);
        }

        // Both branches set the divider visibility and the text, because a recycled view may still
        // carry the state of a divider row or a labelled row.
        if (TextUtils.isEmpty(strings[i])) {
            convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            ((TextView) convertView.findViewById(R.id.rd_txt)).setText("");
        } else {
            convertView.findViewById(R.id.divider).setVisibility(View.GONE);
            ((TextView) convertView.findViewById(R.id.rd_txt)).setText(strings[i]);
        }
        ((ImageView) convertView.findViewById(R.id.rd_image)).setImageResource(iconIds[i]);


        return convertView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the list ask isEnabled for each position.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Position 4 is the empty divider row, so taps on it are ignored.
        return position != 4 && position != 10;
    }
}
