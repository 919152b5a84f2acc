/*
 * Runs doInBackground on a new thread for each execute call. If cancel was called in the meantime,
 * onCancelled then runs on that same worker thread; otherwise onPostExecute is posted to the owner
 * activity's UI thread.
 */
package cn.drabeto.sdk.common.utils;

import android.app.Activity;

public abstract class SdkAsyncTask<T> {
	private volatile boolean isCancelled = false;
	private Thread thread = null;

	/**
	 * Only sets the flag. mayInterruptIfRunning is not read, and work already running is not
	 * stopped.
	 */
	public void cancel(boolean mayInterruptIfRunning) {
		this.isCancelled = true;
	}

	public void execute() {
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				final T obj = doInBackground();
				if (isCancelled == true) {
					onCancelled();
				} else {
					// With no owner activity the result is dropped, and neither callback runs.
					if(getOwnerActivity() != null){
						getOwnerActivity().runOnUiThread(new Runnable() {							
							@Override
							public void run() {
								onPostExecute(obj);
							}
						});
					}
				}
			}
		});
		thread.start();
	}

	public abstract Activity getOwnerActivity();

	protected abstract T doInBackground();

	protected abstract void onPostExecute(T Obj);

	protected abstract void onCancelled(); 
}
