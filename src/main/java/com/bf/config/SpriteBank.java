package com.bf.config;

import com.allinone.bftool.plugin.Bounds;

public class SpriteBank {
	/**
	 * The constructor also assigns instance, so every new SpriteBank replaces the shared one.
	 */
	public static SpriteBank instance = new SpriteBank();

	public Bounds background;
	public Bounds button;
	public Bounds cursor;
	public Bounds dialog;
	public Bounds effect;
	public Bounds frame;
	public Bounds glow;
	public Bounds header;
	public Bounds icon;
	public Bounds joint;
	public Bounds key;
	public Bounds label;

	public SpriteBank(){
		
		instance = this;
		
		background =new Bounds(0,0,2,2);
		button = new Bounds(0,0,2,2);
		cursor = new Bounds(0,0,2,2);
		dialog = new Bounds(0,0,2,2);
		effect = new Bounds(0,0,2,2);
		frame = new Bounds(0,0,2,2);
		glow = new Bounds(0,0,2,2);
		header = new Bounds(0,0,2,2);
		icon = new Bounds(0,0,2,2);
		joint = new Bounds(0,0,2,2);
		key = new Bounds(0,0,2,2);
		label = new Bounds(0,0,2,2);
		
	}

	
	/**
	 * Fresh Bounds objects are assigned, so code holding the earlier ones keeps their old values.
	 */
	public void resetSprites() {
		background =new Bounds(0,0,2,2);
		button = new Bounds(0,0,2,2);
		cursor = new Bounds(0,0,2,2);
		dialog = new Bounds(0,0,2,2);
		effect = new Bounds(0,0,2,2);
		frame = new Bounds(0,0,2,2);
		glow = new Bounds(0,0,2,2);
		header = new Bounds(0,0,2,2);
		icon = new Bounds(0,0,2,2);
		joint = new Bounds(0,0,2,2);
		key = new Bounds(0,0,2,2);
		label = new Bounds(0,0,2,2);
		
	}

	

}
