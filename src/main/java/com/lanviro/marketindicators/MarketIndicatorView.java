/*
 * A frame holding a grid of indicator rows and a feedback view for the loading and error states.
 * loadData shows the loading state and asks IndicatorService for the current type's list. On
 * success it fills the grid and hides the feedback; on failure it shows the error state. Items are
 * placed at a cell position that advances as each one is added, and setIndicatorType must come
 * before loadData to take effect.
 */
package com.lanviro.marketindicators;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridLayout;

import com.miritix.Formats;
import com.miritix.InjectView;
import com.miritix.InjectionUtils;
import com.miritix.Ui;
import com.miritix.services.StockTickerItem;
import com.miritix.ui.AsyncFeedbackView;
import com.miritix.ui.articles.ViewBinder;

import java.util.ArrayList;

public class MarketIndicatorView extends FrameLayout {
	
	@InjectView private GridLayout gridlayout;
	@InjectView AsyncFeedbackView asyncFeedback;
	
	private IndicatorType indicatorType = IndicatorType.Currencies;
	private int columnCount = 1;
	/**
	 * Next free cell for createItem, which fills a row left to right before moving down to the
	 * next row.
	 */
	private int currCol = 0;
	private int currRow = 0;

	public MarketIndicatorView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public MarketIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarketIndicatorView(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		View root = inflate(getContext(), R.layout.market_indicator_view, null);
		addView(root);

		// Called after addView so the inflated child views exist when the annotated fields are
		// injected.
		InjectionUtils.injectView(this);
	}

	public void loadData() {
		asyncFeedback.setState(AsyncFeedbackView.FeedbackState.Loading);
		IndicatorService.instance().getIndicators(getIndicatorType(), new Ui.Callback<ArrayList<StockTickerItem>>(getContext())  {
			@Override
			public void success(ArrayList<StockTickerItem> stockTickerItems) {
				loadEntries(stockTickerItems);
				asyncFeedback.setState(AsyncFeedbackView.FeedbackState.Hidden);
			}

			@Override
			public void failure(Throwable t) {
				asyncFeedback.setState(AsyncFeedbackView.FeedbackState.Error);
			}
		});
	}
	
	private void loadEntries(ArrayList<StockTickerItem> items) {
		// Switches to two columns only when the grid is wider than 400 dp; a width of 0 before
		// layout keeps the current count.
		if (convertPixelsToDp(gridlayout.getWidth(), getContext()) > 400)
			columnCount = 2;
		// Row count is items / columns + 1; e.g. 7 items in 2 columns gives 3 + 1 = 4 rows, which
		// leaves room for a partial last row.
		gridlayout.setRowCount(items.size() / columnCount + 1);
		gridlayout.setColumnCount(columnCount);
		gridlayout.invalidate();
		
		for (StockTickerItem st : items)
			gridlayout.addView(createItem(st));
	}
	
	public static float convertPixelsToDp(int px,Context context){
	    Resources resources = context.getResources();
	    DisplayMetrics metrics = resources.getDisplayMetrics();
	    // Divides by the density scale, where 160 dpi counts as 1; e.g. 900 px at 480 dpi is 900 /
	    // 3 = 300 dp.
	    float dp = px / (metrics.densityDpi / 160f);
	    return dp;
	}
	
	private View createItem(StockTickerItem item) {
		View v = inflate(getContext(), R.layout.market_indicator_item, null);
		new ViewBinder(v).text(R.id.text, item.getDescription())
						 .visibility(R.id.description, false)
						 .text(R.id.mainValue, Formats.numberDisplay(item.getPrice()))
						 .text(R.id.secondaryValue, item.getMovementDescription())
						 .textColorRes(R.id.secondaryValue, IndicatorUtils.getColor(item.getMovement()))
						 .image(R.id.indicatorArrow, IndicatorUtils.getIndicatorImage(item.getMovement()));
		
		GridLayout.LayoutParams params = new GridLayout.LayoutParams();
		// Each item takes a one-cell span at the current position, so the order of createItem
		// calls decides the order of cells in the grid.
		params.columnSpec = GridLayout.spec(currCol, 1);
		params.rowSpec = GridLayout.spec(currRow, 1);
		params.setGravity(Gravity.LEFT);
		params.height = GridLayout.LayoutParams.WRAP_CONTENT;
		params.width = GridLayout.LayoutParams.WRAP_CONTENT;
		// Once the grid has been laid out, this overrides the WRAP_CONTENT width above, so each
		// item takes an equal share of the grid width.
		if (gridlayout.getWidth() > 0)
			params.width = gridlayout.getWidth() / columnCount;
		v.setLayoutParams(params);
		currCol++;
		
		if (currCol == columnCount) {
			currRow++;
			currCol = 0;
		}
		
		return v;
	}

	public IndicatorType getIndicatorType() {
		return indicatorType;
	}

	public void setIndicatorType(IndicatorType indicatorType) {
		this.indicatorType = indicatorType;
	}
}
