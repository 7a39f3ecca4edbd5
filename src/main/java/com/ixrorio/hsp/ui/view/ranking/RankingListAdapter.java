/*
 * Binds each HSPRanking to a row, taking the player's grade from the HSPScore at the same position
 * of a parallel list. A row shows the ranking name and either the grade with its suffix or a
 * no-ranking text when RankingUtil deems the grade out of range. Tapping a row launches the
 * "ranking.detail" UI with the game number, ranking factor, unit and title as parameters.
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
import com.ixrorio.hsp.ui.HSPUiFactory;
import com.ixrorio.hsp.ui.HSPUiLauncher;
import com.ixrorio.hsp.ui.HSPUiUri;
import com.ixrorio.hsp.ui.ResourceUtil;
import com.ixrorio.hsp.ui.util.RankingUtil;
import com.ixrorio.hsp.util.Log;

import java.util.List;

/**
 * The row count comes from rankingList, which is given to ArrayAdapter; scoreList must be at least
 * as long.
 */
public class RankingListAdapter extends ArrayAdapter<HSPRanking> {
	private class RankingListViewHolder {
		RelativeLayout rowLayout;
		TextView rankingName;
		TextView ranking;
	};
	
	private static final String TAG = "HSP RankingListAdapter";

	private List<HSPRanking> mRankingList = null;
	private List<HSPScore> mScoreList = null;
	/**
	 * Passed to the detail screen as "gameNo".
	 */
	private int mGameNo;
	private int mLayout = 0;
	private LayoutInflater mInflater;

	public RankingListAdapter(Context context, int layout, int gameNo, List<HSPRanking> rankingList, List<HSPScore> scoreList) {
		super(context, layout, rankingList);

		this.mGameNo = gameNo;
		this.mLayout = layout;
		this.mRankingList = rankingList;
		this.mScoreList = scoreList;
		
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		RankingListViewHolder holder;
		if (view == null) {
			view = mInflater.inflate(mLayout, parent, false);
			
			holder = new RankingListViewHolder();
			holder.rowLayout = (RelativeLayout) view
					.findViewWithTag("hsp.ranking.list.row");
			holder.rankingName = (TextView) view
					.findViewWithTag("hsp.ranking.list.row.text.title");
			holder.ranking = (TextView) view
					.findViewWithTag("hsp.ranking.list.row.text.score");
			view.setTag(holder);
		} else {
			holder = (RankingListViewHolder) view.getTag(); 
		}

		final HSPRanking ranking = mRankingList.get(position);
		final HSPScore score = mScoreList.get(position);

		if (ranking != null && score != null) {
			Log.d(TAG, ">>>> position : " + position + "::" + ranking.getName() + "::" + ranking.getUnit() + "::" + score.getGrade());
			// The factor is stored on the row so the click handler can read it back from the
			// clicked view.
			holder.rowLayout.setTag(ranking.getFactor());
			holder.rankingName.setText(ranking.getName());
			
			// Out-of-range grades show the no-ranking text instead of a number.
			if (RankingUtil.IsOutOfRangeRankingGrade(score.getGrade()))
				holder.ranking.setText(ResourceUtil.getString("hsp.ranking.noranking"));
			else  
				holder.ranking.setText(score.getGrade() + ResourceUtil.getString("hsp.ranking.grade"));

			// The listener is replaced on every bind, so a recycled row launches the ranking it
			// currently shows.
			holder.rowLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d(TAG, "Select ranking Factor >>>>>>>>>>>>>>>>>>>>>>>> "
							+ v.getTag().toString());

					HSPUiUri uri = HSPUiFactory.getUiUri("ranking.detail");
					uri.setParameter("gameNo", Integer.toString(mGameNo));
					uri.setParameter("rankingFactor", v.getTag().toString());
					
					// Unit and title come from the captured ranking rather than from the view tag.
					uri.setParameter("rankingUnit", ranking.getUnit());
					uri.setParameter("_title", ranking.getName());
					HSPUiLauncher.getInstance().launch(uri);
				}
			});
		} else {
			Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>> NULL !!" + position + "::" + ranking + "::" + score);
		}
		return view;
	}
}
