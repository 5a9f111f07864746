package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class TrackInfoErrorRunnable2 implements Runnable
{
    final Radio70149 radio;

    TrackInfoErrorRunnable2(Radio70149 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	radio.removeDialog(3);
	// Duration 1 is Toast.LENGTH_LONG.
	Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, 1);
	toast.show();
    }
}
