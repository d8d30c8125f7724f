/*
 * Shared base for the Robolectric tests: a @Before step resets the static state the app keeps, and
 * static helpers find views and pieces, advance the main looper and count stored look rows.
 * setStatic and getStatic reach private static fields by reflection, so renaming one of those
 * fields in the app only breaks the tests when they run. The search helpers throw AssertionError
 * when nothing matches, so a missing button fails the test with its tag or id.
 */
package com.mellevia.fashionbaby;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.FacebookSdk;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric keeps static fields from one test to the next; each test starts here as a fresh
 * process would: the app's context, the default look, no screen started, billing not yet connected.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    Context context;

    @Before
    public void freshProcess() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Throwaway views let the shared look go back to its default without a started screen.
        Player.getInstance().resetLook(new FrameLayout(context), 1, new ImageView(context));
        // Gives the Facebook SDK this test's application as its context, as App.onCreate's init
        // would.
        setStatic(FacebookSdk.class, "applicationContext", context);
        // Zero means no screen is started, so Music's start and stop counting begins from scratch.
        setStatic(Music.class, "startCounter", 0);
        // With no client and the flag false, BillingHelper calls do nothing until a title screen
        // runs init again.
        setStatic(BillingHelper.class, "billingClient", null);
        setStatic(BillingHelper.class, "billingAvailable", false);
        // Every media source reports a 3000 ms duration and no preparation delay, so the shadow
        // player can prepare and play at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
    }

    static void setStatic(Class<?> clazz, String name, Object value) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getStatic(Class<?> clazz, String name) throws Exception {
        Field field = clazz.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE; the tests read the same myPref file the app writes.
        return context.getSharedPreferences("myPref", 0);
    }

    static void idle(long millis) {
        // Runs the main-looper tasks that fall due within the given time, which is how posted
        // delays and timeouts fire in these tests.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The title screen, which sets up remote config and billing, as every start of the app does. */
    static MainActivity startTitle() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains the tasks the title posted during setup, so its remote config and billing
        // callbacks have run before it returns.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static void tapCategory(Activity activity, String tag) {
        ViewGroup menu = activity.findViewById(R.id.menuitems);
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Category buttons are matched by their view tag, for example "dress" or
            // "nail_color:nail_ready".
            if (tag.equals(menu.getChildAt(i).getTag())) {
                menu.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no category button " + tag);
    }

    /** The listed piece's button, searched through rows and columns too. */
    static View pieceButton(Activity activity, String pieceId) {
        // Breadth-first walk: children are appended to the same list the loop reads, so nested
        // rows and columns are searched without recursion.
        List<View> views = new ArrayList<>();
        views.add(activity.findViewById(R.id.itemsList));
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getTag() instanceof Piece && ((Piece) view.getTag()).getPieceID().equals(pieceId)) return view;
            if (view instanceof ViewGroup) {
                for (int j = 0; j < ((ViewGroup) view).getChildCount(); j++) views.add(((ViewGroup) view).getChildAt(j));
            }
        }
        throw new AssertionError("no piece button " + pieceId);
    }

    static Piece piece(String category, String type, String pieceId) {
        for (Piece piece : Player.GetPieces(category, type)) {
            if (piece.getPieceID().equals(pieceId)) return piece;
        }
        throw new AssertionError("no piece " + pieceId);
    }

    int storedRows() {
        // Realm has to be initialised before the default instance opens; the count covers every
        // stored SavePiece row.
        Realm.init(context);
        return Realm.getDefaultInstance().where(SavePiece.class).findAll().size();
    }

    static List<String> ids(List<LookItem> look) {
        List<String> ids = new ArrayList<>();
        for (LookItem item : look) ids.add(item.Piece.getPieceID());
        return ids;
    }
}
