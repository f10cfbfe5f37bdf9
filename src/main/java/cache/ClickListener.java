/*
 * Throttles repeated clicks per view: onClick records the time of each accepted click and forwards
 * to onClicked only when more than throttleMillis have passed since the last accepted click on
 * that view, 300 ms by default.
 */
package cache;

import android.os.SystemClock;
import android.view.View;

import java.util.Map;
import java.util.WeakHashMap;

public abstract class ClickListener implements
        View.OnClickListener {

    public final Map<View, Long> lastClickTimes;
    public final long throttleMillis;

    public ClickListener() {
        this(300);
    }

    public ClickListener(long throttleMillis) {
        this.throttleMillis = throttleMillis;
        // Weak keys let destroyed views be collected without explicit removal.
        lastClickTimes = new WeakHashMap<>();
    }

    public abstract void onClicked(View v);

    @Override
    public void onClick(View v) {
        Long lastClickTime = lastClickTimes.get(v);
        long now = SystemClock.elapsedRealtime();
        // The first click always passes, and rejected clicks don't reset the window. For clicks at
        // 0, 200 and 350 ms, the click at 0 fires, 200 is dropped (200 ≤ 300) and 350 fires.
        if (lastClickTime == null ||
                Math.abs(now - lastClickTime) > throttleMillis) {
            lastClickTimes.put(v, now);
            onClicked(v);
        }
    }
}
