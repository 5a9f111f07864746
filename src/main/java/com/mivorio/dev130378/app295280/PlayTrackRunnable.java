package com.mivorio.dev130378.app295280;

/**
 * Shows track info built from stream metadata for one item, then calls setTrackTitle with the item's
 * title.
 */
final class PlayTrackRunnable implements Runnable {
    final Radio40971 radio;
    final AudioItem item;
    final StreamMetadata metaData;

    PlayTrackRunnable( Radio40971 radio, AudioItem item, StreamMetadata metaData ) {
        this.radio = radio;
        this.item = item;
        this.metaData = metaData;
    }

    @Override
    public final void run() {
        // Dialog 3 goes first and the fields are filled before dialog 2 is shown, so the dialog
        // shows this item.
        radio.removeDialog( 3 );
        radio.setTrackInfo( item, metaData );
        radio.trackInfoScrollY = 0;
        radio.showingTrackInfo = true;
        radio.showDialog( 2 );
        // Runs only after dialog 2 has been requested.
        radio.setTrackTitle( item.getTitle() );
    }

}
