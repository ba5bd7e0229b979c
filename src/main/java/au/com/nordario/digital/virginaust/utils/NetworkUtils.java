package au.com.nordario.digital.virginaust.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import au.com.nordario.digital.virginaust.signal.Signal;
import au.com.nordario.digital.virginaust.signal.SignalFactory;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The device's network state, and a signal of its changes.
 */
@Singleton
public class NetworkUtils {
	private final Context _context;
	private final ConnectivityManager _connectivityManager;
	private final SignalFactory.SignalImpl<NetworkInfo> _networkChangedSignal;
	private int _monitorCount = 0;

	private final BroadcastReceiver _connectivityReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The sticky broadcast handed over on registration is the old state, not a change.
			if (!isInitialStickyBroadcast()) {
				_networkChangedSignal.dispatch(getNetworkInfo());
			}
		}
	};

	@Inject
	public NetworkUtils(Context context, ConnectivityManager connectivityManager, SignalFactory signalFactory) {
		_context = context;
		_connectivityManager = connectivityManager;
		_networkChangedSignal = signalFactory.createSignal();

		// The app-wide listeners of the signal (library, page scripts) hold one monitoring request
		// for the app's life; downloads add their own while they run.
		monitorNetworkState();
	}

	public boolean isOnline() {
		final NetworkInfo info = getNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * True when the active network may cost the user money (e.g. mobile data).
	 */
	public boolean isNetworkMetered() {
		return _connectivityManager.isActiveNetworkMetered();
	}

	public NetworkInfo getNetworkInfo() {
		return _connectivityManager.getActiveNetworkInfo();
	}

	/**
	 * Dispatches the new active network (null when none) on each connectivity change while monitored.
	 */
	public Signal<NetworkInfo> getNetworkChangedSignal() {
		return _networkChangedSignal;
	}

	/**
	 * Starts listening for connectivity changes; requests are counted, each to be ended by
	 * {@link #stopMonitoringNetworkState()}.
	 */
	public synchronized void monitorNetworkState() {
		if (_monitorCount++ == 0) {
			_context.registerReceiver(_connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}

	public synchronized void stopMonitoringNetworkState() {
		if (_monitorCount > 0 && --_monitorCount == 0) {
			_context.unregisterReceiver(_connectivityReceiver);
		}
	}
}
