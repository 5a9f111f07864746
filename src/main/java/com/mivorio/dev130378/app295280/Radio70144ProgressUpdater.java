/*
 * Refreshes a Radio70144 screen's elapsed-time text, and its seek bar if it has one, from the
 * player's position. While playback continues, it reposts the screen's timeUpdater one second
 * later, which forms a once-a-second loop.
 */
package com.mivorio.dev130378.app295280;

final class Radio70144ProgressUpdater
	implements Runnable
{

	final Radio70144 radio;

	Radio70144ProgressUpdater(final Radio70144 trackinfo)
	{
		radio = trackinfo;
	}

	@Override
	public final void run()
	{
		if (radio.audioService == null)
		{
			return;
		}

		if (radio.seekBar != null)
		{
			//update seeking
			final int progress = radio.audioService.getPosition();
			// A position of -1 shows 0:00, and the seek bar is still given -1.
			if (progress != -1)
			{
				radio.seekBar.setProgress(progress);
				final String time = TimeFormatter.format(progress);
				radio.setTimeText(time);
			} else
			{
				radio.seekBar.setProgress(progress);
				final String time = "0:00";
				radio.setTimeText(time);
			}
			if (radio.audioService.isPlaying())
			{
				radio.seekBar.postDelayed(radio.timeUpdater, 1000L);
			}
		} else
		{
			//update time
			final int progress = radio.audioService.getPosition();
			if (progress != -1)
			{
				final String time = TimeFormatter.format(progress);
				radio.setTimeText(time);
			} else
			{
				final String time = "0:00";
				radio.setTimeText(time);
			}
			// Without a seek bar the repost goes through timeCurrentView, so that view must exist
			// while audio is playing.
			if (radio.audioService.isPlaying())
			{
				radio.timeCurrentView.postDelayed(radio.timeUpdater, 1000L);
			}
		}
	}
}
