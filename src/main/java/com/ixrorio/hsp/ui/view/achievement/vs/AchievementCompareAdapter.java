/*
 * Binds each AchievementRecord to a list row that shows the owner's achievement icon next to the
 * opponent's, with title, detail and score text taken from the owner's achievement. getView
 * inflates a new row or reuses a recycled one. It then looks up each icon in a PhotoCacheData
 * keyed by row position; on a miss it downloads the achieved or unachieved icon, rounds it and
 * caches it. The containing view flips the scroll flag through setIsScroll so no lookups or
 * downloads start while the list moves, and refreshes the rows once it stops. clearCache drops the
 * cached icons when the screen closes.
 */
package com.ixrorio.hsp.ui.view.achievement.vs;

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

public class AchievementCompareAdapter extends ArrayAdapter<AchievementRecord> {
    /**
     * Same list the superclass was built with, read directly by position in getView.
     */
    private List<AchievementRecord> mAchievementList = null;
    /**
     * True while the list is being dragged or flung; getView then leaves icons blank and skips
     * cache lookups and downloads.
     */
    private boolean mIsScroll = false;
    /**
     * Rounded icons keyed by row position: "N" for the owner's icon and "N_vs" for the opponent's.
     */
    private PhotoCacheData mIconCacheData;

    public AchievementCompareAdapter(Context context, int textViewResourceId,
            List<AchievementRecord> achievementList) {
        super(context, textViewResourceId, achievementList);
        this.mAchievementList = achievementList;
        this.mIconCacheData = new PhotoCacheData();
    }

    /**
     * Called from the owning view's close handler so the cached drawables go away with the screen.
     */
    public void clearCache() {
        if (this.mIconCacheData != null) {
            this.mIconCacheData.clearCache();
        }
    }
    
    /**
     * View holder stored as the row's tag so recycled rows skip the five tag lookups.
     */
    private class AchievementCompareHolder {
        ImageView icon;
        ImageView vsIcon;
        TextView title;
        TextView subtitle;
        TextView score;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is a previously returned row when the list recycles one, or null when a
        // fresh row is needed.
        View v = convertView;
        final AchievementCompareHolder holder;

        if (v == null) {
            // New rows are inflated from the layout resource, their child views are found by tag,
            // and the holder is attached for reuse.
            v = ResourceUtil.getLayout("hsp_achievement_vs_record");
            holder = new AchievementCompareHolder();
            holder.icon = (ImageView) v.findViewWithTag("hsp.achievement.vs.gameicon.imageview");
            holder.title = (TextView) v.findViewWithTag("hsp.achievement.vs.gametitle.textview");
            holder.subtitle = (TextView) v.findViewWithTag("hsp.achievement.vs.detail.textview");
            holder.score = (TextView) v.findViewWithTag("hsp.achievement.vs.gamescore.textview");
            holder.vsIcon = (ImageView) v.findViewWithTag("hsp.achievement.vs.vs.gameicon.imageview");
            v.setTag(holder);
        } else {
           holder = (AchievementCompareHolder) v.getTag(); 
        }
        
        final AchievementRecord achievementRecord = mAchievementList.get(position);
        // Clearing both icons first keeps a recycled row from showing the previous row's images
        // while scrolling or while a download is pending.
        holder.icon.setImageDrawable(null);
        holder.vsIcon.setImageDrawable(null);
        
