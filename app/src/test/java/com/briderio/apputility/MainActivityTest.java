/*
 * Robolectric tests for the Compose main screen and the about screen it opens. Each test resets
 * Compose root tracking, marks the app as not yet allowed to request package installs, and builds
 * the activity. Texts and clicks go through the TestSupport semantics helpers, and the intents
 * that get started are read back from the shadow activity.
 */
package com.briderio.apputility;

import static com.briderio.apputility.TestSupport.composeClick;
import static com.briderio.apputility.TestSupport.composeTexts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        TestSupport.trackCompose();
        // Starting without install permission makes the request button show, which the tests below
        // look for or click.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void mainScreenShowsItsTextsAndThePickerButtonOpensThePicker() {
        assertTrue(composeTexts().contains(activity.getString(R.string.maindesc)));
        assertTrue(composeTexts().contains(activity.getString(R.string.requestinstpack_btn)));
        composeClick(activity.getString(R.string.showinstpicker_btn));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(FileMgrActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void requestButtonOpensTheSettingsAndHidesOnceGranted() {
        composeClick(activity.getString(R.string.requestinstpack_btn));
        // Takes the oldest started intent that has not yet been read off the shadow's queue.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, started.getAction());
        // The data URI names the app's own package.
        assertEquals("package:com.briderio.apputility", started.getDataString());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        // The test relies on the screen checking the permission again on resume: once it is
        // granted, the request button is gone and the picker button shows.
        controller.pause().resume();
        assertFalse(composeTexts().contains(activity.getString(R.string.requestinstpack_btn)));
        assertTrue(composeTexts().contains(activity.getString(R.string.showinstpicker_btn)));
    }

    @Test
    public void aboutItemOpensAboutWhoseBackArrowFinishesIt() {
        // The about item is inside the more-options menu, so that menu is opened first.
        composeClick(activity.getString(R.string.moreoptions));
        composeClick(activity.getString(R.string.navchoice_ABOUT_TITLE));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());

        // Builds the about screen from the captured intent; its Compose root is added to the
        // tracked roots alongside the main screen's.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
        assertTrue(composeTexts().contains(about.getString(R.string.app_name)));
        assertTrue(composeTexts().contains("Version 1.0"));
        // A null label clicks the first clickable node that has no text or description, which this
        // test expects to be the back arrow.
        composeClick(null);
        assertTrue(about.isFinishing());
    }
}
