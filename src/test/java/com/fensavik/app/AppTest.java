package com.fensavik.app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.ContentHandlerFactory;
import java.net.URLConnection;
import java.util.concurrent.Callable;

/**
 * Base of the tests that run the app against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    public static final String CREW_EMAIL = "lead@fensavik.test";
    public static final String CREW_PASSWORD = "green123";
    public static final String MANAGER_EMAIL = "manager@fensavik.test";
    public static final String MANAGER_PASSWORD = "budget456";

    @Rule
    public StandInServer server = new StandInServer();

    static {
        // On Android URLConnection.getContent() answers an image with its InputStream, as the app
        // expects; the JVM's own image handler would answer an ImageProducer instead.
        try {
            URLConnection.setContentHandlerFactory(new ContentHandlerFactory() {
                public ContentHandler createContentHandler(String mimetype) {
                    return new ContentHandler() {
                        public Object getContent(URLConnection connection) throws IOException {
                            return connection.getInputStream();
                        }
                    };
                }
            });
        } catch (Error alreadySet) {
        }
    }

    /**
     * Idles the UI thread until the condition holds, while the app's background work runs.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Waits for the next activity the given one starts.
     */
    public static Intent nextStarted(final Activity activity) throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                started[0] = shadowOf(activity).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /**
     * The next screen the activity opened, passing over its permission requests.
     */
    public static Intent opened(Activity from) {
        Intent next;
        do {
            next = shadowOf(from).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next;
    }

    /**
     * Logs in through the login screen as a user would and returns the screen it opens.
     */
    public static Intent logIn(String email, String password) throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = screen.get();
        ((EditText) login.findViewById(R.id.loginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = nextStarted(login);
        assertNotNull(next);
        if (login.isFinishing()) {
            // A finished screen is destroyed, as on the phone.
            screen.destroy();
        }
        return next;
    }

    /**
     * What the stand-in server answers to a GET of path.
     */
    public static String serverGet(String path) throws Exception {
        try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:8765/" + path).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    public static <T extends Activity> T start(Intent intent, Class<T> type) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
