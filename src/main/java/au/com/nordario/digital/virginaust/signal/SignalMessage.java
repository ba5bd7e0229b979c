/*
 * Holds a signal payload together with the object that sent it, both fixed at construction.
 */
package au.com.nordario.digital.virginaust.signal;

public class SignalMessage<T>
{
	private T _data;
	private Object _sender;

	public SignalMessage(T data, Object sender)
	{
		_data = data;
		_sender = sender;
	}

	public T getData()
	{
		return _data;
	}

	public Object getSender()
	{
		return _sender;
	}
}
