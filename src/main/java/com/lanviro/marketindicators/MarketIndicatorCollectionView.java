/*
 * An article collection view that puts a market indicator block in its header. On phones and in
 * tablet portrait, the block is added as a list section that builds its own MarketIndicatorView.
 * In tablet landscape, a MarketIndicatorView is built directly and placed in the injected
 * container outside the list. Either way, data loads as soon as the view is created, using the
 * type set through setIndicatorType.
 */
package com.lanviro.marketindicators;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import android24.ui.collectionview.ArticleCollectionView;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.App;
import com.miritix.ui.sections.Section;
import com.miritix.ui.sections.SimpleSection;

import java.util.ArrayList;

@Layout(name = "market_indicator_collectionview")
public class MarketIndicatorCollectionView extends ArticleCollectionView {
	
	public static class Builder extends ArticleCollectionView.Builder {
		public Builder(Bundle b) {
			super(b);
		}

		public Builder() {
		}

		public MarketIndicatorCollectionView build() {
			return (MarketIndicatorCollectionView) super.build();
		}
	}

	@Override
	public String getName() {
		// Returns the parent class's simple name rather than this class's, so this view reports
		// the same name as a plain ArticleCollectionView.
		return ArticleCollectionView.class.getSimpleName();
	}

    @InjectView protected FrameLayout marketIndicatorContainer;
	
	/**
	 * Read only when the header is built, so setIndicatorType must be called before
	 * createHeaderSection to have any effect.
	 */
	private IndicatorType indicatorType = IndicatorType.Currencies;
	
	public IndicatorType getIndicatorType() {
		return indicatorType;
	}

	public void setIndicatorType(IndicatorType indicatorType) {
		this.indicatorType = indicatorType;
	}

	@Override
	public void createHeaderSection(ArrayList<Section> sections) {
		if (!App.isTablet())
			sections.add(new IndicatorSection(R.layout.market_indicator_view, R.id.indicatorView, getIndicatorType()));
		else {
			
			//on tablet landscape switch indicator to static view
			if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Hides the container, which only the landscape branch fills; the null check
				// covers layouts that lack this view.
				if (marketIndicatorContainer != null)
					marketIndicatorContainer.setVisibility(View.GONE);
				sections.add(new IndicatorSection(R.layout.market_indicator_view, R.id.indicatorView, getIndicatorType()));
			}
			else {
				MarketIndicatorView v = new MarketIndicatorView(getActivity());
				v.setIndicatorType(indicatorType);
				v.loadData();
				if (marketIndicatorContainer != null)
				{
					marketIndicatorContainer.setVisibility(View.VISIBLE);
					marketIndicatorContainer.addView(v);
				}
			}
		}
	}

	public static class IndicatorSection extends SimpleSection {

		private IndicatorType indicatorType;
		MarketIndicatorView indicator;
		
		public IndicatorSection(int layouId, int viewId, IndicatorType indicatorType) {
			super(layouId, viewId);
			this.indicatorType = indicatorType;
		}

		@Override
		protected android.view.View createView(LayoutInflater inflater, android.view.ViewGroup parent) {
			indicator = new MarketIndicatorView(inflater.getContext());
			indicator.setIndicatorType(indicatorType);
			indicator.loadData();
			return indicator;
		};
		
		@Override
		public void bind(int index, View convertView) {
			super.bind(index, convertView);
		};
	}
}
