/*
 * Shows a one-button alert whose text and numeric ID travel in the fragment's arguments bundle, so
 * they survive the dialog being recreated; pressing OK notifies the hosting activity with that ID
 * if it implements MessageDlgListener.
 */
package com.briderio.utility;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

public class MessageDialog
    extends DialogFragment
{
    /**
     * Implemented by a host activity that wants to learn which message was acknowledged; the ID is
     * whatever the caller passed to showDialog.
     */
    public interface MessageDlgListener
    {
        void onMessageOK(int messageId);
    }

    public static void showDialog(FragmentManager fragmentManager, int messageId, String msg)
    {
        MessageDialog dlg = new MessageDialog();
        Bundle bundle = new Bundle();

        bundle.putInt("MessageID", messageId);
        bundle.putString("Message", msg);
        dlg.setArguments(bundle);

        dlg.show(fragmentManager, "message");
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        final Bundle args = getArguments();

        builder.setMessage(args.getString("Message"));
        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();

                // Activities not implementing the listener just close the dialog without any
                // callback.
                if (getActivity() instanceof MessageDlgListener)
                    ((MessageDlgListener) getActivity()).onMessageOK(args.getInt("MessageID"));
            }
        });
        return builder.create();
    }
}
