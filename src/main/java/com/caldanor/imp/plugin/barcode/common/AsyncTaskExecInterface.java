/*
 * Abstraction for running an AsyncTask with typed arguments, separating a task from how it is
 * executed.
 */
package com.caldanor.imp.plugin.barcode.common;

import android.os.AsyncTask;

public interface AsyncTaskExecInterface {
	public <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
