package altator.android.humm.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import altator.android.humm.R;

/**
 * Diálogo que permite elegir el nombre de la nueva lista de reproducción que
 * quiere crear el usuario.
 */
public class NewPlaylistDialog extends DialogFragment implements TextView.OnEditorActionListener {

    private EditText mEditText;
    private Button mButton;
    private OnAcceptPressedListener mListener;
    // nombre de la nueva lista de reproducción
    private String playlistName;

    /**
     * Establece un listener para el botón de aceptar.
     *
     * @param listener listener
     */
    public void setOnAcceptPressedListener(OnAcceptPressedListener listener) {
        mListener = listener;
    }

    /**
     * Establece el nombre de la lista de reproducción.
     *
     * @param playlistName nombre de la nueva lista de reproducción
     */
    public void setPlaylistName(String playlistName) {
        this.playlistName = playlistName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.fragmen_dialog_new_playlist, container);

        mEditText = (EditText) view.findViewById(R.id.editTextDialogNewPlaylist);
        mButton = (Button) view.findViewById(R.id.buttonDialogNewPlaylist);

        getDialog().setTitle(R.string.new_playlist_name);
        // Asks for the soft keyboard to be shown as soon as the dialog opens, so the user can type
        // without tapping the field.
        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        mEditText.setOnEditorActionListener(this);
        // The name only prefills the field if setPlaylistName was called before the view is
        // created; later calls do not update the text.
        if(playlistName != null) {
            mEditText.setText(playlistName);
        }
        mEditText.requestFocus();

        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The listener is optional; without one the dialog still closes and the typed name
                // is discarded. The text is passed as typed and may be empty.
                if(mListener != null) {
                    mListener.onAcceptPressed(mEditText.getText().toString());
                }
                dismiss();
            }
        });

        return view;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The keyboard "done" action follows the same path as the accept button. Returning true
        // consumes the action; other actions return false and keep their default handling.
        if (EditorInfo.IME_ACTION_DONE == actionId) {

            if(mListener != null) {
                mListener.onAcceptPressed(mEditText.getText().toString());
            }
            dismiss();
            return true;
        }
        return false;
    }

    /**
     * Listener para cuando el usuado aprieta el botón de aceptar
     */
    public interface OnAcceptPressedListener {

        /**
         * Notifica que el usaurio ha apretado el botón de aceptar
         *
         * @param playlistName nombre de la nueva lista de reproducción
         */
        void onAcceptPressed(String playlistName);
    }
}
