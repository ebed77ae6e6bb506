/*
 * Turns int ids into view animations and pairs them up for window transitions. getAnimByID maps
 * one id to a slide measured in fractions of the parent, a fade, or an alpha 1→1 animation that
 * leaves the view unchanged. Every result gets the given duration, or 250 ms when the duration is
 * zero or negative. getAnimPair maps a Constant window mode to two animations, mostly through the
 * static id pairs below. Some modes leave one or both slots null, so callers must check each slot
 * before starting it.
 */
package com.caldanor.imp.engine.animation;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.caldanor.imp.util.Constant;

public class ImpAnimation
{
	/**
	 * Slide-in ids are 1–4 and fade-in is 5; slide-out ids are 11–14 and fade-out is 15. Ids 6, 7,
	 * 8, 16, 17 and 18 have no case in getAnimByID, so they produce its default alpha 1→1
	 * animation.
	 */
	public static final int SLIDE_IN_LEFT_TO_RIGHT 			= 1;
	public static final int SLIDE_IN_RIGHT_TO_LEFT 			= 2;
	public static final int SLIDE_IN_TOP_TO_BOTTOM 			= 3;
	public static final int SLIDE_IN_BOTTOM_TO_TOP 			= 4;
	public static final int FADE_IN_ANIMA 					= 5;
	
	public static final int OPEN_MENU_LEFT_TO_RIGHT 		= 6;
	public static final int CLOSE_MENU_RIGHT_TO_LEFT 		= 7;
	
	public static final int MENU_OPEN_PAGE_ANIM 			= 8;
	public static final int MENU_CLOSE_PAGE_ANIM			= 18;
	

	public static final int SLIDE_OUT_RIGHT_TO_LEFT 		= 11;
	public static final int SLIDE_OUT_LEFT_TO_RIGHT 		= 12;
	public static final int SLIDE_OUT_BOTTOM_TO_TOP 		= 13;
	public static final int SLIDE_OUT_TOP_TO_BOTTOM 		= 14;
	public static final int FADE_OUT_ANIMA 					= 15;

	public static final int OPEN_MENU_OUT_LEFT_TO_RIGHT			= 16;
	public static final int CLOSE_MENU_OUT_LEFT_TO_RIGHT		= 17;
	
	public static final int NO_ANIMATION 					= 0;



	/**
	 * In each pair, getAnimPair turns index 0 into animationPair[0] and index 1 into
	 * animationPair[1]. ANIM_VERTICAL_OUT ends with FADE_IN_ANIMA, the same second entry as
	 * ANIM_VERTICAL_IN.
	 */
	public static final int[] ANIM_HORIZONTAL_IN = new int[] {SLIDE_IN_RIGHT_TO_LEFT, SLIDE_OUT_RIGHT_TO_LEFT};
	public static final int[] ANIM_HORIZONTAL_OUT = new int[] {SLIDE_OUT_LEFT_TO_RIGHT, SLIDE_IN_LEFT_TO_RIGHT};
	public static final int[] ANIM_VERTICAL_IN = new int[] {SLIDE_IN_BOTTOM_TO_TOP, FADE_IN_ANIMA};
	public static final int[] ANIM_VERTICAL_OUT = new int[] {SLIDE_OUT_TOP_TO_BOTTOM, FADE_IN_ANIMA};
	
	public static final int[] MENU_ANIM_HORIZONTAL_IN = new int[] {SLIDE_IN_LEFT_TO_RIGHT, SLIDE_OUT_LEFT_TO_RIGHT};
	public static final int[] MENU_ANIM_HORIZPNTAL_OUT = new int[] {SLIDE_OUT_RIGHT_TO_LEFT, SLIDE_IN_RIGHT_TO_LEFT};
	
	/**
	 * Each of these pairs a fade with NO_ANIMATION, so the second animation keeps its view fully
	 * visible for the same duration.
	 */
	public static final int[] OPEN_ONMENU_ANIM = new int[] {FADE_IN_ANIMA, NO_ANIMATION};
	public static final int[] CLOSE_ONMENU_ANIM = new int[] {FADE_OUT_ANIMA, NO_ANIMATION};


	/**
	 * tabWidth is the start X of the horizontal slide-ins and withScreenWidth is the end X of the
	 * horizontal slide-outs. Both are fractions of the parent's width, so 1 means one full parent
	 * width. For example, tabWidth 1 with SLIDE_IN_RIGHT_TO_LEFT starts the view one width to the
	 * right and brings it to 0.
	 */
	public static Animation getAnimByID(int whichAnim, long time,
										float tabWidth, float withScreenWidth)
	{
		// Any zero or negative duration is replaced, so time 0 or time -5 both give a 250 ms
		// animation.
		if (time <= 0)
		{
			time = 250L;
		}
		
		Animation animation = null;
		switch (whichAnim)
		{
			// Moves from 0 to -withScreenWidth; with 1.0 the view ends one full parent width to
			// the left.
			case SLIDE_OUT_RIGHT_TO_LEFT:
			{
				/* fromXType, fromXValue, toXType, toXValue, fromYType,
				 * fromYValue, toYType,	toYValue*/
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, -withScreenWidth,   Animation.RELATIVE_TO_PARENT, 
						0, Animation.RELATIVE_TO_PARENT, 0);
				
				animation.setDuration(time);
			}
			break;
			
			case SLIDE_OUT_LEFT_TO_RIGHT:
			{
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, withScreenWidth, Animation.RELATIVE_TO_PARENT, 
						0, Animation.RELATIVE_TO_PARENT, 0);
				
				animation.setDuration(time);
			}
			break;
			
