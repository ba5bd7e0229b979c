package au.com.nordario.digital.virginaust.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * An {@link Executor} that hands its {@link Runnable}s to an underlying bound Android service, so that jobs can keep running
 * should the user switch away from the app (home button).<br/>
 * Runnables submitted before the service is connected are queued and a connection to the service is started.<br/>
 * The service has to be registered in the app manifest in order for this to run:<br/>
 * <br/>
 * 
 * <pre>
 * {@code <service android:name="au.com.nordario.digital.virginaust.service.AndroidServiceExecutor$AndroidService" />}
 * </pre>
 */

public final class AndroidServiceExecutor implements Executor
{

	/**
	 * The executor here runs the submitted jobs, and onBind hands out _binder to connecting
	 * clients.
	 */
	public static final class AndroidService extends Service
	{
		private Binder _binder = new Binder();
		private Executor _executor = Executors.newCachedThreadPool();

		@Override
		public IBinder onBind(Intent intent)
		{
			return _binder;
		}

		public void execute(Runnable runnable)
		{
			_executor.execute(runnable);
		}

		public class Binder extends android.os.Binder
		{
			AndroidService getService()
			{
				return AndroidService.this;
			}
		}
	}

	private Context _context;
	private BlockingQueue<Runnable> _queue;
	private Set<Runnable> _runningTasks;
	private boolean _connecting;
	private AndroidService _service;
	private ServiceConnection _serviceConnection;

	public AndroidServiceExecutor(Context context)
	{
		_context = context.getApplicationContext();
		_queue = new LinkedBlockingQueue<Runnable>();
		_runningTasks = Collections.synchronizedSet(new HashSet<Runnable>());
		_serviceConnection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, IBinder binder)
			{
				synchronized (AndroidServiceExecutor.this)
				{
					_service = ((AndroidService.Binder) binder).getService();
					_connecting = false;
					Runnable runnable;
					while ((runnable = _queue.poll()) != null)
					{
						execute(runnable);
					}
				}
			}

			/**
			 * The binding stays and connects again once the service is back, so the runnables
			 * submitted meanwhile wait in the queue without a second bind.
			 */
			@Override
			public void onServiceDisconnected(ComponentName name)
			{
				synchronized (AndroidServiceExecutor.this)
				{
					_service = null;
					_connecting = true;
				}
			}
		};
	}

	/**
	 * Once connected, runnables go straight to the service and are recorded in _runningTasks until
	 * they finish. Before that they are queued, and _connecting keeps a second bind from starting.
	 */
	@Override
	public synchronized void execute(final Runnable runnable)
	{
		if (_service != null)
		{
			_runningTasks.add(runnable);
			_service.execute(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						runnable.run();
					}
					finally
					{
						_runningTasks.remove(runnable);
					}
				}
			});
		}
		else
		{
			_queue.add(runnable);
			if (!_connecting)
			{
				connectToAndroidService();
			}
		}
	}

	/**
	 * BIND_AUTO_CREATE starts the service if it is not already running. _connecting is set only
	 * after bindService succeeds. A failed bind throws but leaves the runnable queued, so the next
	 * execute tries again.
	 */
	private synchronized void connectToAndroidService()
	{
		if (_service == null)
		{
			Intent androidService = new Intent(_context, AndroidService.class);
			if (!_context.bindService(androidService, _serviceConnection, Context.BIND_AUTO_CREATE))
			{
				throw new IllegalStateException("Unable to bind to background service!");
			}
			_connecting = true;
		}
	}
}
