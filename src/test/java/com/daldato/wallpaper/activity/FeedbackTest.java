/*
 * Drives FeedbackDialog against a LocalServer that answers /feedback. Each test fills the two
 * fields, clicks send, and waits for the toast that reports the outcome. The @Before method
 * creates the server before the dialog, and the @After method closes it only if a test has not
 * already done so. Success must post a form-encoded body and finish the screen; a 500 reply or a
 * stopped server must show the failure toast and keep the screen open.
 */
package com.daldato.wallpaper.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.daldato.wallpaper.LocalServer;
import com.daldato.wallpaper.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private LocalServer server;
    private FeedbackDialog dialog;

    /** Opens feedback by the main menu's intent. */
    @Before
    public void open() throws Exception {
        // The server starts first so its URL is already configured when the dialog is built.
        server = new LocalServer();
        Context ctx = RuntimeEnvironment.getApplication();
        dialog = Robolectric.buildActivity(FeedbackDialog.class, new Intent(ctx, FeedbackDialog.class)).setup().get();
    }

    @After
    public void close() {
        // Null when a test has already closed the server itself.
        if (server != null) {
            server.close();
        }
    }

    /** Types the text and e-mail, presses send and waits for the outcome's toast. */
    private String send(String text, String email) throws Exception {
        // Clearing the toasts first means the loop below waits for this send's toast, not an
        // earlier one.
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.feedback_content)).setText(text);
        ((EditText) dialog.findViewById(R.id.feedback_email)).setText(email);
        dialog.findViewById(R.id.feedback_send).performClick();
        // Up to 200 rounds of 25 ms, 5 s of real time, each running what was posted to the main
        // looper, until a toast appears.
        for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void feedbackPostsTextAndEmailThenThanksAndCloses() throws Exception {
        server.reply("/feedback", 200, "ok");
        assertEquals(dialog.getString(R.string.feedback_success), send("Nice app", "me@example.org"));
        assertEquals("POST", server.requests.get(0).method);
        // Spaces are encoded as + and @ as %40, with content before email.
        assertEquals("content=Nice+app&email=me%40example.org", server.requests.get(0).body);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void errorStatusOrServerDownToastsAndKeepsScreenForRetry() throws Exception {
        server.reply("/feedback", 500, "");
        assertEquals(dialog.getString(R.string.feedback_fail), send("a", ""));
        assertFalse(dialog.isFinishing());

        // With the server stopped, the request cannot connect and must end the same way as the 500
        // reply.
        server.close();
        server = null;
        assertEquals(dialog.getString(R.string.feedback_fail), send("b", ""));
        assertFalse(dialog.isFinishing());
    }
}
