/*
 * Calls bindViews from the constructor, so subclasses look up their child views once per holder.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerItemHolder extends RecyclerView.ViewHolder {

	public RecyclerItemHolder(View view) {
		super(view);
		bindViews(view);
	}

	protected abstract void bindViews(View view);
}
