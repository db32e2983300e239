package com.al.startv.util;

import com.al.bpgamedev.GameEngine;

import javax.microedition.lcdui.Display;

/**
 * The phone vibration helper utility class.
 */
public final class VibrationHelper 
{
	/** The display of the game's MIDlet */
	private Display display;
		
	/**
	 * @param game the game engine system reference
	 */
	public VibrationHelper( GameEngine game )
	{
		// The Display is bound to the game's MIDlet, and vibrate only acts through it.
		display = Display.getDisplay( game.getMidlet() );
	}
	
	/**
	 * Causes the phone to vibrate for the given amount of milliseconds.
	 * 
	 * @param ms the milliseconds to vibrate
	 */
	public final void vibrate( int ms )
	{
		// Under MIDP a value of 0 stops any running vibration.
		display.vibrate( ms );
	}
}
