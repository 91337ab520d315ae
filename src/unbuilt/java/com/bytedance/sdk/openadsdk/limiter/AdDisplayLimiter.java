/*
 * Decides whether an ad item may be shown. canShow rejects null items, page-type items that
 * settings block or whose group differs, and all items while the counter is at 16 or the lock is
 * held. Callers move the counter with increment and decrement.
 */
package com.bytedance.sdk.openadsdk.limiter;

import com.bytedance.sdk.openadsdk.display.model.DisplayItem;
import com.bytedance.sdk.openadsdk.display.model.DisplaySettings;

public final class AdDisplayLimiter {

    private int count;

    private boolean locked;

    public boolean canShow(DisplayItem ad, DisplaySettings settings) {
        if (ad == null) return false;
        if (settings != null && settings.blocksPages() && isPageType(ad)) {
            return false;
        }
        // A page-type item with a null group id passes here; only a non-null id that differs from
        // the settings' group rejects it.
        if (settings != null && isPageType(ad) && ad.getGroupId() != null && !ad.getGroupId().equals(settings.getGroupId())) {
            return false;
        }
        // At most 16 items may be shown at the same time
        if (count >= 16) {
            return false;
        }
        return !locked;
    }

    public void increment() {
        count++;
    }

    private boolean isPageType(DisplayItem ad) {
        String type = ad.getType();
        return "page".equals(type) || "topbar".equals(type) || "dialog".equals(type);
    }

    public void unlock() {
        locked = false;
    }

    public boolean tryLock() {
        if (locked) return false;
        locked = true;
        return true;
    }

    public void decrement() {
        // Clamped at zero, so an unmatched decrement leaves the count at zero instead of negative.
        if (count > 0) count--;
    }

}
