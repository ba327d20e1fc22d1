/*
 * Edits a network storage profile whose runtime type (FTP, FTPS or SFTP) decides which panels
 * appear. On Save, the form is written back into that same profile object, which is then passed to
 * the listener. onCreate inflates the form and wires the listeners, and onStart refills every
 * field from the profile each time the dialog starts. updateSaveButton enables Save only when the
 * address is non-blank, the port parses, an encoding is selected, a username is given unless
 * anonymous, and the SFTP credentials are complete. A FileChooserDialog picks the SFTP key file,
 * and the choice is kept in selectedKeyFile until Save.
 */
package unnamed;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import unnamed.EncodingList.EncodingEntry;

public class FtpConnectionDialog extends BaseDialog implements TextWatcher {
  /**
   * Writes the form into the profile in place. The address is split at its first '/', so
   * "srv/pub/in" gives host "srv" and path "/pub/in". Without a slash only the host is set, and
   * profile.path keeps its previous value.
   */
  private final DialogInterface.OnClickListener saveListener = new DialogInterface.OnClickListener () {
    @Override
    public void onClick (DialogInterface dialog, int which) {
      String host = address.getText ().toString ().trim ();
      int pos = host.indexOf ("/");
      if (pos == -1) {
        profile.host = host;
      } else {
        profile.host = host.substring (0, pos);
        profile.path = host.substring (pos);
      }
      profile.accountName = label.getText ().toString ();
      // Save is enabled only while the trimmed port text parses as an int.
      profile.port = Integer.parseInt (port.getText ().toString ().trim ());
      // A blank label falls back to the host, so "srv" with an empty label is saved with account
      // name "srv".
      if (profile.accountName == null || profile.accountName.trim ().length () == 0)
        profile.accountName = profile.host;
      // Anonymous access is stored as an empty user and an empty password.
      if (anonymousCheck.isChecked ()) {
        profile.user = "";
        profile.password = "";
      } else {
        profile.user = username.getText ().toString ();
        // For SFTP the password field does double duty. In password mode it holds the key password
        // and the key path is cleared. In key mode it holds the passphrase, next to the chosen
        // file's path.
        if (profile instanceof SftpAccount) {
          if (passwordRadio.isChecked ()) {
            profile.password = keyPassword.getText ().toString ();
            ((SftpAccount) profile).keyFilePath = null;
          } else {
            profile.password = passphrase.getText ().toString ();
            ((SftpAccount) profile).keyFilePath = selectedKeyFile == null ? null : selectedKeyFile.getPath ();
          }
        } else {
          profile.password = password.getText ().toString ();
        }
      }
      // The encoding is replaced only when the spinner holds an entry, and a still-null encoding
      // defaults to UTF-8.
      if (encoding.getSelectedItem () instanceof EncodingList.EncodingEntry)
        profile.encoding = ((EncodingList.EncodingEntry) encoding.getSelectedItem ()).name;
      if (profile.encoding == null)
        profile.encoding = "UTF-8";
      // 2 = passive, 0 = active data connection mode
      if (profile instanceof FtpAccount)
        ((FtpAccount) profile).connectionMode = passiveRadio.isChecked () ? 2 : 0;
      if (profile instanceof FtpsAccount)
        ((FtpsAccount) profile).implicitTls = implicitRadio.isChecked ();
      // With no listener, the profile object is still changed but nobody is told.
      if (callback != null)
        callback.addStorage (profile);
    }
  };
  /**
   * The same list backs the spinner adapter and the name lookup in onStart, so spinner positions
   * match list indices.
   */
  private final List<EncodingEntry> encodings = EncodingList.getEncodings ();
  /**
   * Mutated in place by the save listener rather than copied.
   */
  private final NetworkEntity profile;
  private final StorageListener callback;
  private EditText label;
  private EditText address;
  private EditText port;
  private EditText username;
  private EditText password;
  private CheckBox anonymousCheck;
  private Spinner encoding;
  private LinearLayout modePanel;
  private RadioButton passiveRadio;
  private RadioButton activeRadio;
  private LinearLayout encryptionPanel;
  private RadioButton implicitRadio;
  private RadioButton explicitRadio;
  private LinearLayout sftpPanel;
  private RadioButton keyRadio;
  private RadioButton passwordRadio;
  private LinearLayout keyPanel;
  private LinearLayout passwordPanel;
  private EditText keyPassword;
  private EditText keyFile;
  private EditText passphrase;
  /**
   * Set from the profile's key path in onStart or from the picker, and it is the only source of
   * the key path written on Save.
   */
  private File selectedKeyFile;
  /**
   * Non-null only while a picker is open, because its dismiss listener clears it.
   * applyConfiguration uses it.
   */
  private FileChooserDialog filePicker;

