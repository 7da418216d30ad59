/*
 * Tests DialogFactory's dialogs inside a set-up MainActivity. It covers the main menu's six titles
 * and which picks reach the listener, the About dialog, the store intent from Rate app, the user
 * guide's paging buttons and the promo dialog's buttons. The helpers read row titles through the
 * list adapter, open the menu and click a row, and check the latest guide page's title and button
 * states. Looper idling runs what the clicks post before anything is asserted.
 */
package com.obmeren.obd.gpobdscanner.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.obmeren.obd.development.R;
import com.obmeren.obd.gpobdscanner.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogFactoryTest {

    private final Activity activity = Robolectric.setupActivity(MainActivity.class);
    /**
     * The listener passed to showMainMenu appends each id it receives, so only items handed on to
     * the caller appear here.
     */
    private final List<Integer> selected = new ArrayList<>();

    private void pickInMainMenu(int position) {
        DialogFactory.showMainMenu(activity, selected::add);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(position);
        // Idling the main looper runs whatever the click posted, such as a new dialog or an
        // activity start, before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> titles(AlertDialog dialog) {
        ListView list = dialog.getListView();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Titles are read from the views the adapter builds, not from the items, so the text
            // actually shown is what gets checked.
            titles.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
        }
        return titles;
    }

    private static UserGuideDialog page(String title, boolean previous, boolean next) {
        // Takes the most recently shown dialog, so it must be called right after the page opens.
        UserGuideDialog page = (UserGuideDialog) ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(previous, page.findViewById(R.id.btn_previous).isEnabled());
        assertEquals(next, page.findViewById(R.id.btn_next).isEnabled());
        return page;
    }

    @Test
    public void mainMenuListsItsItemsAndHandsOnEcuFullReportAndExit() {
        DialogFactory.showMainMenu(activity, selected::add);
        assertEquals(Arrays.asList("ECU", "Full report", "Rate app", "User guide", "About app", "Exit"), titles(ShadowAlertDialog.getLatestAlertDialog()));
        pickInMainMenu(0);
        pickInMainMenu(1);
        pickInMainMenu(5);
        // Rate app, User guide and About app are handled inside the factory and never reach the
        // listener; only ECU, Full report and Exit are handed on.
        assertEquals(Arrays.asList(R.id.main_menu_ecu, R.id.main_menu_full_report, R.id.main_menu_exit), selected);
    }

    @Test
    public void aboutAppShowsVersionAndEmail() {
        // About is position 4, and the empty list below shows that the pick is not passed to the
        // listener.
        pickInMainMenu(4);
        AboutAppDialog about = (AboutAppDialog) ShadowDialog.getLatestDialog();
        assertEquals("Version 0.64", ((TextView) about.findViewById(R.id.app_version)).getText().toString());
        assertTrue(((TextView) about.findViewById(R.id.tv_short_description)).getText().toString().endsWith("developer@example.com"));
        assertTrue(selected.isEmpty());
    }

    @Test
    public void rateAppOpensTheStorePage() {
        pickInMainMenu(2);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The data is the store page for the app's package id, opened with ACTION_VIEW.
        assertEquals("market://details?id=com.obmeren.obd.development", intent.getDataString());
    }

    @Test
    public void userGuidePagesOnFromTheFirstAndCloses() {
        pickInMainMenu(3);
        AlertDialog topics = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(Arrays.asList("Introduction", "What is OBD2", "Connecting an adapter", "Cleared codes come back"), titles(topics));
        // Row 0 opens the first page, which has no previous page, so its previous button is
        // disabled.
        shadowOf(topics).clickOnItem(0);

        UserGuideDialog first = page("Introduction", false, true);
        assertTrue(((TextView) first.findViewById(R.id.tv_description)).getText().toString().startsWith("This app reads"));
        // Next closes the current page before the following one opens, so each page is its own
        // dialog.
        first.findViewById(R.id.btn_next).performClick();
        assertFalse(first.isShowing());

        UserGuideDialog second = page("What is OBD2", true, true);
        second.findViewById(R.id.btn_cancel).performClick();
        assertFalse(second.isShowing());
        // Two analytics lines starting with USER_GUIDE_64 have been logged by the end of this run.
        assertEquals(2, ShadowLog.getLogsForTag("Analytics").stream().filter(log -> log.msg.startsWith("USER_GUIDE_64")).count());
    }

    @Test
    public void userGuideLastPageGoesBackOnly() {
        // showMenu opens the topic list directly, without the main menu. Row 3 is the last topic,
        // so next is disabled.
        DialogFactory.showMenu(activity);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        UserGuideDialog last = page("Cleared codes come back", true, false);
        // Previous on the last page opens the page before it, where both buttons are enabled.
        last.findViewById(R.id.btn_previous).performClick();
        page("Connecting an adapter", true, true);
    }

    @Test
    public void promoDialogRatesOrCancels() {
        DialogFactory.showPromoDialog(activity);
        AlertDialog promo = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Like the app?", shadowOf(promo).getTitle().toString());
        assertTrue(shadowOf(promo).getMessage().toString().contains("developer@example.com"));
        // The positive button opens the same store page as Rate app.
        promo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.obmeren.obd.development", shadowOf(activity).getNextStartedActivity().getDataString());

        DialogFactory.showPromoDialog(activity);
        promo = ShadowAlertDialog.getLatestAlertDialog();
        // The neutral button only closes the dialog, so no new activity is expected.
        promo.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(promo.isShowing());
        // The first analytics line in this test is the promo being shown, logged before any button
        // was pressed.
        assertTrue(ShadowLog.getLogsForTag("Analytics").get(0).msg.startsWith("PROMO_DIALOG_SHOW"));
    }
}
