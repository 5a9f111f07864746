package com.mivorio.dev130378.app295280;

import android.os.AsyncTask;

/**
 * The common type of the track info loaders, so a screen can hold and cancel whichever one runs.
 */
abstract class LoadTask<Params, Result> extends AsyncTask<Params, Void, Result> {
}
