/*
 * Shows a list of OptionItems, each row with a tinted icon and a label. Tapping a row runs that
 * item's onSelected and then dismisses the dialog. The adapter, its view holder and the click
 * listener are all set up in onCreate before the base onCreate runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class OptionsDialog extends BaseDialog {

	private final List<OptionItem> options;
	private final int tintColor;

	public OptionsDialog(Context context, List<OptionItem> options) {
		super(context);
		this.options = options;
		tintColor = ThemeUtils.getThemeAttrData(context, R.attr.textColor2);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ListView listView = new ListView(getContext());
		// A transparent cache color hint turns off the solid-color scrolling optimization, so the
		// dialog background shows through while scrolling.
		listView.setCacheColorHint(0);

		ArrayListAdapter<OptionItem> adapter = new ArrayListAdapter<OptionItem>(getContext(), R.layout.option_item, options) {

			@Override
			protected View createView(ViewGroup parent, int layoutId) {
				View view = super.createView(parent, layoutId);
				OptionViewHolder holder = new OptionViewHolder();
				holder.labelView = view.findViewById(R.id.text);
				holder.iconView = view.findViewById(R.id.icon);
				view.setTag(holder);
				return view;
			}

			@Override
			protected void bindView(View view, Context context, OptionItem item) {
				OptionViewHolder holder = (OptionViewHolder)view.getTag();

				Drawable icon = DrawableUtils.getDrawable(context, item.iconRes);
				// When the drawable cannot be loaded, the icon view is left as it was.
				if (icon != null) {
					// mutate() gives this row its own drawable state, so the color filter does not
					// tint other users of the same resource.
					icon = icon.mutate();
					icon.setColorFilter(tintColor, PorterDuff.Mode.SRC_ATOP);
					holder.iconView.setImageDrawable(icon);
				}

				holder.labelView.setText(item.label);
			}

			final class OptionViewHolder {
				TextView labelView;
				ImageView iconView;
			}
		};

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read from the adapter at the clicked position. The dialog is
				// dismissed after onSelected, and also when the item is null.
				OptionItem item = (OptionItem)parent.getAdapter().getItem(position);
				if (item != null)
					item.onSelected();
				dismiss();
			}
		});

		listView.setAdapter(adapter);

		setView(listView);

		super.onCreate(savedInstanceState);
	}
}
