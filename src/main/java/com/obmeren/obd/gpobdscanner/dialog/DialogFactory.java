/*
 * Static helpers that build and show the app's menu dialogs from a Context. The main menu maps a
 * tapped row to its item id, hands some ids back to the caller's OnMenuSelectedListener and
 * handles the rest in place, such as opening the about dialog or the user guide menu. The user
 * guide menu opens a UserGuideDialog at the tapped row, and the promo dialog logs an analytics
 * event before offering a rate button.
 */
package com.obmeren.obd.gpobdscanner.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Html;

import com.c.a.a.d;
import com.c.a.a.h;
import com.obmeren.obd.core.analytics.Analytics;
import com.obmeren.obd.core.analytics.AnalyticsEvent;
import com.obmeren.obd.development.R;
import com.obmeren.obd.gpobdscanner.adapter.MenuAdapter;
import com.obmeren.obd.gpobdscanner.menu.model.MainMenuItems;
import com.obmeren.obd.gpobdscanner.menu.model.UserGuideMenuItems;

import java.util.Locale;

public class DialogFactory {


    /**
     * The tapped row index becomes the UserGuideDialog position, so the adapter and the dialog
     * must see the items in the same order.
     */
    public static void showMenu(final Context context){
        final UserGuideMenuItems items = new UserGuideMenuItems(context);
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setAdapter(new MenuAdapter(context, items),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same items instance is passed on, so previous and next
                                // paging inside the guide walks this list.
                                new UserGuideDialog(context, items, which).show();
                            }
                        })
                .create();
        alertDialog.show();
    }

    /**
     * listener gets only the ECU, exit and full report ids; it is called without a null check, so
     * a null listener fails when one of those rows is tapped.
     */
    public static void showMainMenu(final Context context, final OnMenuSelectedListener listener){
        final MainMenuItems items = new MainMenuItems();
        AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setAdapter(new MenuAdapter(context, items),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Switching on the item id rather than the row index keeps the
                                // handling correct if rows in MainMenuItems are reordered.
                                int id = items.get(which).getId();
                                switch (id){
                                    case R.id.main_menu_ecu:
                                    case R.id.main_menu_exit:
                                    case R.id.main_menu_full_report:
                                        listener.onMenuItemSelected(id);
                                        break;
                                    case R.id.main_menu_about_app :
                                        new AboutAppDialog(context).show();
                                        break;
                                    case R.id.main_menu_rate_app :
                                        h.a(context).a(true);
                                        break;
                                    case R.id.main_menu_user_guide:
                                        showMenu(context);
                                        break;
                                }

                            }
                        }
                )
                .create();
        alertDialog.show();
    }

    /**
     * Callback for choices the factory does not handle itself; menuItemId is one of the main_menu
     * ids from R.id.
     */
    public interface OnMenuSelectedListener{
        void onMenuItemSelected(int menuItemId);
    }

    public static void showPromoDialog(final Context context){
        // The event is logged on every call, before the dialog is built.
        Analytics.logEvent(new AnalyticsEvent("PROMO_DIALOG_SHOW"));
        final AlertDialog alertDialog = new AlertDialog.Builder(context)
                .setTitle(R.string.promo_dialog_title)
                .setMessage(Html.fromHtml(String.format(Locale.US, context.getString(R.string.promo_dialog_message), context.getString(R.string.developer_email))))
                .setPositiveButton(R.string.promo_dialog_rate_app_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = d.a(context);
                        context.startActivity(intent);
                    }
                })
                .setNeutralButton(android.R.string.cancel,  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .setCancelable(false)
                .create();

        // Because the dialog is non-cancelable, the back key and outside taps do not close it;
        // only its buttons do.
        alertDialog.show();
    }
}
