package com.mivorio.dev130378.app295280;

/**
 * Updates the seek bar and time label from the player position, then schedules itself again.
 */
final class UpdateProgressRunnable implements Runnable {
    final Radio40971 radio;

    UpdateProgressRunnable( Radio40971 radio ) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        if( radio.audioService != null ) {
            // Safely update the seekbar, if it is present on screen. 
            if( radio.seekBar != null ) {
                // A position of -1 means the player has none; the label then shows "0:00".
                int progress = radio.audioService.getPosition();
                if( progress != -1 ) {
                    radio.seekBar.setProgress( progress );
                    radio.setCurrentTime( TimeFormatter.format( progress ) );
                } else {
                    radio.seekBar.setProgress( progress );
                    radio.setCurrentTime( "0:00" );
                }

                // Set a delay for updating the seek bar as long as music is playing
                if( radio.audioService.isPlaying() ) {
                    radio.seekBar.postDelayed( radio.timeUpdater, 1000 );
                }
            } else {
                // With no seek bar on screen only the time label is updated.

                int position = radio.audioService.getPosition();
                if( position != -1 ) {
                    radio.setCurrentTime( TimeFormatter.format( position ) );
                } else {
                    radio.setCurrentTime( "0:00" );
                }

                // Schedule the next time update as long as music is playing
                if( radio.audioService.isPlaying() ) {
                    radio.currentTimeView.postDelayed( radio.timeUpdater, 1000 );
                }
            }
        }
    }

}
