/*
 * A dialog made only through Builder, whose constructor registers a callback for any network with
 * internet. Events arrive on a connectivity thread and are posted to the main looper. There,
 * onConnectionChanged informs the ConnectionCallback and closes the dialog when a network is
 * gained. Only onDestroy unregisters the callback, so dismissing the dialog alone keeps the
 * watching going.
 */
package network;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.os.Handler;
import android.os.Looper;

import norvenor.free.live.wallpapers.pro.R;

/**
 * Says that there is no internet connection. From build() until onDestroy() it watches the
 * network: it tells its callback of each change and dismisses itself when a connection comes
 * back.
 */
public class OfflineDialog extends Dialog {

    private final ConnectionCallback callback;
    private final ConnectivityManager connectivityManager;
    /**
     * A handler on the main looper, so the callback and the dialog are only touched on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(Network network) {
            // The event is posted rather than handled here, because NetworkCallback methods run
            // off the main thread.
            handler.post(() -> onConnectionChanged(true));
        }

        @Override
        public void onLost(Network network) {
            handler.post(() -> onConnectionChanged(false));
        }
    };

    /**
     * Private, so every dialog comes from Builder.build, which also applies the cancelable flag.
     */
    private OfflineDialog(Context context, ConnectionCallback callback) {
        super(context);
        this.callback = callback;
        setContentView(R.layout.dialog_offline);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkRequest request = new NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build();
        connectivityManager.registerNetworkCallback(request, networkCallback);
    }

    private void onConnectionChanged(boolean connected) {
        if (callback != null) {
            callback.hasActiveConnection(connected);
        }
        // A loss is only reported: the dialog never shows itself again, so its owner has to call
        // show().
        if (connected) {
            dismiss();
        }
    }

    /**
     * Stops watching the network.
     */
    public void onDestroy() {
        // Without this call the callback stays registered and keeps reporting after the dialog is
        // gone.
        connectivityManager.unregisterNetworkCallback(networkCallback);
        dismiss();
    }

    public static class Builder {
        private final Context context;
        private ConnectionCallback callback;
        private boolean cancelable = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setConnectionCallback(ConnectionCallback callback) {
            this.callback = callback;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public OfflineDialog build() {
            OfflineDialog dialog = new OfflineDialog(context, callback);
            dialog.setCancelable(cancelable);
            return dialog;
        }
    }
}
