/*
 * Drives the EMMARate dialog on a Robolectric Activity, clicking its buttons and checking what
 * gets shown, started and reported. Each click reaches the listener set in rate(), which records
 * the button constant, so a test can assert exactly which buttons got through. Whether the dialog
 * shows is remembered across EMMARate instances, so each test calls init on a second instance to
 * check it.
 */
package io.emma.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class EMMARateTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * The which values passed to the click listener, in click order.
     */
    private final List<Integer> clicks = new ArrayList<>();

    private EMMARate rate() {
        return new EMMARate(activity).setOnClickListener((dialog, which) -> clicks.add(which));
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Idling the main looper runs the work the click posted, such as starting the store
        // activity, before the test checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsOnFirstInitOnly() {
        rate().init();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(first.isShowing());
        // The title is "Rate " followed by the app label, "Sample" in the test app.
        assertEquals("Rate Sample", shadowOf(first).getTitle().toString());

        boolean[] notShown = {false};
        rate().setNotShowCallback(() -> notShown[0] = true).init();
        // The second init shows no new dialog and calls the not-show callback instead.
        assertSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(notShown[0]);
    }

    @Test
    public void laterShowsDialogAgain() {
        rate().init();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        click(first, AlertDialog.BUTTON_NEUTRAL);

        rate().init();
        // After the neutral button, the next init builds a new dialog rather than staying silent.
        assertNotSame(first, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(List.of(DialogInterface.BUTTON_NEUTRAL), clicks);
    }

    @Test
    public void rateOpensStorePage() {
        rate().setApplicationId("com.example.app").init();
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);

        assertEquals("market://details?id=com.example.app", shadowOf(activity).getNextStartedActivity().getDataString());
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);
    }

    @Test
    public void customDialogKeepsLabelsAndGoesThroughRate() {
        AlertDialog.Builder custom = new AlertDialog.Builder(activity).setTitle("Enjoying it?")
                .setPositiveButton("Yes", null).setNeutralButton("Maybe", null).setNegativeButton("Never", null);

        rate().setCustomDialog(custom).init();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Yes", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        click(dialog, AlertDialog.BUTTON_NEGATIVE);

        // The negative button of a custom builder still reaches the listener, even though the
        // builder was given null listeners.
        assertEquals(List.of(DialogInterface.BUTTON_NEGATIVE), clicks);
    }
}
