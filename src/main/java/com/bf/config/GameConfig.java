/*
 * Static tables shared across the game: RGB colour triples, image id lists and layout numbers.
 * PageFlipSprite picks entries of tileImageIds by index.
 */
package com.bf.config;

public class GameConfig {
	
	/**
	 * Nine RGB rows, in which each colour is repeated once except the last.
	 */
	public static int[][] gradientColors = { 
 { 228,  255,  150  }, 
 { 228,  255,  150  }, 
 { 220,  225,  119  }, 
 { 220,  225,  119  }, 
 { 213,  255,  89  }, 
 { 213,  255,  89  }, 
 { 209,  255,  74  }, 
 { 209,  255,  74  }, 
 { 203,  255,  45  }};
 

	/**
	 * Each colour is a red, green, blue triple from 0 to 255. Several entries repeat the same
	 * values under different names.
	 */
	public static int[] shadowColor = {79, 68, 68, };
	public static int[] goldColor = { 255, 201, 38, };
	public static int[] lightGoldColor = { 255, 225, 146, };
	public static int[] goldShade = { 225, 198, 61, };
	public static int[] redOutline = { 126, 29, 20, };
	public static int[] paleYellow = { 225, 225, 146, };
	public static int[] redText = { 126, 29, 20, };
	public static int[] creamFill = { 255, 238, 170, };
	public static int[] midGold = { 225, 198, 61, };
	public static int[] deepRed = { 126, 29, 20, };
	public static int[] brightYellow = { 255, 255, 146, };
	public static int[] darkRed = { 126, 29, 20 };

	public static int[] greyGreen = { 115, 139, 113 };
	public static int[] darkGreen = { 38, 90, 13 };
	public static int[] tealBlue = { 51, 114, 128, };
	public static int[] amberColor = { 255, 200, 29, };

	public static int[] defaultVector = { 100, 0, 223 };
	public static int[] noPages = {  };
	public static int[] noSprites = {  };
	public static int[] fadeLevelsA = { 15, 15, 15 };
	public static int[] fadeLevelsB = { 19, 19, 19 };
	public static int[] boardTouchArea = { 24, 24, 523, 359 };
	/**
	 * 16 ids: entries 0 to 7 serve the normal variant and 8 to 15 the alternate one, so image 3
	 * gives 66 or 74.
	 */
	public static int[] tileImageIds = { 63 ,  64 ,  65 ,  66 ,  67 ,  68 ,  69 ,  70 ,  71 ,  72 ,  73 ,  74 ,  75 ,  76 ,  77 ,  78  };
	public static int[] powerButtonIds = {  28,  27,  23,  26,  22,  25,  24  };

	public static int[] effectTarget = { 608, 20 + 3 };
	public static int[] comboBannerIds = { 48, 49, 50, 51 };
	/**
	 * Each later row repeats the first with 400 or 600 added, e.g. 44, 444, 644.
	 */
	public static int[][] pageLayouts = {  {44,  47,  45  },{444,  447,  445  },{644,  647,  645  }  };
	/**
	 * Three rows of 23 ids. Each entry in the second and third rows is the first row's entry plus
	 * 400 or 600, e.g. 7, 407, 607 and 2, 402, 602.
	 */
	public static int[][] pageFrameGroups = {  { 7 ,  8 ,  9 ,  10 ,  16 ,  17 ,  20 ,  44 ,  45 ,  46 ,  47 ,  59 ,  62 ,  81 ,  84 ,  86 ,  87 ,  88 ,  89 ,  91 ,  2 ,  92 ,  93  },
							{ 407 ,  408 ,  409 ,  410 ,  416 ,  417 ,  420 ,  444 ,  445 ,  446 ,  447 ,  459 ,  462 ,  481 ,  484 ,  486 ,  487 ,  488 ,  489 ,  491 ,  402 ,  492 ,  493  },
							{ 607 ,  608 ,  609 ,  610 ,  616 ,  617 ,  620 ,  644 ,  645 ,  646 ,  647 ,  659 ,  662 ,  681 ,  684 ,  686 ,  687 ,  688 ,  689 ,  691 ,  602 ,  692 ,  693  }  };

}
