package com.ixrorio.hsp.ui.view.more;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.util.Log;

import java.util.List;

/**
 * Adapter for the "more" grid. Resource names are built from the item id; for id "setting" the
 * label key is "hsp.more.item.setting" and the icon drawable is "hsp_more_icon_setting".
 */
public class MoreAdapter extends BaseAdapter {
    private final static String TAG = "MoreAdapter";
    private final String MORE_STRING_PREFIX = "hsp.more.item.";
    private final String MORE_ICON_PREFIX = "hsp_more_icon_";
    private List<MoreView.MoreItemData> mItemList;

    public MoreAdapter(List<MoreView.MoreItemData> itemList) {
        mItemList = itemList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is. The tag lookups below expect the hsp_more_item layout.
        if (convertView == null) {
            convertView = ResourceUtil.getLayout("hsp_more_item");
        }
        MoreView.MoreItemData item = mItemList.get(position);
        // A null entry returns the view unchanged, so a recycled view keeps the previous item's
        // content.
        if (item != null) {
            {
                final String itemImage = MORE_ICON_PREFIX+item.getId();
                ImageView imageView = (ImageView)convertView.findViewWithTag("hsp.more.item.icon");
                imageView.setBackgroundDrawable(ResourceUtil.getDrawable(itemImage));
                Log.v(TAG, "more Icon :: "+itemImage);
            }
            {
                final String itemName = ResourceUtil.getString(MORE_STRING_PREFIX+item.getId());
                TextView textView = (TextView)convertView.findViewWithTag("hsp.more.item.text");
                textView.setText(itemName);
                Log.v(TAG, "more String :: "+itemName);
            }
            {
                final TextView textView = (TextView)convertView.findViewWithTag("hsp.gnb.more.badge.text");
                final int badgeCount = item.getBadgeCount();
                // The badge must be hidden explicitly, because a recycled view may still show
                // another item's badge. Counts of zero or less hide it. Counts of 100 and above
                // show "99+"; for example, 150 gives "99+" and 42 gives "42".
                if (badgeCount > 0) {
                	if (badgeCount > 0) {
                		final String messageBadgeString = (badgeCount >= 100 ) ? "99+" : Integer.toString(badgeCount);
                        textView.setVisibility(View.VISIBLE);
                        textView.setText(messageBadgeString);
                	}
                } else {
                	textView.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }

    @Override
    public int getCount() {
        // The list is shared with MoreView, so badge changes made there appear once the grid is
        // invalidated.
        return this.mItemList.size();
    }

    @Override
    public Object getItem(int position) {
        return this.mItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so it only identifies an item while the list order stays fixed.
        return position;
    }
}
