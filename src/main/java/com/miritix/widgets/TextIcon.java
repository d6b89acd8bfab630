/*
 * Draws the icon on failure: as the image of an ImageView, or otherwise as the view's background.
 * Its size is the explicit width and height, else the view's measured size, else 60dp. Text and
 * colours come from the setters, with white text by default. A successful load leaves the view
 * untouched.
 */
package com.miritix.widgets;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;

import com.miritix.BitmapUtils;
import com.miritix.Units;
import com.miritix.app.App;
import com.squareup.picasso.Callback;

/** Picasso callback that shows a generated text icon on the view when loading fails.
 */
public class TextIcon implements Callback{
	
	private static final int DEFAULT_WIDTH = Units.dp(60);
	private static final int DEFAULT_HEIGHT = Units.dp(60);
	private int width;
	private int height;
	private String text;
	private int bgColor = 0xff00ff00;
	private int textColor = Color.WHITE;
	private View view;
	
	public TextIcon(View view, String text){
		this.view = view;
		setText(text);
	}
	
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onError() {
		// Any exception while creating or setting the bitmap is logged here, so it does not escape
		// from Picasso's callback.
		try{
			if(view instanceof ImageView){
				((ImageView) view).setImageBitmap(BitmapUtils.createTextIcon(getText(), getBgColor(), getTextColor(), getWidth(), getHeight()));
			} else {
				// setBackground exists only from Jelly Bean; older versions use the deprecated
				// setBackgroundDrawable, which is why the deprecation and API warnings are
				// suppressed.
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN){
					view.setBackground(new BitmapDrawable(BitmapUtils.createTextIcon(getText(), getBgColor(), getTextColor(), getWidth(), getHeight())));
				} else {
					view.setBackgroundDrawable(new BitmapDrawable(BitmapUtils.createTextIcon(getText(), getBgColor(), getTextColor(), getWidth(), getHeight())));
				}
			}
		}catch(Exception e){
			App.log().error(this, e);
		}
	}
	@Override
	public void onSuccess() {
	}
	public int getHeight() {
		// Zero or negative means unset. Before the view is measured its measured height is 0, so a
		// TextIcon with no explicit height falls back to the 60dp default.
		if(height>0) return height;
		else if(view!=null&&view.getMeasuredHeight()>0) return view.getMeasuredHeight();
		else return DEFAULT_HEIGHT;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWidth() {
		// Same fallback order as getHeight: an explicit positive width, then the measured width,
		// then 60dp.
		if(width>0) return width;
		else if(view!=null&&view.getMeasuredWidth()>0) return view.getMeasuredWidth();
		else return DEFAULT_WIDTH;
	}
	public void setWidth(int width) {
		this.width = width;
	}
	public int getBgColor() {
		return bgColor;
	}
	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