        if (achievementRecord != null) {
            // Keys come from the position, so row 3 uses "3" and "3_vs"; the same keys are written
            // as tags on the image views so a finished download can tell whether the row was
            // recycled.
            final String hashImageKey = String.valueOf(position);
            final String hashImageKeyVs = String.valueOf(position) + "_vs";
            holder.icon.setTag(hashImageKey);
            holder.vsIcon.setTag(hashImageKeyVs);
            // While scrolling, the icons stay empty; the idle handler in the view calls
            // notifyDataSetChanged, which reruns getView and fills them.
            if (!mIsScroll) {
                Drawable drawableImage = mIconCacheData.getImageFromCache(hashImageKey);
                if (drawableImage == null) {
                    // The achieved state decides which of the two icon downloads is requested.
                    if (achievementRecord.achievement.isAchieved()) {
                        achievementRecord.achievement.downloadAchievedIcon(new HSPAchievement.HSPDownloadAchievedIconCB() {
                            public void onIconDownload(Bitmap iconImage,
                                    HSPResult result) {
                                // A failed download leaves the icon empty and caches nothing, so
                                // the next bind tries again.
                                if (result.isSuccess()) {
                                    // skip if the view has been recycled for another row
                                    if (hashImageKey.equals(holder.icon.getTag())) {
                                        Drawable drawableImage = BitmapUtil.getRoundPicture(iconImage);
                                        holder.icon.setImageDrawable(drawableImage);
                                        // Cached only after it is shown, so a later bind of the
                                        // same position takes the cache branch instead of
                                        // downloading again.
                                        mIconCacheData.addImageToCache(hashImageKey, drawableImage);
                                    }
                                }
                            }
                        });
                    } else {
                        achievementRecord.achievement.downloadUnachievedIcon(new HSPAchievement.HSPDownloadUnachievedIconCB() {
                            public void onIconDownload(Bitmap iconImage,
                                    HSPResult result) {
                                if (result.isSuccess()) {
                                    // skip if the view has been recycled for another row
                                    if (hashImageKey.equals(holder.icon.getTag())) {
                                        Drawable drawableImage = BitmapUtil.getRoundPicture(iconImage);
                                        holder.icon.setImageDrawable(drawableImage);
                                        mIconCacheData.addImageToCache(hashImageKey, drawableImage);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    // Cache hit: the icon is shown immediately with no request.
                    holder.icon.setImageDrawable( drawableImage );
                }
            }
            // Text fields are set even while scrolling; only the icons wait for the list to stop.
            holder.title.setText(achievementRecord.achievement.getTitle());
            holder.subtitle.setText(achievementRecord.achievement.getDetail());            
            // The score suffix resource is appended to the number, so a score of 10 becomes "10"
            // followed by that text.
            String gameScore = achievementRecord.achievement.getScore() + ResourceUtil.getString("hsp.achievement.achievement.score");
            holder.score.setText(gameScore);
            
            // Same flow as the owner's icon, but for the opponent's achievement, using the "_vs"
            // key and the vsIcon view.
            if (!mIsScroll) {
                Drawable drawableImageVs = mIconCacheData.getImageFromCache(hashImageKeyVs);
                if (drawableImageVs == null) {
                    if (achievementRecord.vsAchievement.isAchieved()) {
                        achievementRecord.vsAchievement.downloadAchievedIcon(new HSPAchievement.HSPDownloadAchievedIconCB() {
                            public void onIconDownload(Bitmap iconImage,
                                    HSPResult result) {
                                if (result.isSuccess()) {
                                    // skip if the view has been recycled for another row
                                    if (hashImageKeyVs.equals(holder.vsIcon.getTag())) {
                                        Drawable drawableImage = BitmapUtil.getRoundPicture(iconImage);
                                        holder.vsIcon.setImageDrawable(drawableImage);
                                        mIconCacheData.addImageToCache(hashImageKeyVs, drawableImage);
                                    }
                                }
                            }
                        });
                    } else {
                        achievementRecord.vsAchievement.downloadUnachievedIcon(new HSPAchievement.HSPDownloadUnachievedIconCB() {
                            public void onIconDownload(Bitmap iconImage,
                                    HSPResult result) {
                                if (result.isSuccess()) {
                                    // skip if the view has been recycled for another row
                                    if (hashImageKeyVs.equals(holder.vsIcon.getTag())) {
                                        Drawable drawableImage = BitmapUtil.getRoundPicture(iconImage);
                                        holder.vsIcon.setImageDrawable(drawableImage);
                                        mIconCacheData.addImageToCache(hashImageKeyVs, drawableImage);
                                    }
                                }
                            }
                        });
                    }
                } else {
                    holder.vsIcon.setImageDrawable( drawableImageVs );
                }
            }
        }

        return v;
    }
    
    /**
     * Only stores the flag; rows pick up icons after a later notifyDataSetChanged, as the view's
     * idle handler does.
     */
    public void setIsScroll(boolean isScroll) {
        this.mIsScroll = isScroll;
    }
    
    public boolean isScroll() {
        return this.mIsScroll;
    }
}
