/*
 * Contract for registering handlers, permanently or for one dispatch, and removing them.
 */
package au.com.nordario.digital.virginaust.signal;

public interface Signal<T>
{
	public interface Handler<T>
	{
		void onDispatch(T arg);
	}

	void add(Handler<T> handler);

	void addOnce(Handler<T> handler);

	void remove(Handler<T> handler);

	void removeAll();
}
