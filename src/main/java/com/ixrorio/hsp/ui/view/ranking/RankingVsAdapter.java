/*
 * Adapts a list of rankings into rows that each show the ranking's name, the owner's grade and the
 * opponent's grade. Row i takes the ranking, owner score and opponent score at index i of three
 * parallel lists. Inflated rows are reused through a holder kept in the view's tag, and grades out
 * of range are shown as a "no ranking" string.
 */
package com.ixrorio.hsp.ui.view.ranking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrorio.hsp.HSPRanking;
import com.ixrorio.hsp.HSPScore;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.RankingUtil;
import com.ixrorio.hsp.util.Log;

import java.util.List;

public class RankingVsAdapter extends ArrayAdapter<HSPRanking> {
    private static final String TAG = "HSP RankingVsAdapter";
    /**
     * Read in parallel with the two score lists below; each score list needs at least as many
     * entries as there are rankings, or get(position) throws.
     */
    private List<HSPRanking> mRankingList = null;
    private List<HSPScore> mOwnerScoreList;
    private List<HSPScore> mOpponentScoreList;

    private int mLayout = 0;

    private LayoutInflater mInflater;

    /**
     * Caches the row's child views so each reused row skips the tag lookups.
     */
    private class RankingListViewHolder {
        RelativeLayout rowLayout;
        TextView ranking;
        TextView ownerScore;
        TextView opponentScore;
    };

    public RankingVsAdapter(Context context, int layout, List<HSPRanking> rankingList, List<HSPScore> ownerScoreList, List<HSPScore> opponentScoreList)  {
        super(context, layout, rankingList);
        mLayout = layout;
        mRankingList = rankingList;
        mOwnerScoreList = ownerScoreList;
        mOpponentScoreList = opponentScoreList;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RankingListViewHolder rankingListViewHolder;
        
        // Only a new row is inflated and searched by tag; a reused row gets its holder back from
        // getTag.
        if (convertView == null) {
            convertView = mInflater.inflate(mLayout, parent, false);

            rankingListViewHolder = new RankingListViewHolder();
            rankingListViewHolder.rowLayout = (RelativeLayout)convertView.findViewWithTag("hsp.ranking.vs.row");
            rankingListViewHolder.ranking = (TextView)convertView.findViewWithTag("hsp.ranking.vs.row.text.title");
            rankingListViewHolder.ownerScore = (TextView)convertView.findViewWithTag("hsp.ranking.vs.row.text.score");
            rankingListViewHolder.opponentScore = (TextView)convertView.findViewWithTag("hsp.ranking.vs.row.compare.score");
            convertView.setTag(rankingListViewHolder);
        }
        else {
            rankingListViewHolder = (RankingListViewHolder)convertView.getTag();
        }

        HSPRanking rankingData = mRankingList.get(position);
        HSPScore ownerScoreData = mOwnerScoreList.get(position);
        HSPScore opponentScoreData = mOpponentScoreList.get(position);

        // If any of the three entries is null the texts are not set, so a reused row keeps the
        // text it already showed and only an error is logged.
        if( rankingData != null && ownerScoreData != null && opponentScoreData != null ) {
            Log.d(TAG, ">>>> position : " + position + "::" + rankingData.getName() + "::" + rankingData.getUnit());

            // The ranking's factor is stored on the row layout's tag, replacing the holder tags,
            // which sit on convertView rather than on this child view.
            rankingListViewHolder.rowLayout.setTag(rankingData.getFactor());
            rankingListViewHolder.ranking.setText(rankingData.getName());
            if(ownerScoreData != null) {
                rankingListViewHolder.ownerScore.setText(getGrade(ownerScoreData.getGrade()));
            }
            if(opponentScoreData != null) {
                rankingListViewHolder.opponentScore.setText(getGrade(opponentScoreData.getGrade()));
            }
        }
        else {
            Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!"+position+"::"+rankingData+"::"+ownerScoreData+"::"+opponentScoreData);
        }		
        return convertView;
    }

    /**
     * For example, grade 3 gives "3" followed by the hsp.ranking.grade string; a grade that
     * RankingUtil rejects as out of range gives the hsp.ranking.noranking string.
     */
    private String getGrade(int grade) {
        return RankingUtil.IsOutOfRangeRankingGrade(grade) ? ResourceUtil.getString("hsp.ranking.noranking") : grade + ResourceUtil.getString("hsp.ranking.grade");
    }
}
