/*
 * Collects a file's name, parent path, size, last-modified time, writability and hidden flag as
 * label/value pairs and shows them in an AlertDialog holding a ListView. All values are read once
 * in showDialog and passed as a parcelable list in the arguments, so a recreated dialog shows the
 * same snapshot instead of reading the file again.
 */
package com.briderio.apputility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.briderio.utility.AndroidFileUtility;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FilePropDialog extends DialogFragment {

    public static void showDialog(@NonNull FragmentActivity activity, @NonNull File file){
        List<FilePropItem> props = new ArrayList<>();
        // Groups thousands with the locale's separator; a long has no fraction, so 1234567 prints
        // as "1,234,567".
        DecimalFormat formatter = new DecimalFormat("#,##0.#");

        props.add(new FilePropItem(activity.getString(R.string.filename), file.getName()));
        // File.getParent gives null when the path has no parent part, and that null becomes the
        // shown value.
        props.add(new FilePropItem(activity.getString(R.string.path), file.getParent()));
        // File.length is 0 for a missing file and unspecified for a directory.
        long fileLen = file.length();
        // The size is shown twice: first in readable units, then as the exact byte count in
        // brackets, e.g. "(1,234 bytes)".
        props.add(new FilePropItem(activity.getString(R.string.filesize), String.format("%s (%s bytes)", AndroidFileUtility.formatByteSize(fileLen, true), formatter.format(fileLen))));
        // File.lastModified is 0 when the file cannot be read, which shows as the start of the
        // epoch.
        props.add(new FilePropItem(activity.getString(R.string.lastmodified), DateFormat.getDateTimeInstance().format(new Date(file.lastModified()))));
        props.add(new FilePropItem(activity.getString(R.string.canwrite), file.canWrite() ? "Yes" : "No"));
        props.add(new FilePropItem(activity.getString(R.string.ishidden), file.isHidden() ? "Yes" : "No"));

        FilePropDialog dlg = new FilePropDialog();
        Bundle bundle = new Bundle();
        // The raw cast works because props was created as an ArrayList; FilePropItem must be
        // Parcelable to be stored this way.
        bundle.putParcelableArrayList("ListData", (ArrayList)props);

        dlg.setArguments(bundle);
        dlg.show(activity.getSupportFragmentManager(), "dialog");
    }

    public FilePropDialog(){}

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Bundle locals = getArguments();
        AlertDialog.Builder build = new AlertDialog.Builder(getContext());
        ArrayList<FilePropItem> items = locals.getParcelableArrayList("ListData");
        View view = getActivity().getLayoutInflater().inflate(R.layout.listview, null);

        build.setView(view);

        ListView lstDisplay = view.findViewById(R.id.list);
        FilePropAdapter adapter = new FilePropAdapter(getContext(), R.layout.filepropitem, R.id.value, items);
        lstDisplay.setAdapter(adapter);

        build.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // OK only closes the dialog; nothing is changed.
                dialog.dismiss();
            }
        });
        return build.create();
    }
}
