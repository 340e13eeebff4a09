/*
 * Shows the safety_message layout and closes when the accept button is tapped; the back stack then
 * returns to whatever started it.
 */
package com.elderen.android.ar.Activities;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import app.resources.LayoutIds;
import app.resources.ViewIds;

public class SafetyWarningActivity extends AppCompatActivity {

    Button acceptButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.safety_message);

        Dialog dialog = new Dialog(this);
        acceptButton = findViewById(ViewIds.btnAccept);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult means a caller using startActivityForResult receives
                // RESULT_CANCELED.
                finish();
            }
        });
    }

}
