/*
 * Tests the licence flow from the dialog MainActivity builds down to LicenseManager parsing and
 * caching, the offline rules of LicenseState and the key storage of LicenseStore. No licence
 * server answers in these tests, so each request fails. The tests check the fallback: a stored
 * licence within its offline grace stays usable, and a failed activation leaves the app locked.
 * settle waits on licenseClient.executor and then drains the main looper, so results posted back
 * from the request are on screen before the assertions run. Dialog rows are reached by child index
 * in the ScrollView's LinearLayout.
 */
package com.obmeren.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.license.LicenseManager;
import app.license.LicenseState;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import storage.LicenseStore;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {
    private static final long DAY = 86_400_000L;

    private static SharedPreferences stored() {
        // The same preferences file that Harness.license fills, so tests can read or adjust the
        // stored licence directly.
        return RuntimeEnvironment.getApplication().getSharedPreferences("ainitia_license", Context.MODE_PRIVATE);
    }

    /** The licence dialog's rows: status, masked key, key field, activate, check, buy, deactivate. */
    private static LinearLayout openDialog(MainActivity activity) {
        activity.licenseButton.performClick();
        return (LinearLayout) ((ScrollView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
    }

    private static String text(LinearLayout rows, int index) {
        return ((TextView) rows.getChildAt(index)).getText().toString();
    }

    /** Waits for the licence executor's request to end and for its result to reach the screen. */
    private static void settle(MainActivity activity) throws Exception {
        // The empty task is submitted after the licence request; waiting on it and then idling the
        // main looper lets the request's posted result reach the views.
        activity.licenseClient.executor.submit(() -> { }).get();
        Harness.idle();
    }

    private static LicenseState state(boolean usable, String status, String type, boolean trial, String expiresAt, boolean offline) {
        // usable fills the first two arguments; the remaining times and tokens are zero or null,
        // and only the status, type, trial, expiry and offline values vary.
        return new LicenseState(usable, usable, status, type, trial, expiresAt, null, null, 0L, 0L, offline, "");
    }

    @Test
    public void dialogShowsStatusMaskedKeyAndDeactivateOnlyWithAKey() {
        MainActivity unlicensed = Harness.start();
        LinearLayout rows = openDialog(unlicensed);
        assertEquals(unlicensed.getString(R.string.license_required), text(rows, 0));
        // Without a stored key, the masked-key row is hidden and deactivate is disabled, while
        // activate stays enabled.
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());
        assertTrue(rows.getChildAt(2) instanceof EditText);
        assertTrue(rows.getChildAt(3).isEnabled());
        assertFalse(rows.getChildAt(6).isEnabled());
        unlicensed.licensed = true;
        // Dismissing the dialog applies licensed to the controls, which is why play is enabled
        // after the field is set by hand.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        Harness.idle();
        assertTrue(unlicensed.playButton.isEnabled());
        unlicensed.finish();

        Harness.license();
        MainActivity activity = Harness.start();
        rows = openDialog(activity);
        assertEquals(activity.getString(R.string.license_active), text(rows, 0));
        // The fallback key ABCD-1111-2222-WXYZ is shown with its first and last four characters
        // and bullets in between.
        assertEquals(activity.getString(R.string.license_masked, "ABCD-••••-••••-WXYZ"), text(rows, 1));
        assertEquals(View.VISIBLE, rows.getChildAt(1).getVisibility());
        assertTrue(rows.getChildAt(6).isEnabled());
    }

    @Test
    public void activationIsRefusedInPlaceForABlankKeyAndByTheUnreachableServer() throws Exception {
        MainActivity activity = Harness.start();
        LinearLayout rows = openDialog(activity);
        ((EditText) rows.getChildAt(2)).setText("   ");
        rows.getChildAt(3).performClick();
        assertEquals(activity.getString(R.string.license_activation_error), text(rows, 0));
        assertTrue(rows.getChildAt(3).isEnabled());
        assertFalse(stored().contains("last_check_at"));

        ((EditText) rows.getChildAt(2)).setText(" KEY-2024-ABCD ");
        rows.getChildAt(3).performClick();
        // A real key disables activate while the request is running.
        assertFalse(rows.getChildAt(3).isEnabled());
        settle(activity);
        assertFalse(activity.licenseClient.hasLicenseKey());
        assertFalse(activity.licensed);
        assertTrue(rows.getChildAt(3).isEnabled());
        assertEquals(activity.getString(R.string.license_required), text(rows, 0));
        assertEquals(activity.getString(R.string.license_required), activity.licenseStatusText.getText().toString());
        // After the failure, no key is kept and the app stays unlicensed, but the typed text,
        // spaces included, is left in the field for another try.
        assertEquals(" KEY-2024-ABCD ", text(rows, 2));
        assertFalse(activity.playButton.isEnabled());
    }

    @Test
    public void checkNowSaysRequiredWithoutAKeyAndFallsBackOfflineWithOne() throws Exception {
        Harness.license();
        // With the key removed, the cached valid flag still licenses the start.
        stored().edit().remove("license_key_fallback").commit();
        MainActivity keyless = Harness.start();
        assertTrue(keyless.licensed);
        LinearLayout rows = openDialog(keyless);
        // Check now with no key says a licence is required at once and turns licensed off, without
        // leaving the button disabled.
        rows.getChildAt(4).performClick();
        assertEquals(keyless.getString(R.string.license_required), text(rows, 0));
        assertFalse(keyless.licensed);
        assertTrue(rows.getChildAt(4).isEnabled());
        keyless.finish();

        Harness.license();
        MainActivity activity = Harness.start();
        rows = openDialog(activity);
        rows.getChildAt(4).performClick();
        // With a key, the status first reads checking and changes only after the request ends.
        assertEquals(activity.getString(R.string.license_checking), text(rows, 0));
        settle(activity);
        // forced past the fresh cache; the server is unreachable, the stored licence allows offline use
        assertEquals(activity.getString(R.string.license_offline), text(rows, 0));
        assertTrue(activity.licensed);
    }

    @Test
    public void buyOpensTheWebPageOrShowsTheErrorToast() {
        MainActivity activity = Harness.start();
        LinearLayout rows = openDialog(activity);
        rows.getChildAt(5).performClick();
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https", view.getData().getScheme());

        // With activity checking on, startActivity throws when no activity resolves the intent,
        // and buy then shows the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        rows.getChildAt(5).performClick();
        assertEquals(activity.getString(R.string.license_activation_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deactivateAsksFirstAndAFailedRequestKeepsKeyAndLicence() throws Exception {
        Harness.license();
        MainActivity activity = Harness.start();
        LinearLayout rows = openDialog(activity);
        ((EditText) rows.getChildAt(2)).setText("typed");
        rows.getChildAt(6).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.license_confirm_deactivate), shadowOf(confirm).getMessage().toString());
        // OK on the confirmation sends the deactivation request, which fails here.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.idle();
        settle(activity);

        // The failed request keeps both the key and the valid flag, so the app stays licensed, in
        // offline mode.
        assertTrue(activity.licenseClient.hasLicenseKey());
        assertTrue(stored().getBoolean("valid", false));
        assertTrue(activity.licensed);
        assertEquals(activity.getString(R.string.license_offline), activity.licenseStatusText.getText().toString());
        // The dialog still shows the deactivation text, clears the key field, hides the masked row
        // and disables deactivate.
        assertEquals(activity.getString(R.string.license_deactivation_success), text(rows, 0));
        assertEquals("", text(rows, 2));
        assertEquals(View.GONE, rows.getChildAt(1).getVisibility());
        assertFalse(rows.getChildAt(6).isEnabled());
    }

    @Test
    public void startChecksAStoredKeyAndTheDailyCheckRunsAgain() throws Exception {
        Harness.license();
        // A check time of 0 makes the start check at once, and the grace ends 1.5 s from now.
        stored().edit().putLong("last_check_at", 0L).putLong("offline_grace_until", System.currentTimeMillis() + 1500L).commit();
        MainActivity activity = Harness.start();
        settle(activity);
        // without the check the stored licence would read as plainly active
        assertEquals(activity.getString(R.string.license_offline), activity.licenseStatusText.getText().toString());
        assertTrue(activity.playButton.isEnabled());

        // The real sleep carries the clock past the 1.5 s grace, and a day of looper time then
        // runs the daily check, which now finds the offline grace over.
        Thread.sleep(1600);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(DAY));
        settle(activity);
        assertEquals(activity.getString(R.string.license_required), activity.licenseStatusText.getText().toString());
        assertFalse(activity.playButton.isEnabled());
        // The daily check has scheduled itself again.
        assertTrue(activity.mainHandler.hasCallbacks(activity.dailyCheckTask));
    }

    @Test
    public void keyWithoutAKeystoreStaysInTheFallbackThatTheManagerReads() {
        MainActivity activity = Harness.start();
        // Under Robolectric the save ends in the fallback entry with no encrypted copy, and the
        // manager still reads the key from there.
        new LicenseStore(stored()).save("KEY-77");
        assertEquals("KEY-77", stored().getString("license_key_fallback", null));
        assertFalse(stored().contains("license_key_encrypted"));
        assertEquals("KEY-77", activity.licenseClient.getLicenseKey());
        // The six-character key is masked as four bullets, while the ten-character one keeps its
        // first and last four characters.
        assertEquals("••••", activity.licenseClient.getMaskedKey());
        new LicenseStore(stored()).save("ABCDEFGHIJ");
        assertEquals("ABCD-••••-••••-GHIJ", activity.licenseClient.getMaskedKey());
    }

    @Test
    public void parseLicenseRules() throws Exception {
        // valid true is overridden by a revoked status; a string "TRUE" with an unknown status
        // counts as usable; valid false, or no valid field at all, is not usable.
        assertFalse(LicenseManager.parseLicense(new JSONObject("{\"valid\":true,\"status\":\"revoked\"}")).usable);
        assertTrue(LicenseManager.parseLicense(new JSONObject("{\"valid\":\"TRUE\",\"status\":\"unknown\"}")).usable);
        assertFalse(LicenseManager.parseLicense(new JSONObject("{\"valid\":false,\"status\":\"active\"}")).usable);
        assertFalse(LicenseManager.parseLicense(new JSONObject("{\"status\":\"unknown\"}")).usable);
        // Fields are also read from nested data and result objects, and the status is lowercased,
        // so "Active" becomes "active".
        LicenseState nested = LicenseManager.parseLicense(new JSONObject(
                "{\"data\":{\"status\":\"Active\",\"license_type\":\"anual\"},\"result\":{\"expires_at\":\"2030-01-01\",\"token\":\"t1\"}}"));
        assertTrue(nested.usable);
        assertEquals("active", nested.status);
        assertEquals("anual", nested.licenseType);
        assertEquals("2030-01-01", nested.expiresAt);
        assertEquals("t1", nested.token);
        assertEquals("invalid", LicenseManager.parseLicense(new JSONObject("{}")).status);

        // Times given in seconds, as a number or as a string, are multiplied by 1000, while a
        // millisecond value such as 1700000000123 is kept as it is.
        assertEquals(1_700_000_000_000L, LicenseManager.parseLicense(new JSONObject("{\"offline_grace_until\":1700000000}")).offlineGraceUntil);
        assertEquals(1_700_000_000_000L, LicenseManager.parseLicense(new JSONObject("{\"offline_grace_until\":\"1700000000\"}")).offlineGraceUntil);
        assertEquals(1_700_000_000_123L, LicenseManager.parseLicense(new JSONObject("{\"offline_grace_until\":1700000000123}")).offlineGraceUntil);
        long before = System.currentTimeMillis();
        // offline_grace_days counts forward from now, 2 days here; without any grace field the
        // result is 3 days from now.
        LicenseState days = LicenseManager.parseLicense(new JSONObject("{\"offline_grace_days\":\"2\"}"));
        assertTrue(days.offlineGraceUntil >= before + 2 * DAY && days.offlineGraceUntil <= System.currentTimeMillis() + 2 * DAY);
        LicenseState none = LicenseManager.parseLicense(new JSONObject("{}"));
        assertTrue(none.offlineGraceUntil >= before + 3 * DAY && none.offlineGraceUntil <= System.currentTimeMillis() + 3 * DAY);

        // Trial is set by is_trial, by a trial status or by license_type in any case, but not by a
        // field named type.
        assertTrue(LicenseManager.parseLicense(new JSONObject("{\"is_trial\":\"true\"}")).isTrial);
        assertTrue(LicenseManager.parseLicense(new JSONObject("{\"status\":\"trial\"}")).isTrial);
        assertTrue(LicenseManager.parseLicense(new JSONObject("{\"license_type\":\"Trial\"}")).isTrial);
        assertFalse(LicenseManager.parseLicense(new JSONObject("{\"type\":\"trial\"}")).isTrial);
    }

    @Test
    public void offlineUseNeedsAValidUnexpiredLicenceWithinItsGrace() {
        long now = System.currentTimeMillis();
        // The ninth argument is the end of the offline grace: 0 means no limit, now + 1 still
        // allows offline use, and now − 1 refuses it, as does a past expiry date or a licence that
        // is not valid.
        assertTrue(new LicenseState(true, true, "active", "", false, null, null, null, 0L, 0L, false, "").isOfflineAllowed(now));
        assertTrue(new LicenseState(true, true, "active", "", false, "2999-01-01", null, null, now + 1, 0L, false, "").isOfflineAllowed(now));
        assertFalse(new LicenseState(true, true, "active", "", false, null, null, null, now - 1, 0L, false, "").isOfflineAllowed(now));
        assertFalse(new LicenseState(true, true, "active", "", false, "2020-05-01T00:00:00Z", null, null, 0L, 0L, false, "").isOfflineAllowed(now));
        assertFalse(new LicenseState(false, false, "active", "", false, null, null, null, 0L, 0L, false, "").isOfflineAllowed(now));
    }

    @Test
    public void aFreshCachedResultIsReusedWithoutARequest() {
        Harness.license();
        MainActivity activity = Harness.start();
        AtomicReference<Object> result = new AtomicReference<>();
        // With last_check_at just set and force false, the callback runs at once with the cached
        // licence object itself, and no request is made.
        activity.licenseClient.checkLicense(value -> {
            result.set(value);
            return null;
        }, false);
        assertSame(activity.licenseClient.license, result.get());
    }

    @Test
    public void licenceTextNamesTheStateThenTypeAndExpiry() {
        MainActivity activity = Harness.start();
        // A trial or offline state is named by that state alone, an expired one as expired, and
        // any other unusable status as invalid.
        assertEquals(activity.getString(R.string.license_trial_active), activity.licenseText(state(true, "trial", "", true, null, true)));
        assertEquals(activity.getString(R.string.license_offline), activity.licenseText(state(true, "active", "", false, null, true)));
        assertEquals(activity.getString(R.string.license_expired), activity.licenseText(state(false, "expired", "", false, null, false)));
        assertEquals(activity.getString(R.string.license_invalid), activity.licenseText(state(false, "blocked", "", false, null, false)));
        // An active licence adds its type and its expiry, each after " · ".
        assertEquals(activity.getString(R.string.license_active) + " · " + activity.getString(R.string.license_type, "anual")
                        + " · " + activity.getString(R.string.license_expires, "2030-01-01"),
                activity.licenseText(state(true, "active", "anual", false, "2030-01-01", false)));
    }
}
