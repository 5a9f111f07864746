/*
 * Listens for SetRingtoneService's RINGTONE_SET and ERROR broadcasts on behalf of Radio70150; the
 * action is compared with both names, but neither outcome changes the activity or shows anything.
 */
package com.mivorio.dev130378.app295280;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio70150$SetRingtoneReceiver extends BroadcastReceiver
{

    final Radio70150 activity;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String s = intent.getAction();
        if(!"com.mivorio.dev130378.app295280.SetRingtoneService.RINGTONE_SET".equals(s))
        {
            "com.mivorio.dev130378.app295280.SetRingtoneService.ERROR".equals(s);
        }
    }

    public Radio70150$SetRingtoneReceiver(Radio70150 radio70150)
    {
        super();
        activity = radio70150;
    }
}
