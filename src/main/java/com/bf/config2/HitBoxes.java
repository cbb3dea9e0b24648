package com.bf.config2;

/**
 * Holds the twelve touch rectangles. instance is set by the static block and again by each
 * constructor, so it always points at the latest object.
 */
public class HitBoxes {
	public static HitBoxes instance;
	public com.allinone.bftool.plugin.HitRect buttonRectK;
	public com.allinone.bftool.plugin.HitRect buttonRectJ;
	public com.allinone.bftool.plugin.HitRect buttonRectF;
	public com.allinone.bftool.plugin.HitRect buttonRectD;
	public com.allinone.bftool.plugin.HitRect buttonRectE;
	public com.allinone.bftool.plugin.HitRect buttonRectC;
	public com.allinone.bftool.plugin.HitRect buttonRectB;
	public com.allinone.bftool.plugin.HitRect buttonRectA;
	public com.allinone.bftool.plugin.HitRect buttonRectG;
	public com.allinone.bftool.plugin.HitRect buttonRectI;
	public com.allinone.bftool.plugin.HitRect buttonRectH;
	public com.allinone.bftool.plugin.HitRect buttonRectL;

	static{
		instance = new HitBoxes();
	}

	public HitBoxes() {
		// Every rect starts as HitRect(0, 0, 2, 2), so none of the fields is null after
		// construction.
		buttonRectA = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectB = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectC = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectD = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectE = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectF = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectG = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectH = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectI = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectJ = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectK = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectL = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		instance = this;
	}

	/**
	 * Replaces rects A to K with new objects. Any reference held elsewhere still sees the old rect
	 * and its old values.
	 */
	public void resetRects() {
		buttonRectA = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectB = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectC = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectD = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectE = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectF = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectG = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectH = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectI = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectJ = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
		buttonRectK = new com.allinone.bftool.plugin.HitRect(0, 0, 2, 2);
	}
}
