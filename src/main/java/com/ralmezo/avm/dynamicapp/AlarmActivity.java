/*
 * Prepares the intent before the base activity reads it: the alarm's values arrive as a serialized
 * map, become a Bundle, and replace the extras with the original extras laid over them. Once the
 * screen exists the alarm sound starts, and its handle is kept so stopMediaPlayer and onDestroy
 * can end it.
 */
package com.ralmezo.avm.dynamicapp;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;

import com.ralmezo.avm.LogManager;
import com.ralmezo.avm.Utilities;

import java.util.HashMap;

/*******************************************************************************
 *
 * Shows the screen of an alarm that AlarmService plays (extra avm_screen_name)
 * with the alarm's values, and sounds the alarm until stopMediaPlayer() is
 * called (action STOP_ALARM_MEDIA_PLAYER) or the screen goes away.
 *
 *******************************************************************************/
public class AlarmActivity extends DynamicActivity
{
	/** The MediaPlayer or Vibrator that Utilities.playSoundEffects returned, or null. */
	Object oSound = null;

	/**
	 * Adds the alarm's values (the serialized map in avm_targetParameterValueList) to the extras,
	 * shows the alarm's screen and plays the alarm sound.
	 * @see com.ralmezo.avm.dynamicapp.DynamicActivity#onCreate(Bundle)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void onCreate(Bundle savedInstanceState)
	{
		// No intent or no extra gives null data; anything deserialized that is not a HashMap
		// leaves the extras untouched.
		byte[] bData = getIntent() == null ? null : getIntent().getByteArrayExtra("avm_targetParameterValueList");
		Object oValues = Utilities.deserializeObject(bData);
		if (oValues instanceof HashMap)
		{
			Bundle bValues = Utilities.convertHashMapToBundle((HashMap<String, String>) oValues);
			if (bValues != null)
			{
				// The extras already present (screen name, database names) win over the alarm's values.
				bValues.putAll(getIntent().getExtras());
				getIntent().replaceExtras(bValues);
			}
		}
		// Runs after the extras are replaced, so the base onCreate sees the alarm's values in the
		// intent.
		super.onCreate(savedInstanceState);

		// No sound is played when the base left screenModel null.
		if (screenModel != null)
		{
			try
			{
				oSound = Utilities.playSoundEffects(this, null);
			}
			catch (RuntimeException re)
			{
				// A sound that cannot be played must not keep the alarm's screen from showing.
				LogManager.logError(re, "Unable to play the alarm sound for screen: " + sScreenName);
			}
		}
	}

	/**
	 * Stops the alarm sound (or vibration). Does nothing when none is playing.
	 */
	public void stopMediaPlayer()
	{
		// oSound is cleared first, so a second call, such as the stop action followed by
		// onDestroy, finds nothing to stop.
		Object oPlaying = oSound;
		oSound = null;
		if (oPlaying instanceof MediaPlayer)
		{
			// Stopped, not released: Utilities.playSound also stops the player after its duration.
			MediaPlayer player = (MediaPlayer) oPlaying;
			if (player.isPlaying())
			{
				player.stop();
			}
		}
		else if (oPlaying instanceof Vibrator)
		{
			((Vibrator) oPlaying).cancel();
		}
	}

	/**
	 * @see com.ralmezo.avm.dynamicapp.DynamicActivity#onDestroy()
	 */
	@Override
	public void onDestroy()
	{
		// Stops the sound before the base tears the screen down, so it does not outlive the
		// screen.
		stopMediaPlayer();
		super.onDestroy();
	}
}
