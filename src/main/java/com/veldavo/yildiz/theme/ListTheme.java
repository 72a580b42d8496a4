/*
 * Supplies one fixed set of colors, drawables and flags for list screens, overriding each getter
 * of ListStyleSettings with a constant. Most color getters return packed opaque ARGB ints from
 * Color.rgb, Color.parseColor or Color.WHITE. getPrimaryTextColor and getHighlightTextColor return
 * a color resource id instead, as do the drawable, icon, row and section background getters with
 * drawable ids, so what an int means depends on the getter.
 */
package com.veldavo.yildiz.theme;

import android.graphics.Color;

import com.veldavo.yildiz.R;

public class ListTheme extends ListStyleSettings{
	
	@Override
	public int getPrimaryTextColor() {
		// A color resource id, not an ARGB value; it has to be resolved through Resources before
		// it can be drawn.
		return R.color.piyasalisttext;
	}

	@Override
	public int getSecondaryTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getHighlightTextColor() {
		// Same resource as the primary text, so highlighted text looks like primary text.
		return R.color.piyasalisttext;
	}

	@Override
	public int getSubtitleTextColor() {
		// Color.rgb sets alpha to 255, so every rgb value here is fully opaque.
		return Color.rgb(58, 58, 58);
	}

	@Override
	public int getHintTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getLinkColor() {
		return Color.rgb(8, 45, 192);
	}

	@Override
	public int getAccentTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getDividerDrawable() {
		// The same framework drawable serves both dividers and separators.
		return android.R.drawable.divider_horizontal_textfield;
	}

	@Override
	public int getSeparatorDrawable() {
		return android.R.drawable.divider_horizontal_textfield;
	}

	@Override
	public int getRowBackground() {
		return R.drawable.list_row_bg;
	}

	@Override
	public int getSectionBackground(int theColorIndex) {
		// theColorIndex is ignored; every section gets the same background.
		return R.drawable.derinlik_title_bg;
	}

	@Override
	public int getTabTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getSelectedTabTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getPositiveColor() {
		// A six-digit hex string parses to a fully opaque color, like Color.rgb.
		return Color.parseColor("#00AAA1");
	}

	@Override
	public int getNeutralColor() {
		return Color.rgb(57, 56, 57);
	}

	@Override
	public int getDownIcon() {
		return R.drawable.down;
	}

	@Override
	public int getUpIcon() {
		return R.drawable.up;
	}

	@Override
	public int getCardBackgroundColor() {
		return Color.WHITE;
	}

	@Override
	public int getCardTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getDownColor() {
		return Color.parseColor("#e4383f");
	}

	@Override
	public int getUpColor() {
		return Color.parseColor("#4ac26d");
	}

	@Override
	public int[] getChartColors() {
		// Eight opaque colors, the first four reds and the last four greens; a fresh array is
		// built on each call.
		return new int[]{ Color.rgb(232, 79, 79),
				 Color.rgb(252, 79, 79),  Color.rgb(251, 0, 0),  Color.rgb(218, 0, 0),
				 Color.rgb(174, 224, 58),  Color.rgb(155, 207, 33),  Color.rgb(83, 111, 17),  Color.rgb(109, 147, 23)
		};
	}

	@Override
	public int getTradingIcon() {
		return R.drawable.tradingicon;
	}

	@Override
	public int getTradingIconSelected() {
		// Selected and unselected trading states share one drawable.
		return R.drawable.tradingicon;
	}

	@Override
	public boolean isShowHeader() {
		return true;
	}

	@Override
	public int getBackgroundColor() {
		return Color.rgb(18, 32, 64);
	}

	@Override
	public int getTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getLabelColor() {
		return Color.rgb(200, 200, 200);
	}

	@Override
	public int getGridColor() {
		return Color.rgb(70, 80, 100);
	}

	@Override
	public int getSmallScreenColor() {
		return Color.rgb(28, 44, 80);
	}

	@Override
	public int getHeaderTextColor() {
		return Color.WHITE;
	}

	@Override
	public int getHeaderBackgroundColor() {
		return Color.rgb(0, 60, 120);
	}

	@Override
	public int getRowBackgroundColor() {
		return Color.rgb(24, 40, 72);
	}

	@Override
	public int getDetailHeaderColor() {
		return Color.rgb(255, 200, 60);
	}

	@Override
	public int getDetailLabelColor() {
		return Color.rgb(200, 200, 200);
	}

	@Override
	public int getDetailValueColor() {
		return Color.WHITE;
	}

	@Override
	public int getBuyIconRes() {
		// A drawable resource id, like the other icon getters, not a color.
		return R.drawable.buy;
	}

	@Override
	public int getSellIconRes() {
		return R.drawable.sell;
	}
}
