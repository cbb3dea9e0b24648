/*
 * Holds twelve static Bounds for menu and game buttons. Creating a SpriteBank or calling
 * resetSprites sets each one to a new placeholder Bounds(0,0,2,2).
 */
package com.bf.config;

import com.allinone.bftool.plugin.Bounds;

public class SpriteBank {
	/**
	 * Built when the class loads, so the static Bounds exist before any other code creates a
	 * SpriteBank.
	 */
	public static SpriteBank instance = new SpriteBank();

	public static Bounds menuButtonA;
	public static Bounds continueButton;
	public static Bounds prevPageButton;
	public static Bounds nextPageButton;
	public static Bounds modeLeftButton;
	public static Bounds modeConfirmButton;
	public static Bounds exitButton;
	public static Bounds newGameButton;
	public static Bounds loadGameButton;
	public static Bounds optionsButton;
	public static Bounds soundToggleButton;
	public static Bounds shopButton;

	public SpriteBank(){
		
		// Each new SpriteBank replaces the shared instance, and it resets every static Bounds that
		// all instances share.
		instance = this;
		
		menuButtonA =new Bounds(0,0,2,2);
		continueButton = new Bounds(0,0,2,2);
		prevPageButton = new Bounds(0,0,2,2);
		nextPageButton = new Bounds(0,0,2,2);
		modeLeftButton = new Bounds(0,0,2,2);
		modeConfirmButton = new Bounds(0,0,2,2);
		exitButton = new Bounds(0,0,2,2);
		newGameButton = new Bounds(0,0,2,2);
		loadGameButton = new Bounds(0,0,2,2);
		optionsButton = new Bounds(0,0,2,2);
		soundToggleButton = new Bounds(0,0,2,2);
		shopButton = new Bounds(0,0,2,2);
		
	}

	
	/**
	 * Gives each button a new Bounds object, so code still holding an old reference keeps the
	 * previous bounds.
	 */
	public void resetSprites() {
		menuButtonA =new Bounds(0,0,2,2);
		continueButton = new Bounds(0,0,2,2);
		prevPageButton = new Bounds(0,0,2,2);
		nextPageButton = new Bounds(0,0,2,2);
		modeLeftButton = new Bounds(0,0,2,2);
		modeConfirmButton = new Bounds(0,0,2,2);
		exitButton = new Bounds(0,0,2,2);
		newGameButton = new Bounds(0,0,2,2);
		loadGameButton = new Bounds(0,0,2,2);
		optionsButton = new Bounds(0,0,2,2);
		soundToggleButton = new Bounds(0,0,2,2);
		shopButton = new Bounds(0,0,2,2);
		
	}

	

}
