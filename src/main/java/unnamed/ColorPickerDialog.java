/*
 * Dialog that keeps a hue picker with saturation and value bars in sync with a six-digit hex
 * field, and hands the chosen color to the subclass as a "#RRGGBB" string on OK. Picker changes
 * rewrite the text, and text edits parse the hex and move the picker. suppressUpdate stops that
 * move from writing back into the field being typed in. An empty field disables OK.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.draravel.edit.view.ColorPicker;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.draravel.edit.view.ValueBar;

/**
 * 
 * 拾色器
 * 
 */
public abstract class ColorPickerDialog extends BaseDialog
{
	private ColorPicker picker;
	private EditText hexInput;

	/**
	 * True only while the text watcher is pushing a color into the picker.
	 */
	private boolean suppressUpdate = false;

	public ColorPickerDialog(Context context)
	{
		super(context);

		setButton(DialogInterface.BUTTON_POSITIVE, context.getText(R.string.ok), new OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Short input is zero-padded first, so "F0" is passed on as "#0000F0".
				onColorChosen(normalizeHex(hexInput.getText().toString()));
			}
		});

		setButton(DialogInterface.BUTTON_NEGATIVE, context.getText(R.string.cancel), (OnClickListener) null);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		View view = inflater.inflate(R.layout.color_picker, null, false);
		setView(view);

		picker = (ColorPicker) view.findViewById(R.id.picker);
		SaturationBar saturationBar = (SaturationBar) view.findViewById(R.id.saturationbar);
		ValueBar valueBar = (ValueBar) view.findViewById(R.id.valuebar);

		picker.addSaturationBar(saturationBar);
		picker.addValueBar(valueBar);
		picker.setShowOldCenterColor(false);

		hexInput = (EditText) view.findViewById(R.id.color);
		hexInput.setText(formatHex(picker.getColor()));
		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener()
		{
			@Override
			public void onColorChanged(int color)
			{
				if (!suppressUpdate)
				{
					hexInput.setText(formatHex(color));
				}
			}
		});

		// 限制为6位，只能为十六进制数字
		hexInput.setFilters(new InputFilter[] { new InputFilter.AllCaps(), new InputFilter.LengthFilter(6), new InputFilter()
		{
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
			{
				CharSequence evalSource = source.subSequence(start, end);
				int length = evalSource.length();
				if (length > 0)
				{
					for (int i = 0; i < length; i++)
					{
						char c = evalSource.charAt(i);
						if (!Character.isDigit(c) && (c < 'A' || c > 'F'))
						{
							// An empty replacement drops the whole insertion, while null keeps it
							// unchanged.
							return "";
						}
					}
				}
				return null;
			}
		} });

		hexInput.addTextChangedListener(new TextWatcher()
		{

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
				String text = s.toString();
				if (text.length() == 0)
				{
					FileUtils.setButtonEnabled(getButton(DialogInterface.BUTTON_POSITIVE), false);
				}
				else
				{
					FileUtils.setButtonEnabled(getButton(DialogInterface.BUTTON_POSITIVE), true);

					// Partial input is padded before parsing, so "ABC" becomes "#000ABC"; the
					// picker moves only when the parsed color differs from its current one.
					int newColor = Color.parseColor(normalizeHex(text));
					if (newColor != picker.getColor())
					{
						// Set around setColor so that, if the picker notifies its listener, the
						// field is not rewritten while the user is typing.
						suppressUpdate = true;
						picker.setColor(newColor);
						suppressUpdate = false;
					}
				}
			}
		});

		super.onCreate(savedInstanceState);
	}

	private String formatHex(int color)
	{
		// Keeps only the low 24 RGB bits and prints them as six uppercase hex digits, so
		// 0xFF3366CC becomes "3366CC".
		return String.format("%06X", (0xFF000000 & 0x00000000) | (0x00FFFFFF & color));
	}

	private String normalizeHex(String input)
	{
		// Left-pads with zeros up to six characters; the length filter keeps input from being
		// longer.
		for (int i = input.length(); i < 6; i++)
		{
			input = "0" + input;
		}

		return "#" + input;
	}

	protected abstract void onColorChosen(String color);
}
