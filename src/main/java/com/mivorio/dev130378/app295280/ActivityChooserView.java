package com.mivorio.dev130378.app295280;

import android.widget.BaseAdapter;

/**
 * A share chooser's view: its adapter follows the chooser's data through ActivityChooserDataObserver.
 */
final class ActivityChooserView {
	BaseAdapter adapter;
}
