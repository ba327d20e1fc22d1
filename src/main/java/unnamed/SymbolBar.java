/*
 * Fills a given LinearLayout with tappable text buttons, first an indent button and then one
 * button per symbol, with dividers between them. Each button is inflated into the container and
 * then fetched back as its last child. The shared click handler sends the button's text to the
 * listener, except that the indent button sends the configured indent string.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SymbolBar implements View.OnClickListener {

    /**
     * Each char becomes one button, in this order, after the indent button.
     */
    private static final char[] symbols = new char[] {
            //programming related symbol
            ';', ',', '.', '<', '>', '"', '\'', '=', '{',
            '}', '&', '|', '!', '(', ')',
            '+', '-', '*', '/', '[', ']',
            '#', '%', '^', ':', '_', '@', '?',
    };

    public static interface OnSymbolListener {
        public abstract void onSymbol(String sym);
    }

    private OnSymbolListener listener;

    public void populate(Context ctx, LinearLayout container) {
        LayoutInflater inflater = LayoutInflater.from(ctx);

        // Inflating with attachToRoot true adds the view to the container, so the new button is
        // read back as its last child.
        inflater.inflate(R.layout.button_text,
                container,
                true);
        final TextView tabSym = (TextView) container
                .getChildAt(container.getChildCount() - 1);

        // This glyph is also the key onClick checks to send the indent string instead of the
        // label.
        tabSym.setText("\u21e5");
        tabSym.setOnClickListener(this);
        tabSym.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24.0f);
        // 10 dp as whole pixels, rounded by adding 0.5 before truncating; e.g. density 2.625 gives
        // 26.25 + 0.5 = 26.75, so 26.
        int bottom = (int)(
                TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10.0f,
                        ctx.getResources().getDisplayMetrics()
                ) + 0.5
        );
        tabSym.setPadding(0, 0, 0, bottom);

        inflater.inflate(R.layout.button_divider,
                container, true);

        for(int i = 0, c = symbols.length; i < c; ++ i) {
            inflater.inflate(R.layout.button_text,
                    container, true);
            final TextView textView = (TextView) container
                    .getChildAt(container.getChildCount() - 1);
            textView.setText(String.valueOf(symbols[i]));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.0f);

            textView.setOnClickListener(this);

            // A divider follows every symbol but the last, so the bar ends on a button.
            if(i != c - 1)
                inflater.inflate(R.layout.button_divider,
                        container, true);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if(v instanceof TextView && listener != null) {
            String symText = ((TextView)v).getText().toString();
            listener.onSymbol(
                    "\u21e5".equals(symText) ?
                            FileUtils.getIndentString() : symText
            );
        }
    }

    public void setListener(OnSymbolListener listener) {
        this.listener = listener;
    }
}
