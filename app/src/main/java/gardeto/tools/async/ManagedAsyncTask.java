package gardeto.tools.async;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;

/**
 * Runs doInBackground off the UI thread and hands its result to onPostExecute on the UI thread,
 * showing the message in a progress dialog over the activity meanwhile. The dialog is shown and
 * dismissed around the hooks, so subclasses need not call super in them.
 */
public abstract class ManagedAsyncTask<Params, Progress, Result> {
	private final Activity progressOwner;
	private final String progressMessage;

	public ManagedAsyncTask(Activity activity, String message) {
		progressOwner = activity;
		progressMessage = message;
	}

	protected void onPreExecute() {
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPostExecute(Result result) {
	}

	@SafeVarargs
	public final void execute(Params... params) {
		final ProgressDialog progress = new ProgressDialog(progressOwner);
		progress.setMessage(progressMessage);
		progress.setCancelable(false);
		new AsyncTask<Params, Progress, Result>() {
			@Override
			protected void onPreExecute() {
				progress.show();
				ManagedAsyncTask.this.onPreExecute();
			}

			@Override
			protected Result doInBackground(Params... args) {
				return ManagedAsyncTask.this.doInBackground(args);
			}

			@Override
			protected void onPostExecute(Result result) {
				// The owner may have gone while the work ran; its window then no longer holds the
				// dialog.
				if (progress.isShowing() && !progressOwner.isDestroyed())
					progress.dismiss();
				ManagedAsyncTask.this.onPostExecute(result);
			}
		}.execute(params);
	}
}
