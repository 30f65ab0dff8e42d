/*
 * Runs the caption search as an `UploadPicTask`, keeping at most one task and cancelling the
 * previous one when a new search starts. `search` always reports true, and the listener is held
 * for the task to report back through.
 */
package cn.peldarel.baobao.sdk;

import android.content.Context;

public class SearchController {

	UploadPicTask searchTask = null;
	Context context = null;
	ResultListener listener = null;

	public SearchController(Context context) {
		this.context = context;
	}

	public void cancelSearch() {
		if (searchTask != null) {
			searchTask.cancelUpload();
		}
	}

	public void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public boolean search(String text) {
		if (searchTask != null) {
			searchTask.cancelUpload();
		}
		searchTask = new UploadPicTask(this, text);
		searchTask.execute(new String[0]);
		return true;
	}

}