  public FtpConnectionDialog (Context context, NetworkEntity profile, StorageListener listener) {
    super (context);

    this.profile = profile;
    this.callback = listener;
    setButton (DialogInterface.BUTTON_POSITIVE, context.getText (R.string.save), saveListener);
    // Cancel has no listener, so pressing it only closes the dialog and leaves the profile
    // untouched.
    setButton (DialogInterface.BUTTON_NEGATIVE, context.getText (R.string.cancel), (DialogInterface.OnClickListener) null);
  }

  @Override
  protected void onCreate (Bundle savedInstanceState) {
    LayoutInflater inflater = LayoutInflater.from (getContext ());
    View title = inflater.inflate (R.layout.dialog_title, null);
    // This local TextView shadows the label field and shows profile.getLabel() in the title, so
    // the form's EditText is assigned through this.label below.
    TextView label = (TextView) title.findViewById (R.id.name);
    label.setText (profile.getLabel ());
    setCustomTitle (title);

    View view = inflater.inflate (R.layout.ftp, null, false);

    this.label = (EditText) view.findViewById (R.id.label);
    address = (EditText) view.findViewById (R.id.address);
    // Only the fields that updateSaveButton checks trigger revalidation. Label and passphrase have
    // no watcher because Save does not depend on them.
    address.addTextChangedListener (this);
    port = (EditText) view.findViewById (R.id.port);
    port.addTextChangedListener (this);
    username = (EditText) view.findViewById (R.id.username);
    username.addTextChangedListener (this);
    password = (EditText) view.findViewById (R.id.password);
    anonymousCheck = (CheckBox) view.findViewById (R.id.anonymous);
    // Checking anonymous disables the credential fields and revalidates, because the username
    // requirement no longer applies.
    anonymousCheck.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
      @Override
      public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          username.setEnabled (false);
          password.setEnabled (false);
        } else {
          username.setEnabled (true);
          password.setEnabled (true);
        }
        updateSaveButton ();
      }
    });
    encoding = (Spinner) view.findViewById (R.id.encoding);
    // The closed spinner shows just the encoding name, while the dropdown adds a localized label
    // in parentheses when one exists.
    TextSpinnerAdapter adapter = new TextSpinnerAdapter (getContext (), android.R.layout.simple_spinner_dropdown_item, encodings) {
      @Override
      protected void bindDropDownItem (TextView view, Object item) {
        showNameWithLabel (view, (EncodingEntry) item);
      }

      @Override
      protected void bindItem (TextView view, Object item) {
        showName (view, (EncodingEntry) item);
      }

      protected void showName (TextView textView, EncodingEntry entry) {
        if (textView != null && entry != null)
          textView.setText (entry.name);
      }

      protected void showNameWithLabel (TextView textView, EncodingEntry entry) {
        if (textView != null && entry != null)
          textView.setText (entry.labelRes == -1 ? entry.name : entry.name + " (" + textView.getResources ().getString (entry.labelRes) + ")");
      }
    };
    encoding.setAdapter (adapter);
    modePanel = (LinearLayout) view.findViewById (R.id.mode);
    encryptionPanel = (LinearLayout) view.findViewById (R.id.encryption);
    passiveRadio = (RadioButton) view.findViewById (R.id.passive);
    activeRadio = (RadioButton) view.findViewById (R.id.active);
    implicitRadio = (RadioButton) view.findViewById (R.id.implicit);
    explicitRadio = (RadioButton) view.findViewById (R.id.explicit);
    keyPassword = (EditText) view.findViewById (R.id.key_password);
    keyPassword.addTextChangedListener (this);
    keyFile = (EditText) view.findViewById (R.id.key_file);
    keyRadio = (RadioButton) view.findViewById (R.id.key_radio);
    keyPanel = (LinearLayout) view.findViewById (R.id.key_panel);
    passwordRadio = (RadioButton) view.findViewById (R.id.password_radio);
    passwordPanel = (LinearLayout) view.findViewById (R.id.password_panel);
    sftpPanel = (LinearLayout) view.findViewById (R.id.sftp_panel);
    passphrase = (EditText) view.findViewById (R.id.passphrase);

    Button button = (Button) view.findViewById (R.id.browse);
    button.setOnClickListener (new View.OnClickListener () {
      @Override
      public void onClick (View v) {
        // The picker opens from the previously chosen key file, or from the storage root when
        // there is none.
        showFilePicker (selectedKeyFile);
      }
    });

    // Toggling key mode swaps the key-file panel with the key-password field and revalidates,
    // because the two modes require different fields.
    keyRadio.setOnCheckedChangeListener (new CompoundButton.OnCheckedChangeListener () {
      @Override
      public void onCheckedChanged (CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          keyPanel.setVisibility (View.VISIBLE);
          keyPassword.setVisibility (View.GONE);
        } else {
          keyPanel.setVisibility (View.GONE);
          keyPassword.setVisibility (View.VISIBLE);
        }
        updateSaveButton ();
      }
    });

    setView (view);

    // Runs after setView, so the form is installed when the superclass builds the dialog.
    super.onCreate (savedInstanceState);
  }

  /**
   * Unwraps one ContextWrapper level to find an AppCompatActivity, and shows nothing if that
   * lookup fails.
   */
  private void showFilePicker (final File initDir) {
    Context context = getContext ();
    if (context instanceof ContextWrapper)
      context = ((ContextWrapper) context).getBaseContext ();
    AppCompatActivity activity = context instanceof AppCompatActivity ? (AppCompatActivity) context : null;
    if (activity != null) {
      filePicker = new FileChooserDialog (activity) {
        @Override
        protected void onFileChosen (File file) {
          // A null choice keeps the earlier key file. In both cases the picker closes itself and
          // Save is rechecked.
          if (file != null) {
            selectedKeyFile = file;
            keyFile.setText (selectedKeyFile.getName ());
          }
          dismiss ();
          updateSaveButton ();
        }

        @Override
        protected void loadInitialDirectory () {
          // Starts in the folder that holds the previous key file, if it has a parent, and
          // otherwise at the storage root.
          if (initDir != null && initDir.getParentFile () != null)
            navigateTo (initDir.getParentFile ());
          else
            navigateToStorageRoot ();
        }

        @Override
        protected boolean isFileVisible (File file) {
          // No filtering, so any file can be chosen as the key.
          return true;
        }
      };
      // Dropping the reference on dismiss keeps applyConfiguration from reaching a closed picker.
      filePicker.setOnDismissListener (new DialogInterface.OnDismissListener () {
        @Override
        public void onDismiss (DialogInterface dialog) {
          filePicker = null;
        }
      });
      filePicker.show ();
    }
  }

  @Override
  protected void onStart () {
    // Fields are refilled from the profile on every start. Each setText fires the text watcher, so
    // the call at the end gives the final Save state once all fields are filled.
    super.onStart ();

    if (TextUtils.isEmpty (profile.path))
      address.setText (profile.host);
    else
      address.setText (profile.host + profile.path);
    port.setText ("" + profile.port);
    label.setText (profile.accountName);
    // FTPS and SFTP always require credentials, so the anonymous option is hidden and forced off.
    if (supportsSecurity ()) {
      anonymousCheck.setChecked (false);
      anonymousCheck.setVisibility (View.GONE);
      username.setText (profile.user);
      password.setText (profile.password);
    } else {
      anonymousCheck.setVisibility (View.VISIBLE);
      // Plain FTP starts as anonymous when both user and password are empty, and then the
      // credential fields are left untouched.
      if (TextUtils.isEmpty (profile.user) && TextUtils.isEmpty (profile.password)) {
        anonymousCheck.setChecked (true);
      } else {
        anonymousCheck.setChecked (false);
        username.setText (profile.user);
        password.setText (profile.password);
      }
    }
    if (profile instanceof FtpAccount) {
      modePanel.setVisibility (View.VISIBLE);
      // A connection mode of 2 means passive, and any other value is shown as active.
      boolean passive = ((FtpAccount) profile).connectionMode == 2;
      passiveRadio.setChecked (passive);
      activeRadio.setChecked (!passive);
    } else {
      modePanel.setVisibility (View.GONE);
    }
    if (profile instanceof FtpsAccount) {
      encryptionPanel.setVisibility (View.VISIBLE);
      boolean implicit = ((FtpsAccount) profile).implicitTls;
      implicitRadio.setChecked (implicit);
      explicitRadio.setChecked (!implicit);
    } else {
      encryptionPanel.setVisibility (View.GONE);
    }
    // Selects the spinner entry whose name equals the profile encoding, which must be non-null
    // here. If no name matches, the spinner keeps its current selection.
    for (int i = 0; i < encodings.size (); i++)
      if (profile.encoding.equals (encodings.get (i).name)) {
        encoding.setSelection (i);
        break;
      }

    if (profile instanceof SftpAccount) {
      passwordPanel.setVisibility (View.GONE);
      sftpPanel.setVisibility (View.VISIBLE);

      SftpAccount sftp = (SftpAccount) profile;
      // A non-empty key path means key authentication, and the stored password is then shown as
      // the key passphrase.
      if (!TextUtils.isEmpty (sftp.keyFilePath)) {
        selectedKeyFile = new File (sftp.keyFilePath);
        keyRadio.setChecked (true);
        keyPanel.setVisibility (View.VISIBLE);
        keyPassword.setVisibility (View.GONE);
        keyFile.setText (selectedKeyFile.getName ());
        passphrase.setText (sftp.password);
      } else {
        passwordRadio.setChecked (true);
        keyPanel.setVisibility (View.GONE);
        keyPassword.setVisibility (View.VISIBLE);
        keyPassword.setText (sftp.password);
      }
    } else {
      passwordPanel.setVisibility (View.VISIBLE);
      sftpPanel.setVisibility (View.GONE);
    }
    updateSaveButton ();
  }

  /**
   * Compares exact classes rather than using instanceof, so a subclass of FtpsAccount or
   * SftpAccount does not count here.
   */
  private boolean supportsSecurity () {
    return FtpsAccount.class == profile.getClass () || SftpAccount.class == profile.getClass ();
  }

  @Override
  public void beforeTextChanged (CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged (CharSequence s, int start, int before, int count) {
  }

  @Override
  public void afterTextChanged (Editable s) {
    updateSaveButton ();
  }

  /**
   * Each check runs only while the earlier ones pass. For example, address "srv" with port "21a"
   * fails parseInt, so Save stays disabled whatever the other fields hold.
   */
  private void updateSaveButton () {
    boolean enabled = address.getText ().toString ().trim ().length () != 0;
    if (enabled) {
      String value = port.getText ().toString ().trim ();
      enabled = value.length () > 0;
      if (enabled) {
        try {
          Integer.parseInt (value);
        } catch (NumberFormatException e) {
          enabled = false;
        }
      }
    }
    if (enabled) {
      enabled = encoding.getSelectedItem () != null;
    }
    if (enabled) {
      if (!anonymousCheck.isChecked ()) {
        enabled = username.getText ().toString ().trim ().length () != 0;
      }
    }
    // SFTP key mode needs a non-blank key file name. Password mode needs a non-empty key password,
    // and since it is not trimmed, spaces count.
    if (enabled && profile instanceof SftpAccount) {
      if (keyRadio.isChecked () && keyFile.getText ().toString ().trim ().length () == 0)
        enabled = false;
      if (passwordRadio.isChecked () && keyPassword.getText ().length () == 0)
        enabled = false;
    }
    FileUtils.setButtonEnabled (getButton (DialogInterface.BUTTON_POSITIVE), enabled);
  }

  /**
   * Forwards configuration changes to an open key picker, so the host must call this for the
   * picker to adapt.
   */
  public void applyConfiguration (Configuration configuration) {
    if (filePicker != null && filePicker.isShowing ())
      filePicker.applyConfiguration (configuration);
  }
}
