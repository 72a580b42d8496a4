/*
 * Declares the colors, drawables, icons and flags that the list and chart screens read, and hands
 * out one shared implementation through getInstance. Every style getter except hasDivider is
 * abstract and returns a plain value, so the subclass alone decides the numbers; hasDivider is
 * derived from getDividerDrawable.
 */
package com.veldavo.yildiz.theme;

/**
 * Colors and drawables of the list and chart screens; getInstance() gives the ListTheme in use
 * and needs no Context, so static initialisers may call it.
 */
public abstract class ListStyleSettings {

	/**
	 * Set by the first getInstance call and never replaced in this class, so every caller shares
	 * one ListTheme.
	 */
	private static ListStyleSettings instance;

	/**
	 * Synchronized so that two threads making the first call at once cannot each build their own
	 * ListTheme; later calls only take the lock and return the shared object.
	 */
	public static synchronized ListStyleSettings getInstance() {
		if (instance == null) {
			instance = new ListTheme();
		}
		return instance;
	}

	public abstract int getPrimaryTextColor();

	public abstract int getSecondaryTextColor();

	public abstract int getHighlightTextColor();

	public abstract int getSubtitleTextColor();

	public abstract int getHintTextColor();

	public abstract int getLinkColor();

	public abstract int getAccentTextColor();

	public abstract int getDividerDrawable();

	/** A style without a divider drawable answers 0 from getDividerDrawable. */
	public boolean hasDivider() {
		return getDividerDrawable() != 0;
	}

	public abstract int getSeparatorDrawable();

	public abstract int getRowBackground();

	/**
	 * The only style getter that takes an argument; which indexes are valid is for the subclass to
	 * decide.
	 */
	public abstract int getSectionBackground(int theColorIndex);

	public abstract int getTabTextColor();

	public abstract int getSelectedTabTextColor();

	public abstract int getPositiveColor();

	public abstract int getNeutralColor();

	public abstract int getDownIcon();

	public abstract int getUpIcon();

	public abstract int getCardBackgroundColor();

	public abstract int getCardTextColor();

	public abstract int getDownColor();

	public abstract int getUpColor();

	public abstract int[] getChartColors();

	public abstract int getTradingIcon();

	public abstract int getTradingIconSelected();

	public abstract boolean isShowHeader();

	public abstract int getBackgroundColor();

	public abstract int getTextColor();

	public abstract int getLabelColor();

	public abstract int getGridColor();

	public abstract int getSmallScreenColor();

	public abstract int getHeaderTextColor();

	public abstract int getHeaderBackgroundColor();

	public abstract int getRowBackgroundColor();

	public abstract int getDetailHeaderColor();

	public abstract int getDetailLabelColor();

	public abstract int getDetailValueColor();

	public abstract int getBuyIconRes();

	public abstract int getSellIconRes();
}
