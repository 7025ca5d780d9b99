/*
 * Service-side base of the binder interface: subclasses supply the operations, and onTransact
 * decodes each incoming Parcel, calls the matching method and writes the result. The constructor
 * registers this object under DESCRIPTOR. That lets asInterface return the object itself to
 * callers in the same process and a DownloadServiceProxy to all others. DESCRIPTOR and the
 * transaction codes form the contract shared with the proxy, so changing either side alone breaks
 * the calls.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class DownloadServiceStub extends Binder implements DownloadServiceApi
{
	/**
	 * The proxy writes this token, and every case except INTERFACE_TRANSACTION checks it with
	 * enforceInterface; both sides must use the same string.
	 */
	static final String DESCRIPTOR = "iron.web.jalepano.browser.downloadmanager.DSInterface";
	/**
	 * Codes 1 to 13, each unique; they must stay at or above Binder's FIRST_CALL_TRANSACTION (1)
	 * and match what the proxy sends.
	 */
	static final int TRANSACTION_startAt = 3;
	static final int TRANSACTION_cancelAll = 1;
	static final int TRANSACTION_getCount = 11;
	static final int TRANSACTION_getEtaAt = 8;
	static final int TRANSACTION_getFileNameAt = 5;
	static final int TRANSACTION_getBytesAt = 10;
	static final int TRANSACTION_getSpeedAt = 9;
	static final int TRANSACTION_getElapsedAt = 7;
	static final int TRANSACTION_getProgressAt = 6;
	static final int TRANSACTION_addDownload = 2;
	static final int TRANSACTION_getStateAt = 4;
	static final int TRANSACTION_pauseCurrent = 12;
	static final int TRANSACTION_resumeCurrent = 13;

	public DownloadServiceStub()
	{
		// Registering here is what lets queryLocalInterface find this object from the same
		// process.
		attachInterface(this, DESCRIPTOR);
	}


	public static DownloadServiceApi asInterface(IBinder obj)
	{
		// A null binder gives null rather than a proxy.
		if (obj == null)
		{
			return null;
		}
		IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
		
		// Same-process callers get the stub itself, so calls run directly without parceling;
		// otherwise a proxy wraps the binder.
		if ((iin != null) && (iin instanceof DownloadServiceApi))
		{
			return (DownloadServiceApi)iin;
		}
		
		return new DownloadServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() 
	{
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
	{
		switch (code)
		{
		// The framework's descriptor query is answered without enforceInterface.
		case INTERFACE_TRANSACTION:
			reply.writeString(DESCRIPTOR);
			return true;
		case TRANSACTION_cancelAll:
			data.enforceInterface(DESCRIPTOR);
			cancelAll();
			// writeNoException goes before any result so that the proxy's readException finds the
			// header first.
			reply.writeNoException();
			return true;
		case TRANSACTION_addDownload:
			data.enforceInterface(DESCRIPTOR);
			// Java evaluates arguments left to right, so readString runs before readInt, matching
			// the proxy's write order.
			addDownload(data.readString(), data.readInt());
			reply.writeNoException();
			return true;
		case TRANSACTION_startAt:
			data.enforceInterface(DESCRIPTOR);
			startAt(data.readInt());
			reply.writeNoException();
			return true;
		case TRANSACTION_getStateAt:
		{
			data.enforceInterface(DESCRIPTOR);
			// The subclass's index lookups can throw on a bad index; nothing is caught here, so
			// the exception leaves onTransact before writeNoException.
			int result = getStateAt(data.readInt());
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_getFileNameAt:
		{
			data.enforceInterface(DESCRIPTOR);
			String result = getFileNameAt(data.readInt());
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getProgressAt:
		{
			data.enforceInterface(DESCRIPTOR);
			int result = getProgressAt(data.readInt());
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		case TRANSACTION_pauseCurrent:
		{
			data.enforceInterface(DESCRIPTOR);
			pauseCurrent();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_resumeCurrent:
		{
			data.enforceInterface(DESCRIPTOR);
			resumeCurrent();
			reply.writeNoException();
			return true;
		}
		case TRANSACTION_getElapsedAt:
		{
			data.enforceInterface(DESCRIPTOR);
			String result = getElapsedAt(data.readInt());
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getEtaAt:
		{
			data.enforceInterface(DESCRIPTOR);
			String result = getEtaAt(data.readInt());
			reply.writeNoException();
			reply.writeString(result);
			return true;
		}
		case TRANSACTION_getSpeedAt:
		{
			data.enforceInterface(DESCRIPTOR);
			float result = getSpeedAt(data.readInt());
			reply.writeNoException();
			reply.writeFloat(result);
			return true;
		}
		case TRANSACTION_getBytesAt:
		{
			data.enforceInterface(DESCRIPTOR);
			long result = getBytesAt(data.readInt());
			reply.writeNoException();
			reply.writeLong(result);
			return true;
		}
		case TRANSACTION_getCount:
		{
			data.enforceInterface(DESCRIPTOR);
			int result = getCount();
			reply.writeNoException();
			reply.writeInt(result);
			return true;
		}
		}
		// Unknown codes fall through to Binder's default handling.
		return super.onTransact(code, data, reply, flags);
	}

}
