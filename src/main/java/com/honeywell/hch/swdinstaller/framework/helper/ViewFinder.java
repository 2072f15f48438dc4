package com.honeywell.hch.swdinstaller.framework.helper;

import android.util.SparseArray;
import android.view.View;

public class ViewFinder
{
    /**
     * Caches view lookups in the parent's tag, which must hold nothing else or the cast fails. A
     * cached null is looked up again on every call.
     */
    public static <T extends View> T findViewCached(View parent, int viewId)
    {
        SparseArray<View> cache;

        //see if the cache exists, if not create it
        if ((cache = (SparseArray<View>) parent.getTag()) == null)
        {
            cache = new SparseArray<View>();
            parent.setTag(cache);
        }
        //find the view in the cache
        View cachedView = cache.get(viewId);
        if (cachedView == null)
        {
            //not cached, so find the view
            cachedView = parent.findViewById(viewId);
            //cache this found view
            cache.put(viewId, cachedView);
        }
        return (T) cachedView;
    }
}
