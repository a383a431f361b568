/*
 * Shows a confirmation alert before deleting one or many files, and reports the positive choice
 * through OnDeleteListener. One showDialog overload sets a target fragment to receive the result.
 * The other adds a "UseActivity" flag to the arguments so that the hosting activity receives it
 * instead. onActivityCreated picks the listener from that flag, and onDestroy clears it. The
 * arguments must carry "NumItems", and also "Filename" when that count is 1.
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

/**
 * @noinspection WeakerAccess
 */
public class FileDeleteDialog extends DialogFragment {
    /**
     * Set in onActivityCreated and cleared in onDestroy; the positive button checks it for null
     * before calling it.
     */
    public OnDeleteListener clickListener;


    public static void showDialog(FragmentManager fm, Bundle args, FileListFragment targetFragment) {
        FileDeleteDialog dialog = new FileDeleteDialog();
        // Supply a data object as an argument.
        dialog.setArguments(args);
        // Set the target fragment to receive the results.
        dialog.setTargetFragment(targetFragment, 0);
        dialog.show(fm, "dialog");
    }

    /**
     * This changes the caller's bundle by adding the flag, and the hosting activity must implement
     * OnDeleteListener.
     */
    public static void showDialog(FragmentManager fm, Bundle args) {
        FileDeleteDialog dialog = new FileDeleteDialog();
        // Supply a data object as an argument.
        args.putBoolean("UseActivity", true);
        dialog.setArguments(args);
        dialog.show(fm, "dialog");
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without the flag the target fragment is used; a host that doesn't implement
        // OnDeleteListener makes the cast throw ClassCastException.
        boolean useActivity = args.getBoolean("UseActivity", false);
        if (useActivity) {
            clickListener = (OnDeleteListener) getActivity();
        }
        else {
            clickListener = (OnDeleteListener) getTargetFragment();
        }
    }

    @Override
    public void onDestroy() {
        clickListener = null;
        super.onDestroy();
    }


    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        Bundle args = getArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        int numItems = args.getInt("NumItems");
        // Only a count of exactly 1 shows the file name. Any other count, including a missing key
        // read as 0, uses the plural text with the count; for example, NumItems 3 formats delmany
        // with 3.
        if (numItems == 1) {
            String filename = args.getString("Filename");
            builder.setMessage(getResources().getString(R.string.delone, filename));
        }
        else {
            builder.setMessage(getResources().getString(R.string.delmany, numItems));
        }
        builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog is dismissed first, so the listener runs with the alert already gone.
                dialog.dismiss();
                if (clickListener !=null)
                    clickListener.onFileDelete();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });

        return builder.create();
    }




    public interface OnDeleteListener {
        void onFileDelete();
    }
}
