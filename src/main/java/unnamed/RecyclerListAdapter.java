/*
 * A base RecyclerView adapter backed by a List: rows are inflated from layoutResId, wrapped by the
 * subclass's newViewHolder, then filled by bindItem. A null list counts as empty, and bindItemAt
 * skips out-of-range positions as well as null elements or holders.
 */
package unnamed;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public abstract class RecyclerListAdapter<T, V extends RecyclerItemHolder> extends RecyclerView.Adapter {

	private int layoutResId;
	private List<T> items;

	protected abstract void bindItem(V holder, T data);

	protected abstract V newViewHolder(View itemView);

	public RecyclerListAdapter(int layoutResId, List<T> items) {
		this.layoutResId = layoutResId;
		this.items = items;
	}

	@Override
	public final int getItemCount() {
		if (items == null) {
			return 0;
		}

		return items.size();
	}

	public final T getItem(int position) {
		// Out-of-range positions return null; in a 3-element list, positions -1 and 3 both do.
		if (items == null || position >= items.size() || position < 0) {
			return null;
		}

		return items.get(position);
	}

	public final void setItems(List<T> newItems) {
		items = newItems;
	}

	public final List<T> getItems() {
		return items;
	}

	public final void bindItemAt(V holder, int position) {
		T item = getItem(position);
		if (item != null && holder != null) {
			bindItem(holder, item);
		}
	}

	public final V inflateViewHolder(ViewGroup parent, int position) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		return newViewHolder(inflater.inflate(layoutResId, parent, false));
	}

	/**
	 * The unchecked cast relies on every holder having been created by newViewHolder through
	 * onCreateViewHolder.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		bindItemAt((V) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// The view type arrives as inflateViewHolder's position argument, which is unused.
		return inflateViewHolder(parent, viewType);
	}

}
