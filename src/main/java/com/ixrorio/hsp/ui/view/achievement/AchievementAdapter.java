/*
 * Binds achievements to list rows inflated from a layout, finding each row's child views by tag
 * and keeping them in a holder stored as the row's tag. Row icons come from a drawable cache owned
 * by the adapter and keyed by row position. On a cache miss, the achieved or unachieved icon is
 * downloaded, rounded, shown and cached. While the scroll flag is set, getView skips both the
 * cache and the download. The owning view clears the flag and calls notifyDataSetChanged when
 * scrolling stops, so the visible rows then fetch their icons.
 */
package com.ixrorio.hsp.ui.view.achievement;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixrorio.hsp.HSPAchievement;
import com.ixrorio.hsp.HSPResult;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.PhotoCacheData;
import com.ixrorio.hsp.util.BitmapUtil;

import java.util.List;

public class AchievementAdapter extends ArrayAdapter<HSPAchievement> {
    /**
     * Same list handed to the superclass; getView reads rows straight from this reference by
     * position.
     */
    private List<HSPAchievement> mAchievementList = null;
    private PhotoCacheData mIconCacheData;
    /**
     * Set from the owning list's scroll state; while true, rows are bound without any icon.
     */
    private boolean mIsScroll = false;

    public AchievementAdapter(Context context, int textViewResourceId,
            List<HSPAchievement> lists) {
        super(context, textViewResourceId, lists);
        mAchievementList = lists;
        mIconCacheData = new PhotoCacheData();
    }

    /**
     * Called when the owning view closes, to drop cached icon drawables.
     */
    public void clearCache() {
        if(mIconCacheData != null ) {
            mIconCacheData.clearCache();
        }
    }
  
    public View getView(int position, View convertView, final ViewGroup parent) {
        final AchievementHolder holder;

        // A row is inflated only when no recycled view is offered; storing the holder as its tag
        // lets later calls skip the findViewWithTag lookups.
        if (convertView == null) {
            convertView = ResourceUtil.getLayout("hsp_achievement_list_record");
            holder = new AchievementHolder();
            holder.icon = (ImageView) convertView.findViewWithTag("hsp.achievement.achievement.gameicon.imageview");
            holder.title = (TextView)convertView.findViewWithTag("hsp.achievement.achievement.gametitle.textview");
            holder.subtitle = (TextView)convertView.findViewWithTag("hsp.achievement.achievement.gamedetail.textview");
            holder.score = (TextView)convertView.findViewWithTag("hsp.achievement.achievement.score.textview");
            convertView.setTag(holder);
        } else {
            holder = (AchievementHolder) convertView.getTag();
        }
        
        HSPAchievement item = mAchievementList.get(position);
        
        // Cleared first so a recycled row never keeps the icon of the position it showed before,
        // whether or not a new icon is loaded.
        holder.icon.setImageDrawable(null);
            
        if (item != null) {
            // The key is the position as text, so position 3 gives "3". It is also put on the
            // ImageView as a tag so download callbacks can check that the row still shows that
            // position.
            final String hashImageKey = String.valueOf(position);
            holder.icon.setTag(hashImageKey);
            
            // During touch scrolling or a fling, no lookup or download is started and the icon
            // stays blank until the idle refresh.
            if(mIsScroll == false) {
                final Drawable drawableImage = mIconCacheData.getImageFromCache(hashImageKey);
                
                if(drawableImage == null) {
                    if(item.isAchieved() == true) {
                        item.downloadAchievedIcon(new HSPAchievement.HSPDownloadAchievedIconCB() {
                            @Override
                            public void onIconDownload(Bitmap icon, HSPResult result) {
                                // Drops a late result for a recycled row: a download started for
                                // "3" whose ImageView now carries "10" is neither shown nor
                                // cached.
                                if(result.isSuccess() == true && hashImageKey.equals(holder.icon.getTag())) {
                                    Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
                                    holder.icon.setImageDrawable(drawableImage);
                                    mIconCacheData.addImageToCache(hashImageKey, drawableImage);
                                }
                            }
                        });
                    }
                    else {
                        item.downloadUnachievedIcon(new HSPAchievement.HSPDownloadUnachievedIconCB() {
                            @Override
                            public void onIconDownload(Bitmap icon, HSPResult result) {
                                // Same recycling check as the achieved branch, applied to the
                                // unachieved icon.
                                if(result.isSuccess() == true && hashImageKey.equals(holder.icon.getTag())) {
                                    Drawable drawableImage = BitmapUtil.getRoundPicture(icon);
                                    holder.icon.setImageDrawable(drawableImage);
                                    mIconCacheData.addImageToCache(hashImageKey, drawableImage);
                                }
                            }
                        });
                    }
                }
                else {
                    holder.icon.setImageDrawable(drawableImage);
                }
            }
            
            holder.title.setText(item.getTitle());
            holder.subtitle.setText(item.getDetail());
            
            // The score label is the number followed by a localized suffix, so a score of 50 shows
            // as 50 plus that suffix.
            StringBuilder builder = new StringBuilder();
            builder.append(item.getScore()).append(ResourceUtil.getString("hsp.achievement.achievement.score"));
            holder.score.setText(builder.toString());
        }

        return convertView;
    }

    public void setIsScroll(boolean isScroll) {
        this.mIsScroll = isScroll;
    }
    
    public boolean isScroll() {
        return mIsScroll;
    }

    /**
     * View references found once per inflated row and reused whenever the row is recycled.
     */
    private class AchievementHolder {
        ImageView icon;
        TextView score;
        TextView title;
        TextView subtitle;
    }
}
