/*
 * Confirmation dialog that asks whether to overwrite an existing item and reports the choice to
 * its target fragment through OnOverwriteListener. showDialog stores the item's name and absolute
 * path in the arguments, so the dialog can rebuild itself after recreation. The listener is looked
 * up again in onActivityCreated and cleared in onDestroy, and the guarded calls below drop any
 * answer that comes while it is null.
 */
package com.briderio.apputility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.File;

public class FileOverwriteDialog extends DialogFragment {
    private OnOverwriteListener listener;

    /**
     * The target fragment has to implement OnOverwriteListener, because onActivityCreated casts it
     * to that type.
     */
    public static void showDialog(FragmentManager fm, File file, FileListFragment target){
        FileOverwriteDialog dlg = new FileOverwriteDialog();
        dlg.setTargetFragment(target, 0);
        Bundle args = new Bundle();
        args.putBoolean("Folder", file.isDirectory());
        args.putString("Name", file.getName());
        args.putString("FullPath", file.getAbsolutePath());
        dlg.setArguments(args);
        dlg.show(fm, "dialog");
    }

    /**
     * Fragments are recreated by the framework through a public no-argument constructor, so state
     * goes only through the arguments.
     */
    public FileOverwriteDialog(){}

    public interface OnOverwriteListener{
        void onOverwriteNo();
        void onOverwriteYes(String fullPath);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        listener = (OnOverwriteListener) getTargetFragment();
    }

    @Override
    public void onDestroy() {
        listener = null;
        super.onDestroy();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // Back or a touch outside answers "no", so the waiting worker goes on to its next item.
        if(listener != null){
            listener.onOverwriteNo();
        }
    }

    @NonNull
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState){
        final Bundle locals = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // The question is built from the string resource with the item's name filled in.
        builder.setMessage(getString(R.string.askoverwrite, locals.getString("Name")));
        builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null){
                    // "Yes" passes the full absolute path, not just the name, so the receiver can
                    // tell which item was confirmed.
                    listener.onOverwriteYes(locals.getString("FullPath"));
                }
            }
        });
        builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if(listener != null){
                    listener.onOverwriteNo();
                }
            }
        });

        return builder.create();
    }

}
