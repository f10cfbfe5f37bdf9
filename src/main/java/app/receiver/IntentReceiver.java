/*
 * Passes received broadcasts to one ActionListener along with the intent's action.
 */
package app.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 通过回调接口转发收到的广播。
 */
public class IntentReceiver extends BroadcastReceiver {
    public final ActionListener listener;

    /**
     * 广播回调接口。
     */
    public interface ActionListener {
        /**
         * 以广播的 action 和 intent 回调。
         */
        void onAction(String action, Intent intent);
    }

    public IntentReceiver(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * 收到广播时回调 ActionListener。
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // A null listener or intent drops the broadcast; the action passed on may still be null.
        if (listener != null && intent != null) {
            listener.onAction(intent.getAction(), intent);
        }
    }
}
