/*
 * A fragment that shows one MarketIndicatorView for the type stored in its arguments bundle. Once
 * the view is created, it sets that type on the view and starts loading.
 */
package com.lanviro.marketindicators;

import android.os.Bundle;
import android.view.View;

import com.miritix.InjectView;
import com.miritix.Layout;
import com.miritix.app.Fragment;

@Layout(name = "market_indicator_frag")
public class MarketIndicatorFragment extends Fragment {
	
	public static class Builder extends Fragment.Builder<MarketIndicatorFragment> {
		
		private static final String KEY_INDICATOR_TYPE = "indicatorType";
		
		public Builder() {
		}

		public Builder(Bundle b) {
			super(b);
		}
		
		public Builder indicatorType(IndicatorType type) {
			// Stored as the enum ordinal, so reordering the IndicatorType constants changes what
			// saved bundles decode to. A missing key reads as 0, which is Currencies.
			bundle.putInt(KEY_INDICATOR_TYPE, type.ordinal());
			return this;
		}
		
		public IndicatorType indicatorType() {
			return IndicatorType.values()[bundle.getInt(KEY_INDICATOR_TYPE, 0)];
		}
	}
	
	@InjectView MarketIndicatorView indicatorView;
	
	@Override
	public void afterViewCreated(View v) {
		super.afterViewCreated(v);
		
		indicatorView.setIndicatorType(args().indicatorType());
		indicatorView.loadData();
	}
	
	public Class<?> getBuilderClass() {
		return MarketIndicatorFragment.Builder.class;
	}

	@Override
	public Builder args() {
		return (Builder)super.args();
	}
}
