/*
 * Holds static tables of bitmap ids and colour triples that drawing code looks up by index.
 * tableIds and rowIds have one row per language code 0, 1 and 2. IntroScene indexes them with
 * BFFAActivity.instance.languageCode, so any other code throws.
 */
package com.bf.config2;

public class ResourceTable {
	/**
	 * Passed unchanged to GameUtil.TextDrawer.drawTextBox by IntroScene.drawScroll.
	 */
	public static int[] initialPosition;
	/**
	 * Each of the three rows holds 23 ids in the same slot order, so one slot number picks the
	 * matching image in every language. IntroScene reads slots 1, 2, 7, 8, 10, 13, 14 and 15.
	 */
	public static int[][] tableIds;
	/**
	 * labelIds and paddingIds are indexed by IntroScene's viewMode, so each needs three entries.
	 */
	public static int[] labelIds;
	public static int[] boardTouchArea;
	public static int[] emptyIdsA;
	public static int[] paddingIds;
	/**
	 * Three ids per language, one for each entry of IntroScene.alphas.
	 */
	public static int[][] rowIds;
	public static int[] emptyIdsB;
	public static int[] tileImageIds;
	public static int[] toolButtonIds;
	public static int[] comboBannerIds;
	public static int[] particleTarget;
	public static int[] vanishFrameIds;
	public static int[] effectFrameIds;
	public static int[] twoIds;

	/**
	 * Colours are three-element int arrays with components from 0 to 255. Each field is a separate
	 * array, so writing into one, for example fillColorMid, leaves fillColorDark unchanged even
	 * though they hold equal values.
	 */
	public static int[] greenColor = {38, 90, 13};
	public static int[] lightColor = {225, 225, 146};
	public static int[] greyColor = {115, 139, 113};
	public static int[] goldColor = {255, 200, 29};
	public static int[] tealColor = {51, 114, 128};
	public static int[] fillColorMid = {225, 198, 61};
	public static int[] paleColor = {255, 238, 170};
	public static int[] glowColor = {255, 255, 146};
	public static int[] fillColorDark = {225, 198, 61};
	public static int[] borderColor = {126, 29, 20};
	public static int[] borderColorDark = {126, 29, 20};
	public static int[] fillColorLight = {255, 225, 146};
	public static int[] borderColorDeep = {126, 29, 20};
	public static int[] borderColorDeepest = {126, 29, 20};
	public static int[] highlightColor = {255, 201, 38};
	public static int[] shadowColor = {79, 68, 68};
	public static int[][] gradientColors = {{228, 255, 150}, {228, 255, 150}, {220, 225, 119}, {220, 225, 119}, {213, 255, 89}, {213, 255, 89}, {209, 255, 74}, {209, 255, 74}, {203, 255, 45}};

	static{
		// Runs after the field initializers above, since static initialisation follows source
		// order. emptyIdsA and emptyIdsB have length zero, so any loop over them runs no
		// iterations.
		emptyIdsA = new int[0];
		initialPosition = new int[] {100, 0, 223};
		labelIds = new int[] {19, 19, 19};
		paddingIds = new int[] {215, 215, 215};
		emptyIdsB = new int[0];
		boardTouchArea = new int[] {10, 11, 210, 280};
		tileImageIds = new int[] {263, 264, 265, 266, 267, 268, 269, 270, 271, 272, 273, 274, 275, 276, 277, 278};
		toolButtonIds = new int[] {228, 227, 223, 226, 222, 225, 224};
		particleTarget = new int[] {241, 15};
		comboBannerIds = new int[] {248, 249, 250, 251};
		rowIds = new int[][] {new int[] {244, 247, 245}, new int[] {544, 547, 545}, new int[] {744, 747, 745}};
		vanishFrameIds = new int[] {292, 293, 294, 295, 296, 297};
		twoIds = new int[] {298, 299};
		effectFrameIds = new int[] {298, 299, 300, 302, 303, 308, 313, 314, 315, 316, 317, 318};
		tableIds = new int[][] {new int[] {207, 208, 209, 210, 216, 217, 220, 244, 245, 246, 247, 259, 262, 281, 284, 286, 287, 288, 289, 291, 202, 320, 322}, new int[] {507, 508, 509, 510, 516, 517, 520, 544, 545, 546, 547, 559, 562, 581, 584, 586, 587, 588, 589, 591, 502, 592, 593}, new int[] {707, 708, 709, 710, 716, 717, 720, 744, 745, 746, 747, 759, 762, 781, 784, 786, 787, 788, 789, 791, 702, 792, 793}};
	}

}
