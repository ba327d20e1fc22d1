/*
 * Abstract loader manager whose callbacks create a Loader for an id, receive its finished data and
 * learn of its reset; subclasses supply initLoader and dump.
 */
package unnamed;

import android.os.Bundle;
import android.support.v4.content.Loader;

import java.io.FileDescriptor;
import java.io.PrintWriter;

public abstract class LoaderManager {
	public interface LoaderCallbacks<D> {
		public abstract Loader<D> onCreateLoader(int id, Bundle args);

		public abstract void onLoadFinished(Loader<D> loader, D data);

		public abstract void onLoaderReset(Loader<D> loader);
	}

	public abstract <D> Loader<D> initLoader(int id, Bundle args, LoaderCallbacks<D> callback);

	public abstract void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args);

	/**
	 * The base version always reports no running loaders; subclasses may override it.
	 */
	public boolean hasRunningLoaders() {
		return false;
	}
}
