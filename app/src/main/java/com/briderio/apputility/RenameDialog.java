/*
 * Asks for a new name for a file, prefilled with its current name, and passes the file and the
 * typed name to a FileRenameListener. The caller's options bundle becomes the fragment arguments.
 * FilePath gives the file, and UseActivity chooses whether the listener is the host Activity or
 * the target fragment.
 */
package com.briderio.apputility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

public class RenameDialog extends DialogFragment {
    private EditText editCtrl;
    private FileRenameListener clickListener;

    public static void showDialog(FragmentManager fm, Bundle options,FileListFragment target) {
        RenameDialog dlg = new RenameDialog();
        dlg.setArguments(options);
        // Request code 0 is not read back here. The target fragment serves as the listener when
        // UseActivity is false.
        dlg.setTargetFragment(target,0);
        dlg.show(fm,"dialog");
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is resolved here rather than kept from showDialog, so it is found again
        // after the fragment is recreated. The chosen object must implement FileRenameListener, or
        // the cast throws ClassCastException.
        if(getArguments().getBoolean("UseActivity",false))
            clickListener = (FileRenameListener)getActivity();
        else
            clickListener = (FileRenameListener)getTargetFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        // Back presses and outside taps don't close the dialog; only its two buttons do.
        builder.setCancelable(false);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.rename,null);
        editCtrl = v.findViewById(R.id.nameedit);
        editCtrl.setText(new File(args.getString("FilePath")).getName());
        builder.setView(v);
        builder.setPositiveButton(R.string.rename, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // An empty name never reaches the listener.
                if(editCtrl.getText().length() == 0)
                    return;
                // The listener gets the original File and only the new name, not a path.
                if(clickListener != null)
                    clickListener.onFileRename(new File(args.getString("FilePath")),editCtrl.getText().toString());
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

    public interface FileRenameListener {
        public void onFileRename(File file,String newName);
    }
}
