/*
 * Shows one user guide topic, chosen by position in a shared UserGuideMenuItems list, with
 * previous, next and cancel buttons. Paging does not change the open dialog: it shows a new dialog
 * for the neighbouring position and then dismisses this one, so the list and index travel with
 * each new instance.
 */
package com.obmeren.obd.gpobdscanner.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialog;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.obmeren.obd.core.analytics.Analytics;
import com.obmeren.obd.core.analytics.AnalyticsEvent;
import com.obmeren.obd.development.R;
import com.obmeren.obd.gpobdscanner.menu.model.MenuItem;
import com.obmeren.obd.gpobdscanner.menu.model.UserGuideMenuItems;

public class UserGuideDialog extends AppCompatDialog implements View.OnClickListener{

    final UserGuideMenuItems items;
    final int position;
    private final String eventName = "USER_GUIDE_64";

    public UserGuideDialog(Context context, UserGuideMenuItems items, int position) {
        super(context);
        this.items = items;
        this.position=position;
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.btn_previous:
                new UserGuideDialog(getContext(), items, position-1).show();
                break;
            case R.id.btn_next:
                new UserGuideDialog(getContext(), items, position+1).show();
                break;
        }
        // Runs after any button, cancel included, so the current page closes on every tap.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_user_guide);
        TextView title = findViewById(R.id.tv_title);
        TextView description = findViewById(R.id.tv_description);
        AppCompatButton btnPrevious = findViewById(R.id.btn_previous);
        AppCompatButton btnNext = findViewById(R.id.btn_next);
        AppCompatButton btnCancel = findViewById(R.id.btn_cancel);

        MenuItem item = items.get(position);
        title.setText(item.getTitle());
        description.setText(item.getDescription());

        btnCancel.setOnClickListener(this);
        btnPrevious.setOnClickListener(this);
        btnNext.setOnClickListener(this);

        // Only one button is disabled by this else-if; for example, with four items position 0
        // disables previous and position 3 disables next.
        if (position == 0){
            btnPrevious.setEnabled(false);
        }else if (position == items.size()-1){
            btnNext.setEnabled(false);
        }

        // Every page shown, including pages reached by paging, logs an event carrying the position
        // as a string attribute.
        Analytics.logEvent(new AnalyticsEvent(eventName).putAttribute("menu number", Integer.toString(position)));
    }
}
