/*
 * Nine placements forming a 3x3 grid, declared row by row, so ordinal() / 3 gives the row.
 */
package com.garsario.adunion;

/**
 * Where a banner sits in the window: horizontal then vertical place.
 */
public enum JoyBannerAdPosition {
	POS_LEFT_TOP,
	POS_MID_TOP,
	POS_RIGHT_TOP,
	POS_LEFT_MID,
	POS_MID_MID,
	POS_MID_RIGHT,
	POS_LEFT_BOTTOM,
	POS_MID_BOTTOM,
	POS_RIGHT_BOTTOM
}
