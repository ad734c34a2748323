package com.jalnetec.app.atlasbook.preference;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.jalnetec.ab.fileset.FilesetProperty;
import com.jalnetec.app.atlasbook.R;
import com.jalnetec.app.atlasbook.core.ErrorController;
import com.jalnetec.app.atlasbook.core.FilesetController;
import com.jalnetec.app.atlasbook.core.UiEngine;
import com.jalnetec.app.atlasbook.fileset.FilesetDownloader;
import com.jalnetec.nb.NBException;

/**
 * A setting list whose pick needs filesets from the server before it can be saved. A subclass
 * names the filesets of the current step (getDownloadFileset), the text of the progress dialog
 * (downloadDialogTextId), what to do once they are stored (downloadFinished) and how to undo a
 * pick that did not finish (handleCancel).
 * <p>
 * downloadFileSetIfNeeded asks the server which of the filesets are missing or outdated and
 * downloads only those; when none are, the step ends at once.
 */
public abstract class DownloadFilesetPreferenceActivity extends ListActivity {

	private ProgressDialog progressDialog;

	/**
	 * Set when the user cancels, so late answers of the cancelled request are dropped.
	 */
	private boolean canceled;

	/**
	 * @return the filesets the current step needs
	 */
	protected abstract FilesetProperty[] getDownloadFileset();

	/**
	 * Called on the UI thread once the filesets of a step are stored.
	 *
	 * @return true when the whole pick is done and the progress dialog can go
	 */
	protected abstract boolean downloadFinished();

	/**
	 * @return the string id shown in the progress dialog for the current step
	 */
	protected abstract int downloadDialogTextId();

	/**
	 * Called on the UI thread when the download is cancelled, fails or times out.
	 */
	protected abstract void handleCancel();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Starts the current step: checks the step's filesets with the server, then downloads those
	 * that are missing or outdated, showing the progress dialog.
	 */
	protected void downloadFileSetIfNeeded() {
		canceled = false;
		showProgress();
		final FilesetProperty[] filesets = getDownloadFileset();
		getFilesetController().checkUpdateFilesets(filesets, new FilesetDownloader.UpdateListener() {

			public void onUpdateableFileset(final FilesetProperty[] properties) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (canceled) {
							return;
						}
						if (properties == null || properties.length == 0) {
							stepFinished();
						}
						else {
							download(properties);
						}
					}
				});
			}

			public void onRequestStart() {
			}

			public void onRequestError() {
				runOnUiThread(new Runnable() {
					public void run() {
						failed(ErrorController.getNBExceptionErrStringId(new NBException(2000)));
					}
				});
			}
		});
	}

	private void download(FilesetProperty[] properties) {
		getFilesetController().downloadFilesets(properties, new FilesetDownloader.DownloadListener() {

			public void FilesetsDownloadEnd() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!canceled) {
							stepFinished();
						}
					}
				});
			}

			public void onFilesetRequestTimeout() {
				runOnUiThread(new Runnable() {
					public void run() {
						failed(ErrorController.getNBExceptionErrStringId(new NBException(2002)));
					}
				});
			}

			public void onFilesetRequestError(final NBException error) {
				runOnUiThread(new Runnable() {
					public void run() {
						failed(ErrorController.getNBExceptionErrStringId(error));
					}
				});
			}

			public void onRequestProgress(final int percentage, boolean isDownload) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (progressDialog != null) {
							progressDialog.setProgress(percentage);
						}
					}
				});
			}

			public void onRequestCancel() {
			}
		});
	}

	/**
	 * downloadFinished may start the next step, which shows the dialog again with its own text.
	 */
	private void stepFinished() {
		if (downloadFinished()) {
			dismissProgress();
		}
	}

	private void failed(String message) {
		if (canceled) {
			return;
		}
		canceled = true;
		dismissProgress();
		handleCancel();
		if (!isFinishing()) {
			new AlertDialog.Builder(this).setTitle(R.string.IDS_ERROR).setMessage(message)
				.setPositiveButton(R.string.IDS_OK, null).show();
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMax(100);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					canceled = true;
					progressDialog = null;
					getFilesetController().cancelDownloadFilesets();
					getFilesetController().cleanFilesetDownloader();
					handleCancel();
				}
			});
		}
		progressDialog.setProgress(0);
		progressDialog.setMessage(getString(downloadDialogTextId()));
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.setOnCancelListener(null);
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			progressDialog = null;
		}
	}

	protected void deleteFileset(String name) {
		getFilesetController().deleteFileset(name);
	}

	protected void deleteFileset(FilesetProperty[] filesets) {
		getFilesetController().deleteFileset(filesets);
	}

	private FilesetController getFilesetController() {
		return UiEngine.getInstance(this).getFilesetController();
	}

	@Override
	protected void onDestroy() {
		dismissProgress();
		super.onDestroy();
	}
}
