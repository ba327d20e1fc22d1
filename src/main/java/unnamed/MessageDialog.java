/*
 * Shows a fixed title and message in custom layouts, and tapping outside does not close it. The
 * strings are stored at construction and applied in onCreate.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

/**
 * Dialog for showing a message to the user
 */
public class MessageDialog extends BaseDialog  {

    private final String title;
    private final String message;

    public MessageDialog(Context context, String title, String message) {
        super(context);
        this.title = title;
        this.message = message;
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null /*root*/);
        TextView name = view.findViewById(R.id.name);
        name.setText(title);
        setCustomTitle(view);

        // Inflated with no parent, because setView hands it to the dialog, which places it in its
        // own container.
        view = LayoutInflater.from(getContext()).inflate(R.layout.message, null, false);
        TextView text = view.findViewById(R.id.message);
        text.setText(message);
        setView(view);

        super.onCreate(savedInstanceState);
    }
}
