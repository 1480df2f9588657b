/*
 * Runs the app's screens inside one Robolectric test. run starts the launcher Activity and steps
 * the main looper until the front screen stops changing, then prints the view tree and writes a
 * PNG, and can go on into an interactive window. front is the Activity on screen and back a stack
 * of stopped ones. step() pushes when the app starts an Activity and pops when the front one
 * finishes, delivering results to those listed in forResult. Mouse and key events from Swing
 * threads are queued in input and replayed on the test thread. There pressed and touched tie a
 * press to its later moves and release.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The host's part for RunApp: starts the launcher Activity of the manifest, follows the Activities
 * it starts and finishes, prints the view tree of the screen in front and writes target/screen.png.
 * With -Dapp.window=true it shows the screen (and any popup or dialog over it) in a window: the mouse
 * taps and swipes, keys go to the focused view of the top window.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunAppScreen {

    private ActivityController<? extends Activity> front;
    /**
     * Stopped screens, most recent first, since push and pop both work at the head.
     */
    private final java.util.ArrayDeque<ActivityController<? extends Activity>> back = new java.util.ArrayDeque<>();
    /**
     * Written by AWT event threads and drained by the test thread, hence a concurrent queue. Three
     * elements mean a touch {action, x, y} and two a key {code, char}.
     */
    private final ConcurrentLinkedQueue<Object[]> input = new ConcurrentLinkedQueue<>();
    /**
     * Activities started with a request code, whose result goes to the screen under them when they
     * finish.
     */
    private final java.util.Set<Activity> forResult = new java.util.HashSet<>();
    /**
     * Down time shared by every event of the current gesture, as MotionEvent expects.
     */
    private long pressed;
    /**
     * The window chosen at the press. Moves and release go to it even if another window opens
     * meanwhile.
     */
    private View touched;

    @Test
    public void run() throws Exception {
        // Written with commit, which returns once stored, before the launch so the first Activity
        // already sees FirstIn set.
        if ("false".equals(System.getProperty("app.firstRun"))) {
            // a device where the app has run before: the guide was seen
            android.preference.PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                    .edit().putBoolean("FirstIn", true).commit();
        }
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        start(launch);
        // settles once no new screen has come for 3.5 s of the app's clock (the splash waits 3 s)
        Activity shown = null;
        long settle = 0;
        // shown starts null, so the first pass always records a screen. A screen first seen at
        // uptime 1000 sets settle to 4500. If another replaces it at 3000, settle moves to 6500,
        // and the loop ends once the clock passes settle with front unchanged.
        while (android.os.SystemClock.uptimeMillis() < settle || front.get() != shown) {
            if (front.get() != shown) {
                shown = front.get();
                settle = android.os.SystemClock.uptimeMillis() + 3500;
            }
            step();
        }
        dump(front.get().getWindow().getDecorView(), "");
        // Built from every window on the screen, so popups and dialogs appear in the file.
        byte[] png = png();
        try (FileOutputStream out = new FileOutputStream(new File("target", "screen.png"))) {
            out.write(png);
        }
        System.out.println("screen: " + front.get().getClass().getName() + " -> target/screen.png");
        if (Boolean.getBoolean("app.window")) {
            window();
        }
    }

    private void start(Intent intent) throws Exception {
        // Needs an explicit component. step only calls this when the intent has one.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // A front screen that is already finishing is not pushed, so leaving the new one never
        // returns to it.
        if (front != null && !front.get().isFinishing()) {
            back.push(front.pause().stop());
        }
        // setup takes the Activity through create, start, resume and visible.
        front = Robolectric.buildActivity(cls, intent).setup();
        inset(front.get().getWindow().getDecorView());
        System.out.println("started " + cls.getSimpleName());
    }

    /** Gives the window the status bar's inset, as a device's window manager does (Robolectric gives none). */
    private void inset(View decor) {
        // The height comes from the platform's status_bar_height resource. Layouts that fit system
        // windows then pad their top by it.
        int top = decor.getResources().getDimensionPixelSize(decor.getResources().getIdentifier("status_bar_height", "dimen", "android"));
        decor.dispatchApplyWindowInsets(new android.view.WindowInsets.Builder()
                .setInsets(android.view.WindowInsets.Type.statusBars(), android.graphics.Insets.of(0, top, 0, 0)).build());
    }

    /** Runs the main looper a little and follows a started Activity or a finished one. */
    private void step() throws Exception {
        // Each step waits 20 ms of real time and advances the looper's clock 20 ms, running what
        // is due. The 3.5 s settle therefore takes about 175 steps.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        // Started Activities are only recorded rather than launched, so each is taken from this
        // record and launched here.
        org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(front.get()).getNextStartedActivityForResult();
        if (next != null && next.intent.getComponent() != null) {
            start(next.intent);
            // Only a request code of 0 or more marks a start whose result must be delivered.
            if (next.requestCode >= 0) {
                forResult.add(front.get());
            }
        } else if (front.get().isFinishing() && !back.isEmpty()) {
            Activity done = front.get();
            front.destroy();
            // the windows it left open (dialogs, popups) close with it, as a device's window manager does
            android.view.WindowManagerGlobal.getInstance().closeAll(done.getActivityToken(), null, null);
            // The screen underneath is restarted, then given the result, then resumed.
            // onActivityResult therefore runs before onResume.
            front = back.pop().restart();
            if (forResult.remove(done)) {
                // the result goes back to the screen that asked for it, before it resumes
                shadowOf(front.get()).receiveResult(done.getIntent(), shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            front.resume();
            System.out.println("back to " + front.get().getClass().getSimpleName());
        }
    }

    private void dump(View v, String indent) {
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        // Only ids whose top byte is 0x7f get a name, so ids with no entry are never looked up.
        // 0x7f0a0012 >>> 24 is 0x7f.
        String id = v.getId() > 0 && v.getId() >>> 24 == 0x7f ? " #" + v.getResources().getResourceEntryName(v.getId()) : "";
        // A hidden or gone view is skipped with all of its children.
        if (v.getVisibility() == View.VISIBLE) {
            System.out.println(indent + v.getClass().getSimpleName() + id + text);
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    dump(((ViewGroup) v).getChildAt(i), indent + "  ");
                }
            }
        }
    }

    private View root() {
        return front.get().getWindow().getDecorView().getRootView();
    }

    /** The front screen's window and the popups and dialogs shown over it, bottom first. */
    private java.util.List<View> windows() {
        // The list runs in the order windows were added, so later ones are on top. Cutting it at
        // the front root drops the stopped screens' windows under it.
        java.util.List<View> all = android.view.WindowManagerGlobal.getInstance().getWindowViews();
        int i = all.indexOf(root());
        return i < 0 ? java.util.Collections.singletonList(root()) : all.subList(i, all.size());
    }

    private View top() {
        java.util.List<View> windows = windows();
        return windows.get(windows.size() - 1);
    }

    /** Where the window manager puts a window on the screen (by its gravity and offsets). */
    private android.graphics.Rect place(View window) {
        android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) window.getLayoutParams();
        android.graphics.Rect at = new android.graphics.Rect();
        // The window is placed within the root's size by its gravity and x, y offsets. A centred
        // 600 x 400 dialog with no offsets on a 1080 x 1920 screen lands at left 240, top 760.
        android.view.Gravity.apply(lp.gravity, window.getWidth(), window.getHeight(),
                new android.graphics.Rect(0, 0, root().getWidth(), root().getHeight()), lp.x, lp.y, at);
        return at;
    }

    private byte[] png() {
        View root = root();
        // Each side is at least 1 px, because a bitmap cannot be created with a zero side before
        // the first layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        for (View window : windows()) {
            android.graphics.Rect at = place(window);
            canvas.save();
            // Drawn bottom first at each window's place, so popups paint over the screen.
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Shows the front screen in a window until it is closed; AWT input is replayed on this thread. */
    private void window() throws Exception {
        final javax.swing.JFrame frame = new javax.swing.JFrame("app");
        final javax.swing.JLabel label = new javax.swing.JLabel();
        // Coordinates are taken on the label, which holds the screen image at its natural size, so
        // one label pixel is one screen pixel.
        java.awt.event.MouseAdapter mouse = new java.awt.event.MouseAdapter() {
            @Override
            public void mousePressed(java.awt.event.MouseEvent e) {
                input.add(new Object[]{MotionEvent.ACTION_DOWN, (float) e.getX(), (float) e.getY()});
            }

            @Override
            public void mouseDragged(java.awt.event.MouseEvent e) {
                input.add(new Object[]{MotionEvent.ACTION_MOVE, (float) e.getX(), (float) e.getY()});
            }

            @Override
            public void mouseReleased(java.awt.event.MouseEvent e) {
                input.add(new Object[]{MotionEvent.ACTION_UP, (float) e.getX(), (float) e.getY()});
            }
        };
        label.addMouseListener(mouse);
        label.addMouseMotionListener(mouse);
        frame.addKeyListener(new java.awt.event.KeyAdapter() {
            @Override
            public void keyPressed(java.awt.event.KeyEvent e) {
                input.add(new Object[]{e.getKeyCode(), e.getKeyChar()});
            }
        });
        frame.getContentPane().add(label);
        // Closing the frame disposes it, so isDisplayable turns false and the loop below ends.
        frame.setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        frame.setVisible(true);
        // the window closes when the user closes it or leaves the last screen (double Back on the main screen)
        while (frame.isDisplayable() && !(front.get().isFinishing() && back.isEmpty())) {
            // Queued input is replayed on the test thread, the one that runs the looper and owns
            // the views.
            for (Object[] e; (e = input.poll()) != null; ) {
                if (e.length == 3) {
                    touch((Integer) e[0], (Float) e[1], (Float) e[2]);
                } else {
                    key((Integer) e[0], (Character) e[1]);
                }
            }
            // Ten steps, about 200 ms of the app's clock, pass between redraws of the window.
            for (int i = 0; i < 10; i++) {
                step();
            }
            final BufferedImage shown = javax.imageio.ImageIO.read(new ByteArrayInputStream(png()));
            // Swing components are updated on the event dispatch thread. pack resizes the frame to
            // the new image.
            javax.swing.SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    label.setIcon(new javax.swing.ImageIcon(shown));
                    frame.pack();
                }
            });
        }
        frame.dispose();
    }

    /** A press, drag and release go to the window on top at the press (a popup or dialog if one is shown), in its own coordinates. */
    private void touch(int action, float x, float y) {
        if (action == MotionEvent.ACTION_DOWN) {
            pressed = SystemClock.uptimeMillis();
            // The window on top at the press takes the whole gesture.
            touched = top();
        }
        android.graphics.Rect at = place(touched);
        // Screen coordinates are shifted into the window's own by subtracting where it was placed.
        touched.dispatchTouchEvent(MotionEvent.obtain(pressed, SystemClock.uptimeMillis(), action, x - at.left, y - at.top, 0));
    }

    private void key(int code, char c) {
        View top = top();
        long t = SystemClock.uptimeMillis();
        // Only Enter, Escape (sent as Back) and Backspace (sent as Del) are mapped, each as a down
        // and up pair.
        if (code == java.awt.event.KeyEvent.VK_BACK_SPACE || code == java.awt.event.KeyEvent.VK_ENTER || code == java.awt.event.KeyEvent.VK_ESCAPE) {
            int k = code == java.awt.event.KeyEvent.VK_ENTER ? KeyEvent.KEYCODE_ENTER
                    : code == java.awt.event.KeyEvent.VK_ESCAPE ? KeyEvent.KEYCODE_BACK : KeyEvent.KEYCODE_DEL;
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, k));
            top.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, k));
        } else if (c != java.awt.event.KeyEvent.CHAR_UNDEFINED && c >= ' ') {
            top.dispatchKeyEvent(new KeyEvent(t, String.valueOf(c), 0, 0));
        }
    }
}
