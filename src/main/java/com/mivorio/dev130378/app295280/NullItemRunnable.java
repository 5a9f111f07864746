/*
 * Closes dialog 3 on the screen and tells the user with a long toast that the track info could not
 * be fetched.
 */
package com.mivorio.dev130378.app295280;

import android.widget.Toast;

final class NullItemRunnable implements Runnable
{
    final Radio70145 radio;

    NullItemRunnable(Radio70145 radio) {
	this.radio = radio;
    }

    @Override
    public final void run() {
	radio.removeDialog(3);
	// Duration 1 is Toast.LENGTH_LONG.
	Toast toast = Toast.makeText(radio, R.string.unable_to_get_track_info, Toast.LENGTH_LONG);
	toast.show();
    }
}
