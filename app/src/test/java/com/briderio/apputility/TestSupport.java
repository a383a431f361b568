/*
 * Static helpers shared by the app's tests. A callback records every Compose root view created
 * after trackCompose, and the text and click helpers read the semantics trees of the roots that
 * are still attached. Most helpers first drain the main looper so that pending UI work is done
 * before they look, and settle also waits for the AsyncTask thread pool to empty. The list helpers
 * lay a RecyclerView out at a fixed size, and find searches view trees depth first for action mode
 * bars and menus.
 */
package com.briderio.apputility;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ActionBarContextView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.compose.ui.platform.ViewRootForTest;
import androidx.compose.ui.semantics.SemanticsActions;
import androidx.compose.ui.semantics.SemanticsConfiguration;
import androidx.compose.ui.semantics.SemanticsNode;
import androidx.compose.ui.semantics.SemanticsOwnerKt;
import androidx.compose.ui.semantics.SemanticsProperties;
import androidx.compose.ui.text.AnnotatedString;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** Drives the app's screens the way a user does: Compose nodes, list rows, background work. */
final class TestSupport {
    /**
     * Filled by the callback that trackCompose installs and emptied by each call to it; being
     * static, it outlives each activity.
     */
    private static final List<ViewRootForTest> composeRoots = new ArrayList<>();

    /** Call before an activity with Compose content starts. */
    static void trackCompose() {
        composeRoots.clear();
        // The callback fires as each Compose root is created, so trackCompose must run before the
        // activity is built or that root is missed; it returns Unit because it is a Kotlin
        // function.
        ViewRootForTest.Companion.setOnViewCreatedCallback(root -> {
            composeRoots.add(root);
            return Unit.INSTANCE;
        });
    }

    private static List<SemanticsNode> nodes() {
        List<SemanticsNode> all = new ArrayList<>();
        // Roots stay in the list after their view detaches, so only attached roots are read, which
        // leaves out screens that have gone away.
        for (ViewRootForTest root : composeRoots)
            if (root.getView().isAttachedToWindow())
                all.addAll(SemanticsOwnerKt.getAllSemanticsNodes(root.getSemanticsOwner(), true));
        return all;
    }

    private static List<String> labels(SemanticsNode node) {
        SemanticsConfiguration config = node.getConfig();
        List<String> labels = new ArrayList<>();
        // A node can carry several text parts and several descriptions; texts come first, then
        // descriptions, and a node with neither gives an empty list.
        if (config.contains(SemanticsProperties.INSTANCE.getText()))
            for (AnnotatedString text : config.get(SemanticsProperties.INSTANCE.getText()))
                labels.add(text.getText());
        if (config.contains(SemanticsProperties.INSTANCE.getContentDescription()))
            labels.addAll(config.get(SemanticsProperties.INSTANCE.getContentDescription()));
        return labels;
    }

    /** Every text and content description that the Compose screens now show. */
    static List<String> composeTexts() {
        idle();
        List<String> texts = new ArrayList<>();
        for (SemanticsNode node : nodes())
            texts.addAll(labels(node));
        return texts;
    }

    /** Clicks the clickable node labelled so; a null label means the one clickable node without a label. */
    @SuppressWarnings("unchecked")
    static void composeClick(String label) {
        idle();
        for (SemanticsNode node : nodes()) {
            SemanticsConfiguration config = node.getConfig();
            List<String> labels = labels(node);
            // The first match in tree order wins, so with duplicate labels only the first
            // clickable node is clicked; the action is a Kotlin Function0 returning Boolean, hence
            // the unchecked cast, and its result is ignored.
            if (config.contains(SemanticsActions.INSTANCE.getOnClick())
                    && (label == null ? labels.isEmpty() : labels.contains(label))) {
                ((Function0<Boolean>) config.get(SemanticsActions.INSTANCE.getOnClick()).getAction()).invoke();
                // Drains the looper so that effects of the click, such as started activities or
                // recomposition, are in place before the caller checks.
                idle();
                return;
            }
        }
        throw new AssertionError("no clickable node " + label);
    }

    /** The alert dialog of the dialog fragment shown under this tag. */
    static AlertDialog dialog(FragmentActivity activity, String tag) {
        idle();
        // A missing tag gives a null fragment and then a NullPointerException; a dialog that is
        // not an appcompat AlertDialog fails the cast.
        return (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    static void idle() {
        // Runs the main looper tasks that are due now.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets background tasks end and their results reach the UI thread, until nothing is left. */
    static void settle() {
        // Assumes the shared AsyncTask executor is a ThreadPoolExecutor, so its active count and
        // queue can be read.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // At most 1000 rounds with a 5 ms sleep each, about five seconds plus idle time, before
        // giving up.
        for (int i = 0; i < 1000; i++) {
            idle();
            // A result posted to the UI thread may start another task, so the pool is checked
            // again after a second idle before returning.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty()) {
                idle();
                if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty())
                    return;
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("background work did not end");
    }

    /** Lays the list out and returns the row views in order. */
    static List<View> rows(RecyclerView list) {
        // Exact bounds of 1000 by 4000 px give a short list room to bind every row; rows beyond
        // that height are not created.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 4000);
        List<View> rows = new ArrayList<>();
        // Returns only the children that the layout created.
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    static List<String> rowNames(RecyclerView list) {
        List<String> names = new ArrayList<>();
        for (View row : rows(list))
            names.add(((TextView) row.findViewById(R.id.name)).getText().toString());
        return names;
    }

    static View row(RecyclerView list, String name) {
        for (View row : rows(list))
            if (((TextView) row.findViewById(R.id.name)).getText().toString().equals(name))
                return row;
        throw new AssertionError("no row " + name);
    }

    /** The menu of the action mode that the activity shows, or null. */
    static Menu actionModeMenu(Activity activity) {
        ActionBarContextView bar = actionModeBar(activity);
        // A bar that exists but is not visible counts as no action mode; otherwise the menu comes
        // from the first ActionMenuView inside the bar.
        return bar == null || bar.getVisibility() != View.VISIBLE ? null : find(bar, ActionMenuView.class).getMenu();
    }

    static ActionBarContextView actionModeBar(Activity activity) {
        return find((ViewGroup) activity.getWindow().getDecorView(), ActionBarContextView.class);
    }

    /**
     * Depth first in child index order: a matching child is returned before its descendants or
     * later siblings are searched, and null means no match.
     */
    static <T extends View> T find(ViewGroup parent, Class<T> type) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof ViewGroup) {
                T found = find((ViewGroup) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
