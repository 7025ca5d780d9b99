/*
 * Serves binder calls by reading and changing the list and selected index held by the owning
 * DownloadService. Most lookups go straight to List.get, so an out-of-range index throws
 * IndexOutOfBoundsException. The exceptions are startAt, which logs that error, and getBytesAt,
 * which returns 100 for any index at or past the end.
 */
package iron.web.jalepano.browser.downloadmanager;

import android.util.Log;

import iron.web.jalepano.browser.R;

import java.net.URL;

class DownloadServiceImpl extends DownloadServiceStub
{
	final DownloadService service;
	
	DownloadServiceImpl(DownloadService service)
	{
		super();
		this.service = service;
	}

	@Override
	public void cancelAll() 
	{
		// Every task is told to cancel; clear then removes every task from the list.
		for (Object task : service.downloads)
			((DownloadTask) task).cancel();
		service.downloads.clear();
	}

	@Override
	public void startAt(int index) 
	{
		try
		{
			// selectedIndex is stored after the lookup, so an index out of range, whose error is only
			// logged, leaves the earlier selection.
			DownloadTask task = (DownloadTask) service.downloads.get(index);
			service.selectedIndex = index;
			task.resume();
		}
		catch (IndexOutOfBoundsException e)
		{
			Log.e(service.getString(R.string.app_name), e.getMessage());
		}
	}

	@Override
	public void addDownload(String url, int priority)
	{
		try
		{
			// A malformed URL makes new URL throw; the error is logged and nothing is added. The
			// new task is only stored, not started, until startAt resumes it.
			service.downloads.add(new DownloadTask(new URL(url), priority));
		}
		catch(Exception e)
		{
			Log.e(service.getString(R.string.app_name), e.getMessage());
		}
	}

	@Override
	public int getCount() 
	{
		return service.downloads.size();
	}

	@Override
	public int getStateAt(int index) 
	{
		DownloadTask task = (DownloadTask) service.downloads.get(index);
		return task.getState();
	}

	@Override
	public String getFileNameAt(int index) 
	{
		DownloadTask task = (DownloadTask) service.downloads.get(index);
		return task.getFileName();
	}

	@Override
	public void pauseCurrent() 
	{
		// Acts on the index last set by startAt, or 0 if none was set; once cancelAll has emptied
		// the list, this lookup throws.
		DownloadTask task = (DownloadTask) service.downloads.get(service.selectedIndex);
		task.pause();
	}

	@Override
	public int getProgressAt(int pos) 
	{
		DownloadTask task = (DownloadTask) service.downloads.get(pos);
		// The cast drops the fraction, so 99.7 percent is reported as 99.
		return (int)task.getPercent();
	}

	@Override
	public void resumeCurrent() 
	{
		DownloadTask task = (DownloadTask) service.downloads.get(service.selectedIndex);
		// Uses the same selected index as pauseCurrent; resume on the task starts a new download
		// thread.
		task.resume();
	}

	@Override
	public String getElapsedAt(int index) 
	{
		DownloadTask task = (DownloadTask) service.downloads.get(index);
		return task.getElapsedTime();
	}

	@Override
	public String getEtaAt(int index)  
	{
		DownloadTask task = (DownloadTask) service.downloads.get(index);
		return task.getEta();
	}

	@Override
	public float getSpeedAt(int index) 
	{
		DownloadTask task = (DownloadTask) service.downloads.get(index);
		return task.getSpeed();
	}
	
	@Override
	public long getBytesAt(int index)
	{
		// Only the upper bound is checked, so a negative index still reaches get and throws.
		if(index < service.downloads.size())
		{
			DownloadTask task = (DownloadTask) service.downloads.get(index);
			return task.getLastBytes();
		}
		else
		{
			return 100;
		}
	}

}
