/*
 * Declares the binder interface for the download list: commands that add, start, pause, resume or
 * cancel downloads, and per-index queries for state, name, progress, timings, speed and bytes.
 * Every method may throw RemoteException because a call can cross processes.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.os.IInterface;
import android.os.RemoteException;

public interface DownloadServiceApi extends IInterface 
{
	void cancelAll() throws RemoteException;
	void startAt(int pos) throws RemoteException;
	void addDownload(String url, int priority) throws RemoteException;
	int getCount() throws RemoteException;
	int getStateAt(int index) throws RemoteException;
	String getFileNameAt(int index) throws RemoteException;
	void pauseCurrent() throws RemoteException;
	int getProgressAt(int pos) throws RemoteException;
	void resumeCurrent() throws RemoteException;
	String getElapsedAt(int index) throws RemoteException;
	String getEtaAt(int index) throws RemoteException;
	float getSpeedAt(int index) throws RemoteException;
	long getBytesAt(int index) throws RemoteException;	
}
