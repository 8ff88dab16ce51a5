package com.rensalix.yelli.swipeablecards;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.rensalix.yelli.pojo.MatchesData;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Card stack adapter over a fixed list of matches. Subclasses only build the view of one card in
 * getCardView.
 */
public abstract class CardStackAdapter extends BaseCardStackAdapter {

	private final Context mContext;
	private final ArrayList<MatchesData> mData;

	/**
	 * The matches are copied, so later changes to the given collection do not reach the adapter.
	 */
	public CardStackAdapter(Context context, Collection<? extends MatchesData> items) {
		mContext = context;
		mData = new ArrayList<MatchesData>(items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getCardView(position, getItem(position), convertView, parent);
	}

	protected abstract View getCardView(int position, MatchesData model, View convertView, ViewGroup parent);

	@Override
	public MatchesData getItem(int position) {
		return mData.get(position);
	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public Context getContext() {
		return mContext;
	}
}