			// Vertical slides ignore both width arguments and always travel one full parent
			// height: -1 moves up and 1 moves down.
			case SLIDE_OUT_BOTTOM_TO_TOP:
			{
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 
						0, Animation.RELATIVE_TO_PARENT, -1);
				
				animation.setDuration(time);
			}
			break;
			
			case SLIDE_OUT_TOP_TO_BOTTOM:
			{
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 
						0, Animation.RELATIVE_TO_PARENT, 1);
				
				animation.setDuration(time);
			}
			break;
			
			// Starts tabWidth parent widths to the left and ends at the view's own position.
			case SLIDE_IN_LEFT_TO_RIGHT:
			{
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -tabWidth,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 
						0f, Animation.RELATIVE_TO_PARENT, 0);
				animation.setDuration(time);
			}
			break;
			
			case SLIDE_IN_RIGHT_TO_LEFT:
			{
				/* fromXType, fromXValue, toXType, toXValue, fromYType,
				 * fromYValue, toYType,	toYValue*/
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, tabWidth,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 
						0f, Animation.RELATIVE_TO_PARENT, 0);
				animation.setDuration(time);
			}
			break;
			
			case SLIDE_IN_TOP_TO_BOTTOM:
			{
				/* fromXType, fromXValue, toXType, toXValue, fromYType,
				 * fromYValue, toYType,	toYValue*/
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 
						-1, Animation.RELATIVE_TO_PARENT, 0);
				animation.setDuration(time);
			}
			break;
			
			case SLIDE_IN_BOTTOM_TO_TOP:
			{
				/* fromXType, fromXValue, toXType, toXValue, fromYType,
				 * fromYValue, toYType,	toYValue*/
				animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
						Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, 
						1, Animation.RELATIVE_TO_PARENT, 0);
				animation.setDuration(time);
			}
			break;
			
			// AlphaAnimation(0, 1) fades from fully transparent to opaque, and FADE_OUT_ANIMA
			// below runs the reverse.
			case FADE_IN_ANIMA:
			{
				animation = new AlphaAnimation(0, 1);
				animation.setDuration(time);
			}
			break;
			
			case FADE_OUT_ANIMA:
			{
				animation = new AlphaAnimation(1, 0);
				animation.setDuration(time);
			}
			break;
			
			// NO_ANIMATION and every unmatched id get an alpha 1→1 animation that runs for the
			// duration without any visible change, so this method never returns null.
			case NO_ANIMATION:
			default :
			{
				animation = new AlphaAnimation(1, 1);
				animation.setDuration(time);
				break;
			}
		}
		
		return animation;
	}
	

	// openWindowOpenMode is a window open/close mode id
	public static Animation[] getAnimPair(long time, int openWindowOpenMode,
									float widthScreenWidth,
									float widthPageThree)
	{
		// Both slots start null, and any slot a case does not assign stays null. getAnimPair
		// passes widthScreenWidth as getAnimByID's tabWidth and widthPageThree as its
		// withScreenWidth. For example, HORIZONTAL_OPEN gives a slide-in starting widthScreenWidth
		// to the right, then a slide-out ending widthPageThree to the left.
		Animation[] animationPair = new Animation[2];

		switch (openWindowOpenMode)
		{
		// Modes are Constant's window open/close codes, not the animation ids above. The
		// horizontal and vertical modes pick from the ANIM_HORIZONTAL and ANIM_VERTICAL pairs.
		case Constant.HORIZONTAL_OPEN:
			animationPair[0] = getAnimByID(ANIM_HORIZONTAL_IN[0],
					time, widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(ANIM_HORIZONTAL_IN[1],
					time, widthScreenWidth, widthPageThree);
			break;

		case Constant.HORIZONTAL_CLOSE:
			animationPair[0] = getAnimByID(ANIM_HORIZONTAL_OUT[0],
					time, widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(ANIM_HORIZONTAL_OUT[1],
					time, widthScreenWidth, widthPageThree);
			break;

		case Constant.VERTICAL_OPEN:
			animationPair[0] = getAnimByID(ANIM_VERTICAL_IN[0],
					time, widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(ANIM_VERTICAL_IN[1],
					time, widthScreenWidth, widthPageThree);
			break;

		case Constant.VERTICAL_CLOSE:
			animationPair[0] = getAnimByID(ANIM_VERTICAL_OUT[0],
					time, widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(ANIM_VERTICAL_OUT[1],
					time, widthScreenWidth, widthPageThree);
			break;

		case Constant.OPEN_SIDEMENU:
			animationPair[0] = getAnimByID(MENU_ANIM_HORIZONTAL_IN[0],
					time, widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(MENU_ANIM_HORIZONTAL_IN[1],
					time, widthScreenWidth, widthPageThree);
			break;
		
		case Constant.CLOSE_SIDEMENU:
			animationPair[0] = getAnimByID(MENU_ANIM_HORIZPNTAL_OUT[0],
					time, widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(MENU_ANIM_HORIZPNTAL_OUT[1],
					time, widthScreenWidth, widthPageThree);
			break;
		
		case Constant.OPEN_ON_MENU:
			animationPair[0] = getAnimByID(OPEN_ONMENU_ANIM[0], time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(OPEN_ONMENU_ANIM[1], time,
					widthScreenWidth, widthPageThree);
			break;
		
		case Constant.CLOSE_ON_MENU:
			animationPair[0] = getAnimByID(CLOSE_ONMENU_ANIM[0], time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(CLOSE_ONMENU_ANIM[1], time,
					widthScreenWidth, widthPageThree);
			break;

		// Slot 0 slides right by widthPageThree parent widths, and slot 1 stays in place for the
		// same duration.
		case Constant.WINDOW_HORIZONTAL_CLOSE:
			animationPair[0] = getAnimByID(SLIDE_OUT_LEFT_TO_RIGHT, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(NO_ANIMATION, time,
					widthScreenWidth, widthPageThree);
			break;

		case Constant.WINDOW_VERTICAL_CLOSE:
			animationPair[0] = getAnimByID(SLIDE_OUT_TOP_TO_BOTTOM, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(NO_ANIMATION, time,
					widthScreenWidth, widthPageThree);
			break;

		// Slot 0 is null here, so only the unchanged slot-1 animation can be started.
		case Constant.WINDOW_NO_ANIMATION_CLOSE:
			animationPair[0] = null;
			animationPair[1] = getAnimByID(NO_ANIMATION, time,
					widthScreenWidth, widthPageThree);
			break;

		// Slot 1 is null here, unlike WINDOW_FADE_OUT below, which fills slot 1 with a no-op.
		case Constant.WINDOW_FADE_OUT_ANIMA_CLOSE:
			animationPair[0] = getAnimByID(FADE_OUT_ANIMA, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = null;
			break;

		// WINDOW_LEFT_OPEN uses the same two ids as MENU_ANIM_HORIZONTAL_IN, and WINDOW_LEFT_CLOSE
		// uses the same two as MENU_ANIM_HORIZPNTAL_OUT.
		case Constant.WINDOW_LEFT_OPEN:
			animationPair[0] = getAnimByID(SLIDE_IN_LEFT_TO_RIGHT, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(SLIDE_OUT_LEFT_TO_RIGHT, time,
					widthScreenWidth, widthPageThree);
			break;
			
		case Constant.WINDOW_LEFT_CLOSE:
			animationPair[0] = getAnimByID(SLIDE_OUT_RIGHT_TO_LEFT, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(SLIDE_IN_RIGHT_TO_LEFT, time,
					widthScreenWidth, widthPageThree);
			break;

		case Constant.WINDOW_TOP_TO_BOTTOM_OPEN:
			animationPair[0] = getAnimByID(SLIDE_IN_TOP_TO_BOTTOM, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(SLIDE_OUT_TOP_TO_BOTTOM, time,
					widthScreenWidth, widthPageThree);
			break;

		case Constant.WINDOW_BOTTOM_TO_TOP_CLOSE:
			animationPair[0] = getAnimByID(SLIDE_OUT_BOTTOM_TO_TOP, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(SLIDE_IN_BOTTOM_TO_TOP, time,
					widthScreenWidth, widthPageThree);
			break;

		case Constant.WINDOW_FADE_IN:
			animationPair[0] = getAnimByID(FADE_IN_ANIMA, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(NO_ANIMATION, time,
					widthScreenWidth, widthPageThree);
			break;

		case Constant.WINDOW_FADE_OUT:
			animationPair[0] = getAnimByID(FADE_OUT_ANIMA, time,
					widthScreenWidth, widthPageThree);
			animationPair[1] = getAnimByID(NO_ANIMATION, time,
					widthScreenWidth, widthPageThree);
			break;

		// Both slots stay null, so there is nothing to run for either view.
		case Constant.WINDOW_NO_ANIMATION_OPEN:
			animationPair[0] = null;
			animationPair[1] = null;
			break;

		// A mode with no case returns the array with both slots still null.
		default:
			break;
		}

		return animationPair;
	}
	
	
	/**
	 * This is plain arithmetic, not a table lookup. For example, 1 gives 2
	 * (SLIDE_IN_RIGHT_TO_LEFT), 11 gives 12 and 15 gives 16, and any id is shifted by one whatever
	 * it stands for.
	 */
	public static int getContrayAnimId(int animId)
	{
		return animId+1;
	}
}
