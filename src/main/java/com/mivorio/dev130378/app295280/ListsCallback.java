/*
 * Callback that hands two untyped lists to the receiver in one call.
 */
package com.mivorio.dev130378.app295280;

import java.util.List;

public interface ListsCallback
{
    public abstract void onListsReady(List list, List list1);
}
