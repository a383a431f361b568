/*
 * Runs copy or move jobs on background threads while every real file operation is sent as a
 * message to the UI handler of the target FileListFragment. After each message the worker blocks
 * on lockObj until the receiver notifies it. For an overwrite question the receiver first records
 * the answer through setAnswer. threadLock guards ready, exiting and uiHandler: the worker sends
 * nothing while the fragment is detached, picks up the new handler once onActivityCreated marks it
 * ready, and returns for good once onDestroy sets exiting.
 */
package com.briderio.apputility;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.util.List;

public class FileOperationFragment extends Fragment {
    /**
     * Bundle key under which the last overwrite answer is saved and restored across recreation.
     */
    public static final String ANSWER = "Answer";
    /**
     * Public so the receiver of each worker message can notify it; the worker waits on it after
     * every message except the final list update.
     */
    public final Object lockObj = new Object();
    private final Object threadLock = new Object();
    /**
     * Read by the worker right after its wait on lockObj returns, so setAnswer has to run before
     * that notify.
     */
    private boolean isAnswerYes;

    private Handler uiHandler;
    /**
     * True only from onActivityCreated until onDetach or onDestroy; while false the worker blocks
     * before its next message.
     */
    private boolean ready = false;
    /**
     * Once set, any worker that is waiting or later checks returns without sending anything more.
     */
    private boolean exiting = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is kept through activity recreation, so a running worker keeps the same
        // locks and flags and only uiHandler is swapped.
        setRetainInstance(true);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The target fragment must be a FileListFragment, otherwise this cast throws
        // ClassCastException.
        uiHandler = ((FileListFragment)getTargetFragment()).getUIHandler();
        if(savedInstanceState != null)
            isAnswerYes = savedInstanceState.getBoolean(ANSWER);

        // Wakes a worker that is blocked because the previous handler was cleared.
        synchronized (threadLock){
            ready = true;
            threadLock.notify();
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ANSWER, isAnswerYes);
    }

    @Override
    public void onDestroy() {
        // With the instance retained, this runs only on final destruction, not on recreation, so
        // exiting stops the worker instead of leaving it waiting for a handler that will not come.
        synchronized (threadLock) {
            ready = false;
            exiting = true;
            threadLock.notify();
        }
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        // During recreation the fragment detaches but is not destroyed; clearing ready makes the
        // worker pause until the new activity supplies a handler.
        synchronized (threadLock) {
            uiHandler = null;
            ready = false;
            threadLock.notify();
        }
        super.onDetach();
    }

    public void setAnswer(boolean answer){
        isAnswerYes = answer;
    }

    /**
     * Each call starts its own thread; the list is kept by reference and read while the thread
     * runs.
     */
    public void copyItems(List<String> paths, File destFolder){
        new Thread(new CopyMoveRunnable(paths, destFolder, false)).start();
    }

    public void moveItems(List<String> paths, File destFolder){
        new Thread(new CopyMoveRunnable(paths, destFolder, true)).start();
    }


    /**
     * Handles the paths in list order; each destination is destDir plus the source's own name,
     * e.g. "/a/b.txt" into "/c" becomes "/c/b.txt".
     */
    private class CopyMoveRunnable implements Runnable
    {
        private List<String> selectedFiles;
        private File destDir;
        private boolean isMove;

        public CopyMoveRunnable(List<String> selectedItems, File dest, boolean move){
            selectedFiles = selectedItems;
            destDir = dest;
            isMove = move;
        }

        public void run(){
            try {
                for (String path : selectedFiles) {
                    File srcFile = new File(path);
                    File destFile = new File(destDir, srcFile.getName());

                    Handler handler;
                    synchronized (threadLock){
                        while(!ready){
                            if(exiting) return;
                            // An interrupt during this wait is ignored and the loop checks again;
                            // only interrupts during the lockObj waits end the job.
                            try { threadLock.wait(); } catch (InterruptedException ex) { }
                        }
                        // Read under the lock, because onDetach clears it.
                        handler = uiHandler;
                    }

                    // An existing destination is reported to the UI first, and the item proceeds
                    // only on a "yes" answer.
                    if (destFile.exists()) {
                        //found same name, ask for overwrite
                        Message msg = Message.obtain(handler, FileListFragment.MSG_ASKFILEOVERWRITE, srcFile);

                        // Sent while holding lockObj, so the answer's notify cannot come before
                        // the wait.
                        synchronized (lockObj){
                            handler.sendMessage(msg);
                            lockObj.wait(); //Waiting the message response
                        }

                        // "No" skips this item entirely; "yes" falls through and sends the same
                        // destination, leaving the overwrite to the receiver.
                        if(!isAnswerYes){
                            continue;
                        }
                    }

                    // Folders and files use different message codes, and isMove picks move over
                    // copy within each pair.
                    if(srcFile.isDirectory()){
                        Bundle msgData = new Bundle();
                        Message msg = Message.obtain(handler);

                        // The receiver gets both paths as absolute strings under the "Source" and
                        // "Destination" keys.
                        msgData.putString("Source", srcFile.getAbsolutePath());
                        msgData.putString("Destination", destFile.getAbsolutePath());
                        msg.what = isMove ? FileListFragment.MSG_MOVEFOLDER : FileListFragment.MSG_COPYFOLDER;
                        msg.setData(msgData);

                        synchronized (lockObj){
                            handler.sendMessage(msg);
                            // Nothing else advances the loop: the worker stays here until the
                            // receiver notifies lockObj once this operation is done.
                            lockObj.wait();
                        }
                    }
                    else{
                        Bundle msgData = new Bundle();
                        Message msg = Message.obtain(handler);

                        msgData.putString("Source", srcFile.getAbsolutePath());
                        msgData.putString("Destination", destFile.getAbsolutePath());
                        msg.what = isMove ? FileListFragment.MSG_MOVEFILE : FileListFragment.MSG_COPYFILE;
                        msg.setData(msgData);

                        synchronized (lockObj){
                            handler.sendMessage(msg);
                            lockObj.wait();
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // An interrupt while waiting on lockObj ends the loop, so the remaining items are
                // skipped, but the completion message below is still sent.
                ex.printStackTrace();
            }
            // Completion is sent after the loop, after an interrupt, and also when the list
            // is empty; during recreation it waits for the new handler like each item.
            Handler handler;
            synchronized (threadLock){
                while(!ready){
                    if(exiting) return;
                    try { threadLock.wait(); } catch (InterruptedException ex) { }
                }
                handler = uiHandler;
            }
            // The final message is not followed by a wait, so the thread ends right after sending
            // it.
            handler.sendMessage(Message.obtain(handler, FileListFragment.MSG_UPDATELIST));
        }
    }

}
