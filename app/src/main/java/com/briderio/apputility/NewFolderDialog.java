/*
 * Builds an alert dialog around the rename layout's text field, titled for a new folder. OK passes
 * the typed name to the host activity through NewFolderListener, and Cancel only closes the
 * dialog.
 */
package com.briderio.apputility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for the name of a new folder and hands it to the host activity, which must implement
 * NewFolderListener.
 */
public class NewFolderDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // The inflater gets a null parent because the dialog builder, not a view group, will hold
        // this layout.
        View v = getActivity().getLayoutInflater().inflate(R.layout.rename, null);
        final EditText editCtrl = v.findViewById(R.id.nameedit);
        builder.setTitle(R.string.newfolder);
        builder.setView(v);
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            // getActivity() is cast only when OK is pressed, so a host that does not implement
            // NewFolderListener fails with a ClassCastException at that moment, not when the
            // dialog opens.
            public void onClick(DialogInterface dialog, int id) {
                // An empty name does nothing.
                if (editCtrl.getText().length() == 0)
                    return;
                ((NewFolderListener) getActivity()).onCreateFolder(editCtrl.getText().toString());
            }
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        return builder.create();
    }

    public interface NewFolderListener {
        void onCreateFolder(String folderName);
    }
}
