/*
 * Forwards data-set change and invalidation notifications to the adapter of the
 * ActivityChooserView it was built with, so that adapter's observers refresh whenever this
 * observer fires.
 */
package com.mivorio.dev130378.app295280;

import android.database.DataSetObserver;

final class ActivityChooserDataObserver extends DataSetObserver {
    /**
     * Read on every notification; view.adapter must be non-null by then or the forward throws.
     */
    final ActivityChooserView view;

    ActivityChooserDataObserver(ActivityChooserView view) {
        super();
        this.view = view;
    }

    /**
     * Both notifications pass unchanged to view.adapter after the superclass handler runs.
     */
    @Override
    public final void onChanged() {
        super.onChanged();
        view.adapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        super.onInvalidated();
        view.adapter.notifyDataSetInvalidated();
    }
}
