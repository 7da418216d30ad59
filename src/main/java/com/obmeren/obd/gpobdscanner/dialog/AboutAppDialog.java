/*
 * Shows the about-app dialog: on creation it inflates its layout, then fills a version line from a
 * localized label plus a fixed version text, and a short description whose format placeholder gets
 * the developer email string.
 */
package com.obmeren.obd.gpobdscanner.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obmeren.obd.development.R;

import java.util.Locale;

public class AboutAppDialog extends AlertDialog {


    public AboutAppDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load layout
        setContentView(R.layout.dialog_about_app);

        TextView appVersion = findViewById(R.id.app_version);
        // The version shown is a literal appended after the label, not read from the installed
        // package.
        appVersion.setText(getContext().getString(R.string.about_app_dialog_version) + " 0.64");

        TextView appShortDescription = findViewById(R.id.tv_short_description);
        appShortDescription.setText(String.format(Locale.US, getContext().getString(R.string.about_app_dialog_short_app_description),  getContext().getString(R.string.developer_email)));
    }
}
