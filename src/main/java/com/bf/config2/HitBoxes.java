/*
 * Holds twelve button rectangles as static Bounds fields, so they belong to the class rather than
 * to any one object and any code can read or replace them. Loading the class runs the constructor
 * once through the static initializer, which sets every field to Bounds(0, 0, 2, 2), and
 * resetRects later restores that same starting state.
 */
package com.bf.config2;

public class HitBoxes {
	/**
	 * Set twice while the class loads, once by the static initializer and once by the
	 * constructor's instance = this; any later new HitBoxes() also takes this slot and rebuilds
	 * all twelve rects.
	 */
	public static HitBoxes instance;
	public static com.allinone.bftool.plugin.Bounds pauseButton;
	public static com.allinone.bftool.plugin.Bounds hudButton;
	public static com.allinone.bftool.plugin.Bounds closeButton;
	public static com.allinone.bftool.plugin.Bounds nextPageButton;
	public static com.allinone.bftool.plugin.Bounds checkboxButton;
	public static com.allinone.bftool.plugin.Bounds prevPageButton;
	public static com.allinone.bftool.plugin.Bounds secondaryButton;
	public static com.allinone.bftool.plugin.Bounds primaryButton;
	public static com.allinone.bftool.plugin.Bounds exitButton;
	public static com.allinone.bftool.plugin.Bounds continueButton;
	public static com.allinone.bftool.plugin.Bounds playButton;
	public static com.allinone.bftool.plugin.Bounds promoButton;

	static{
		// Running the constructor here means that the first access to any rect field loads the
		// class and finds the rects already built.
		instance = new HitBoxes();
	}

	public HitBoxes() {
		// Every rect starts as Bounds(0, 0, 2, 2), so none of the fields is null after
		// construction.
		primaryButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		secondaryButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		prevPageButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		nextPageButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		checkboxButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		closeButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		exitButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		playButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		continueButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		hudButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		pauseButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		promoButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		instance = this;
	}

	/**
	 * Replaces every rect with new objects. Any reference held elsewhere still sees the old rect and
	 * its old values.
	 */
	public void resetRects() {
		primaryButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		secondaryButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		prevPageButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		nextPageButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		checkboxButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		closeButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		exitButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		playButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		continueButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		hudButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		pauseButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
		promoButton = new com.allinone.bftool.plugin.Bounds(0, 0, 2, 2);
	}
}
