/*
 * Client-side binder proxy: each method writes its arguments into a Parcel, sends them with
 * transact under the code that DownloadServiceStub defines, and reads the reply. Every call writes
 * the interface token first so the stub's enforceInterface check matches. It then calls
 * readException, so that an exception reported in the reply is rethrown here before any result is
 * read. Both parcels come from Parcel.obtain and are recycled in finally, so they return to the
 * pool even when transact or readException throws. Flags are 0, so each call waits for the
 * service's reply.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

class DownloadServiceProxy implements DownloadServiceApi
{
	/**
	 * Service binder that every method sends its transaction through.
	 */
	private IBinder remote;

	DownloadServiceProxy(IBinder remote)
	{
		this.remote = remote;
	}

	@Override
	public void cancelAll() throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();

		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			// cancelAll has no result, so the reply holds only the exception header.
			remote.transact(DownloadServiceStub.TRANSACTION_cancelAll, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void startAt(int pos) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			// Arguments must be written in the order the stub reads them; here a single int index.
			data.writeInt(pos);
			remote.transact(DownloadServiceStub.TRANSACTION_startAt, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void addDownload(String url, int priority) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			// The url is written before priority to match the stub's readString then readInt;
			// swapping the two writes would misread both values.
			data.writeString(url);
			data.writeInt(priority);
			remote.transact(DownloadServiceStub.TRANSACTION_addDownload, data, reply, 0);
			reply.readException();
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public IBinder asBinder() 
	{
		// Returns the wrapped remote binder rather than this proxy object.
		return this.remote;
	}

	@Override
	public int getCount() throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			remote.transact(DownloadServiceStub.TRANSACTION_getCount, data, reply, 0);
			reply.readException();
			// The result is read only after readException has consumed the header; reading it
			// first would take the header as the count.
			int result = reply.readInt();
			return result;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getStateAt(int index) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try 
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(index);
			// The int result read below must pair with the stub's writeInt for this code.
			remote.transact(DownloadServiceStub.TRANSACTION_getStateAt, data, reply, 0);
			reply.readException();
			int result = reply.readInt();
			return result;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getFileNameAt(int index) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try 
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(index);
			// The reply carries a string written by writeString, so it is read back with
			// readString.
			remote.transact(DownloadServiceStub.TRANSACTION_getFileNameAt, data, reply, 0);
			reply.readException();
			String result = reply.readString();
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void pauseCurrent() throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			// No index is sent; the service uses its own stored selection.
			remote.transact(DownloadServiceStub.TRANSACTION_pauseCurrent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public int getProgressAt(int pos) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(pos);
			// The progress arrives as the truncated int percent computed by the service.
			remote.transact(DownloadServiceStub.TRANSACTION_getProgressAt, data, reply, 0);
			reply.readException();
			int result = reply.readInt();
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public void resumeCurrent() throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try {
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			// Like pauseCurrent, this sends only the token and relies on the service's selected
			// index.
			remote.transact(DownloadServiceStub.TRANSACTION_resumeCurrent, data, reply, 0);
			reply.readException();
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getElapsedAt(int index) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try 
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(index);
			// The elapsed time comes back as the string the task formats.
			remote.transact(DownloadServiceStub.TRANSACTION_getElapsedAt, data, reply, 0);
			reply.readException();
			String result = reply.readString();
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public String getEtaAt(int index) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(index);
			// The estimate comes back as a formatted string, read with readString.
			remote.transact(DownloadServiceStub.TRANSACTION_getEtaAt, data, reply, 0);
			reply.readException();
			String result = reply.readString();
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public float getSpeedAt(int index) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(index);
			remote.transact(DownloadServiceStub.TRANSACTION_getSpeedAt, data, reply, 0);
			reply.readException();
			// readFloat must pair with the stub's writeFloat; a different read type would return a
			// wrong value.
			float result = reply.readFloat();
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

	@Override
	public long getBytesAt(int index) throws RemoteException 
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(DownloadServiceStub.DESCRIPTOR);
			data.writeInt(index);
			remote.transact(DownloadServiceStub.TRANSACTION_getBytesAt, data, reply, 0);
			reply.readException();
			// readLong pairs with the stub's writeLong; for an index at or past the end, the
			// service sends 100.
			long result = reply.readLong();
			return result;
		} finally {
			reply.recycle();
			data.recycle();
		}
	}

}
