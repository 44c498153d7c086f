/*
 * Takes a 16-character code and, after a confirmation dialog, posts it with the device's Android
 * id to "/redeem/" through ApiClient. The remaining attempt count comes from SettingsStore and is
 * shown in attemptsText. A rejected code that comes back with a response lowers the count, and
 * below one the user gets a final dialog. An OK result stores the returned code, updates the
 * application's proUpgraded flag from the store, and closes with RESULT_OK when the upgrade is in
 * effect. While the request runs, the button is disabled and a progress bar shows.
 */
package com.calvonor.pokedex2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class PKRdmAct extends BaseActivity {

    /**
     * A field because the response callback rewrites it after each rejected attempt.
     */
    TextView attemptsText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        attemptsText = (TextView) findViewById(R.id.attempts);
        int attempts = SettingsStore.getInstance(getApplicationContext()).getRedeemAttempts();
        attemptsText.setText(String.format(EncryptedStrings.encStatic1, attempts));

        setTitle("Redeem");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Returns true without inflating anything, so the menu has no items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
        }
    }



    public void redeemClick(View view) {
        final String code = ((EditText)findViewById(R.id.editText)).getText().toString();
        // Only length is checked locally: anything other than exactly 16 characters gets an error
        // dialog and no request.
        if (code.length() != 16) {
            new AlertDialog.Builder(this)
                    .setTitle(EncryptedStrings.encStatic7)
                    .setPositiveButton("OK", null)
                    .show();
        }
        else {
            // Captured so the nested listeners can pass the activity as a Context.
            final PKRdmAct act = this;

            AlertDialog.Builder confirm = new AlertDialog.Builder(this)
                    .setTitle(EncryptedStrings.encStatic6)
                    .setMessage(code)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            final PKJSONSerializer.PTDictionary d = new PKJSONSerializer.PTDictionary();
                            // The code goes under the encStatic5 key, the same key the success
                            // branch reads back from the response.
                            d.put(EncryptedStrings.encStatic5, code);
                            d.put("device_id", SettingsStore.getInstance(act).getAndroidId());

                            final Button button = (Button) findViewById(R.id.redeemButton);
                            final View progressBar = findViewById(R.id.progressBar);

                            // Disabled before the request so a second tap cannot send a duplicate;
                            // both callbacks enable it again.
                            button.setEnabled(false);
                            progressBar.setVisibility(View.VISIBLE);

                            ApiClient.requestPost("/redeem/",
                                    d,
                                    new ApiClient.ResponseCallback() {
                                        @Override
                                        public void onSuccess(Object object) {
                                            button.setEnabled(true);
                                            progressBar.setVisibility(View.INVISIBLE);

                                            PKJSONSerializer.PTDictionary d = (PKJSONSerializer.PTDictionary) object;
                                            SettingsStore store = SettingsStore.getInstance(act);

                                            // Success needs a non-null response whose result
                                            // equals "OK"; anything else, a null response
                                            // included, takes the failure branch.
                                            if (d != null && d.get("result") != null && d.get("result").equals("OK")) {
                                                store.saveSecure(EncryptedStrings.encStatic9, d.get(EncryptedStrings.encStatic5).toString());

                                                store.hasPackageFlag(String.format("%s-%s", store.getAndroidId(), "upgradepro"));

                                                PKApp app = (PKApp) getApplication();
                                                app.proUpgraded = store.isProUpgraded();

                                                // If the store still does not report pro after an OK
                                                // result, 10 is passed to markRedeemAttempt and a
                                                // dialog is shown instead of closing.
                                                if (app.proUpgraded)
                                                {
                                                    setResult(Activity.RESULT_OK, null);
                                                    finish();
                                                } else {
                                                    int attempts = 10;
                                                    store.markRedeemAttempt(attempts);

                                                    new AlertDialog.Builder(act)
                                                            .setTitle(EncryptedStrings.encStatic10)
                                                            .setMessage(EncryptedStrings.encStatic2)
                                                            .setPositiveButton("OK", null)
                                                            .show();
                                                }
                                            } else {
                                                button.setEnabled(true);
                                                progressBar.setVisibility(View.INVISIBLE);

                                                int attempts = store.getRedeemAttempts();
                                                String title = EncryptedStrings.encStatic11;
                                                String msg = EncryptedStrings.encStatic8;

                                                // A null response keeps the default title and
                                                // message and uses up no attempt; only a parsed
                                                // response lowers the count. With 3 stored, a
                                                // rejection stores 2 and the message is formatted
                                                // with 2.
                                                if (d != null) {
                                                    if (d.get("message") != null) {
                                                        title = d.get("message").toString();
                                                    }

                                                    attempts--;
                                                    store.markRedeemAttempt(attempts);
                                                    attemptsText.setText(String.format(EncryptedStrings.encStatic1, attempts));

                                                    // At zero or below, the final dialog replaces the
                                                    // usual one and the callback returns early.
                                                    if (attempts < 1) {
                                                        new AlertDialog.Builder(act)
                                                                .setTitle(EncryptedStrings.encStatic10)
                                                                .setMessage(EncryptedStrings.encStatic4)
                                                                .setPositiveButton("OK", null)
                                                                .show();

                                                        return;
                                                    }

                                                    msg = String.format(EncryptedStrings.encStatic3, attempts);
                                                }

                                                // Reached on each failure that does not hit the
                                                // early return; the count text is made visible along
                                                // with the dialog.
                                                attemptsText.setVisibility(View.VISIBLE);
                                                new AlertDialog.Builder(act)
                                                        .setTitle(title)
                                                        .setMessage(msg)
                                                        .setPositiveButton("OK", null)
                                                        .show();
                                            }
                                        }

                                        @Override
                                        public void onError(Exception error, Object object) {
                                            // A request error only restores the button and
                                            // progress bar: no attempt is counted and no dialog
                                            // appears.
                                            button.setEnabled(true);
                                            progressBar.setVisibility(View.INVISIBLE);
                                        }

                                    }
                            );
                        }
                    }).setNegativeButton("No", null);

            confirm.show();
        }
    }



}
