/*
 * Gives React Native JavaScript a text-prompt dialog. prompt builds an AlertDialog around a
 * single-line EditText on the UI thread. It resolves the caller's promise with the typed text on
 * Continue, or with an empty string on Cancel or dismissal.
 */
package com.mobile;

import android.app.Activity;
import android.text.InputType;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public final class AlertModule extends ReactContextBaseJavaModule {

    public AlertModule(ReactApplicationContext context) {
        super(context);
    }

    @Override
    public String getName() {
        return "AlertModule";
    }

    @ReactMethod
    public final void prompt(String title, String message, boolean secureTextEntry, Promise result) {
        // When no activity is in the foreground, no dialog is shown and the promise is rejected.
        Activity act = this.getReactApplicationContext().getCurrentActivity();

        if (act != null) {
            // Views and dialogs must be created on the activity's UI thread, so the EditText and
            // dialog are built inside runOnUiThread and not on the thread that invoked the bridge
            // method.
            act.runOnUiThread(() -> {
                EditText input = new EditText(act);
                input.setSingleLine(true);
                // The class flag must be combined with the password variation for the text to be
                // masked; without secureTextEntry the field keeps its default input type.
                if (secureTextEntry)
                    input.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);


                // The cancel listener and the Cancel button both resolve an empty string. As a
                // result, JavaScript sees a dismissed dialog and a submitted empty field as the
                // same value.
                AlertDialog.Builder builder = new AlertDialog.Builder(act)
                    .setTitle(title)
                    .setMessage(message)
                    .setView(input)
                    .setOnCancelListener(dialog -> result.resolve(""))
                    .setNegativeButton("Cancel", (dialog, i) ->
                        result.resolve("")
                    )
                    .setPositiveButton("Continue", (dialog, i) ->
                        result.resolve(input.getText().toString())
                    );
                builder.show();
            });
        } else {
            result.reject("E_NO_ACTIVITY", "No activity in the foreground");
        }
    }
}
