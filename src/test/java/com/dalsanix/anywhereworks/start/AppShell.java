/*
 * Drives an Android app by typed commands inside Robolectric. main starts a local StandInServer
 * and runs Session through JUnit; Session reads standard input line by line and hands each line to
 * Screen.command. Screen keeps a stack of activity controllers that mirrors the screens the app
 * has open. Most commands perform one action, such as a tap, typed text, an intent, a push message
 * or a notification action, then call settle() and printViews(). settle() runs the main looper,
 * opens the activities and services the app started and closes finished screens. printViews()
 * lists the top screen and records the @N handles that later commands refer to. CallService lives
 * in static fields, so a screen's bind reaches the instance its startService created.
 */
package com.dalsanix.anywhereworks.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalsanix.anywhereworks.contacts.ContactsTest;
import com.dalsanix.voiceclientsdk.CallService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.Set;

import app.settings.SocketManager;
import stubs.server.StandInServer;

/**
 * The host's part for a person: starts the stand-in server, launches the app from its manifest's
 * launcher under Robolectric and reads typed commands on standard input (see HELP).
 */
public final class AppShell {
    /**
     * Printed only by the help command; command() parses each line on its own, so a command added
     * here also needs its own case there.
     */
    static final String HELP = String.join("\n",
            "views                 list the screen's views (id name, class, text, <image>, [state]; @N for an unnamed one that takes",
            "                      clicks and for an empty text field), its open dialogs and popup menus, a WebView's page, the toasts shown since",
            "                      the last command",
            "tap X                 tap the view with that id name, text or @N (an open dialog or popup first);",
            "                      on a list's row, the list's item click; only a shown, enabled view, as a finger;",
            "                      a number an open date or time picker draws (a day, a clock's or spinner's number) is tapped there;",
            "                      while a dialog is open, only what it shows (as longtap and type)",
            "longtap X             long-press that view (a finger held on it)",
            "type X TEXT           type text into the shown, enabled text field with that id name or @N (a time spinner's",
            "                      number field takes it as the keyboard's Done ends the typing)",
            "back                  press back (closes the top dialog, sheet or popup first)",
            "intent URI            hand the app an ACTION_VIEW intent (deep link)",
            "share TEXT            hand the app a text share (ACTION_SEND)",
            "sharefile PATH        hand the app a file share (ACTION_SEND of the file at PATH)",
            "pick PATH             answer the screen's open file or image picker with the file at PATH",
            "allow                 grant what the screen last asked permission for (the system's Allow)",
            "push KEY=VALUE ...    hand the app's messaging service a push message",
            "newtoken TOKEN        hand the app's messaging service a new push token (onNewToken)",
            "launch                close every screen and start the app again from its launcher, over its stored data",
            "start CLASS           open a screen the manifest declares (simple or full class name), as the system does",
            "notifications         list the posted notifications (id, title, text or else its summary text, actions; below, what",
            "                      its own view shows, expanded: its texts and its buttons by id name)",
            "open N                tap notification N (its content intent)",
            "press N ID            press the button ID of notification N's own view (its intent is sent, as by a finger)",
            "reply N TEXT          answer notification N from its reply action",
            "wait MS               let the app run for that long",
            "png FILE              save a PNG of the screen, its open dialogs, sheets and popups over it",
            "quit                  stop");

    /**
     * Never instantiated: only the static members and nested classes are used.
     */
    private AppShell() {
    }

    /**
     * The port comes from the aw.port system property, 8080 when it is unset; a value that is not
     * a number throws before the server starts. try-with-resources closes the server once the
     * session's test has returned, and System.exit then ends the JVM whatever threads are still
     * left.
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(System.getProperty("aw.port", "8080"));
        try (StandInServer server = new StandInServer(port).log(System.out).start()) {
            System.out.println("stand-in server on " + server.baseUrl());
            // The session runs as a JUnit test, so anything it throws ends up as a Failure whose
            // trace is printed rather than rethrown; the exit code is 0 either way.
            Result result = JUnitCore.runClasses(Session.class);
            for (Failure f : result.getFailures()) {
                System.out.println("the app stopped: " + f.getTrace());
            }
        }
        System.exit(0);
    }

    /**
     * One interactive run inside Robolectric's sandbox, on a common phone's screen (a Pixel 5's:
     * 393 x 851 dp at 440 dpi) with a few contacts in its contacts provider (ContactsTest's).
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w393dp-h851dp-port-440dpi")
    public static final class Session {
        /**
         * The contacts provider is registered before launch, so the first screen can already query
         * contacts. The loop ends at end of input or at "quit", and blank lines are skipped. A
         * RuntimeException from one command, such as find's IllegalArgumentException for an
         * unknown name, is printed and the loop goes on. Errors that are not RuntimeExceptions end
         * the test.
         */
        @Test
        public void run() throws IOException {
            Robolectric.setupContentProvider(ContactsTest.DeviceContacts.class, ContactsContract.AUTHORITY);
            Screen screen = new Screen(System.out);
            screen.launch();
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
            System.out.println("type 'help' for the commands");
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                if (line.equals("quit")) {
                    break;
                }
                try {
                    screen.command(line);
                } catch (RuntimeException e) {
                    System.out.println("error: " + e);
                }
            }
        }
    }

    /**
     * A device runs one app per process; here each test gets a new one, so WorkManager starts over
     * with it (the last test's workers, with their user's token, end).
     */
    public static void newWorkManager(android.content.Context app) {
        // Builds a default Configuration and sets a WorkManager created for this Application as
        // WorkManagerImpl's delegate, run on an executor made from the configuration's own task
        // executor.
        androidx.work.Configuration config = new androidx.work.Configuration.Builder().build();
        androidx.work.impl.WorkManagerImpl.setDelegate(androidx.work.impl.WorkManagerImplExtKt.createWorkManager(app, config,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(config.getTaskExecutor())));
    }

    /** As in a new process: no socket left open for an earlier test's user. */
    public static void noSocketLeftOpen(android.content.Context app) throws InterruptedException {
        // Called only for what getting the instance does; the returned manager is not kept.
        SocketManager.getInstance(app);
        if (SocketManager.socketClient != null) {
            // closed before the flags are reset: its close handler clears them
            SocketManager.socketClient.closeBlocking();
        }
        // With the old client closed, the static state is set back to nothing connected,
        // connecting or subscribed, so the next connection starts from scratch.
        SocketManager.socketClient = null;
        SocketManager.connected = false;
        SocketManager.connecting = false;
        SocketManager.subscribed = false;
    }

    /** The activities the app has open, and what a person can do to the top one. */
    public static final class Screen {
        private final PrintStream out;
        /**
         * The open screens with the newest at the head: push, peek and pop all work on the top, so
         * top() is stack.peek().
         */
        private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
        /** The full-screen notifications whose screen has been opened. */
        private final Set<Notification> fullScreenShown = Collections.newSetFromMap(new IdentityHashMap<>());
        /** The picker a screen opened (as it started it) and that screen, until pick answers it. */
        private Intent picker;
        /**
         * The screen that was on top when the picker intent was seen; pick answers only while that
         * screen is on top again.
         */
        private Activity pickerScreen;
        /** The toasts views has printed; the views it listed by handle (@1, @2 ...); pages fetched for WebViews. */
        private int toastsPrinted;
        private final java.util.List<View> handles = new java.util.ArrayList<>();
        /**
         * Keyed by URL, so each page is fetched once per Screen and later listings reuse the first
         * text even if the page has changed.
         */
        private final java.util.Map<String, String> pages = new java.util.HashMap<>();

        public Screen(PrintStream out) {
            this.out = out;
        }

        /**
         * Asks the package manager for the manifest's launcher intent and opens it. It returns
         * whatever is on top after settling, which is another screen if the launcher started one
         * and finished.
         */
        public Activity launch() {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                throw new IllegalStateException("the manifest names no launcher activity");
            }
            open(intent);
            settle();
            return top();
        }

        /**
         * Null when the stack is empty, for example after the last screen has finished.
         */
        public Activity top() {
            ActivityController<? extends Activity> c = stack.peek();
            return c == null ? null : c.get();
        }

        /**
         * The split limit of 3 keeps the rest of the line in parts[2] with its spaces, so "type
         * name Ana Lee" gives ["type", "name", "Ana Lee"]. Commands whose single argument may hold
         * spaces cut the line after the command word instead. Cases that return skip settling and
         * the listing, while cases that break go on to settle() and printViews().
         */
        public void command(String line) {
            String[] parts = line.split("\\s+", 3);
            switch (parts[0]) {
                case "help":
                    out.println(HELP);
                    return;
                case "views":
                    break;
                case "tap":
                    // A number drawn by an open date or time picker is tried before any view, so
                    // "tap 5" hits the calendar's day 5 rather than a view whose text is 5.
                    if (tapDrawn(line.substring(4).trim())) {
                        break;
                    }
                    View tapped = find(line.substring(4).trim());
                    if (!usable(tapped, line.substring(4).trim(), "tap")) {
                        return;
                    }
                    tap(tapped);
                    break;
                case "longtap":
                    // substring(8) drops "longtap " and leaves the name, text or handle.
                    View held = find(line.substring(8).trim());
                    if (!usable(held, line.substring(8).trim(), "longtap")) {
                        return;
                    }
                    longPress(held);
                    break;
                case "pick":
                    // receiveResult answers the request the picker intent was started with:
                    // RESULT_OK, with the file's URI as the data. picker is then cleared, so a
                    // second pick reports that no picker is open.
                    if (picker == null || top() != pickerScreen) {
                        out.println("no picker is open");
                        return;
                    }
                    Uri picked = Uri.fromFile(new java.io.File(line.substring(5).trim()).getAbsoluteFile());
                    shadowOf(pickerScreen).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picked));
                    picker = null;
                    break;
                case "launch":
                    // As when the app's process ends: its screens go, its stored data stays.
                    for (boolean first = true; !stack.isEmpty(); first = false) {
                        ActivityController<? extends Activity> closed = stack.pop();
                        if (!closed.get().isDestroyed()) {
                            (first ? closed.pause().stop() : closed).destroy();
                        }
                    }
                    launch();
                    break;
                case "newtoken":
                    // A new service instance is created for each call; null when the manifest
                    // names none, which messagingService has already printed.
                    com.google.firebase.messaging.FirebaseMessagingService messaging = messagingService();
                    if (messaging != null) {
                        messaging.onNewToken(line.substring(9).trim());
                    }
                    break;
                case "start":
                    start(line.substring(6).trim());
                    break;
                case "type":
                    // With no text after the field name, parts has two elements and the field is
                    // set to the empty string, which clears it.
                    View field = find(parts[1]);
                    if (!usable(field, parts[1], "type")) {
                        return;
                    }
                    // A time spinner's number field takes what was typed when the keyboard's Done ends the typing.
                    boolean spinner = field.getParent() instanceof android.widget.NumberPicker;
                    if (spinner) {
                        field.requestFocus();
                    }
                    ((TextView) field).setText(parts.length > 2 ? parts[2] : "");
                    if (spinner) {
                        ((TextView) field).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
                    }
                    break;
                case "back":
                    // As a phone does: back closes the top window (a dialog, sheet or popup) first.
                    java.util.List<View> open = windows();
                    // windows() always ends with the screen's decor view, so more than one entry
                    // means a dialog, sheet or popup lies above it, and index 0 is the topmost
                    // one. A down and an up event together make one key press.
                    if (open.size() > 1) {
                        open.get(0).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                        open.get(0).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                    } else {
                        // With nothing open over the screen, back goes to the activity's own
                        // onBackPressed.
                        top().onBackPressed();
                    }
                    break;
                case "intent":
                    // The intent has no component, so open() resolves it through the package
                    // manager, unless it is a picker action.
                    deliver(new Intent(Intent.ACTION_VIEW, Uri.parse(line.substring(7).trim())));
                    break;
                case "share":
                    deliver(new Intent(Intent.ACTION_SEND).setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, line.substring(6).trim()));
                    break;
                case "sharefile":
                    java.io.File file = new java.io.File(line.substring(10).trim()).getAbsoluteFile();
                    // The type is guessed from the file name's extension, so "a.png" gives
                    // image/png; an unknown extension falls back to application/octet-stream.
                    String mime = java.net.URLConnection.guessContentTypeFromName(file.getName());
                    deliver(new Intent(Intent.ACTION_SEND).setType(mime == null ? "application/octet-stream" : mime)
                            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
                    break;
                case "allow":
                    // Only the latest request of the top screen is answered. All of its
                    // permissions are granted to the app, and the results array is all zeros,
                    // which is PackageManager.PERMISSION_GRANTED, so every one of them is reported
                    // granted.
                    org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(top()).getLastRequestedPermission();
                    if (asked == null) {
                        out.println("the screen asked for no permission");
                        return;
                    }
                    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
                    int[] granted = new int[asked.requestedPermissions.length];
                    top().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
                    break;
                case "push":
                    // Pairs are split on whitespace, so a value cannot contain a space.
                    push(line.substring(5).trim().split("\\s+"));
                    break;
                case "notifications":
                    printNotifications();
                    return;
                case "open":
                    // The content intent is sent without a fill-in; an activity it starts is
                    // opened by the settle() that follows.
                    send(notification(parts[1]).contentIntent, null);
                    break;
                case "reply":
                    reply(notification(parts[1]), parts.length > 2 ? parts[2] : "");
                    break;
                case "press":
                    // The notification's RemoteViews are applied anew, and the id name is looked
                    // up among the app's ids, with 0 when unknown. Only a view with a click
                    // listener counts as a button; its click goes to ownView's interaction
                    // handler, which sends that button's pending intent.
                    View root = ownView(notification(parts[1]));
                    int button = RuntimeEnvironment.getApplication().getResources().getIdentifier(parts.length > 2 ? parts[2] : "",
                            "id", RuntimeEnvironment.getApplication().getPackageName());
                    View pressed = root == null || button == 0 ? null : root.findViewById(button);
                    if (pressed == null || !pressed.hasOnClickListeners()) {
                        out.println("notification " + parts[1] + " has no button " + (parts.length > 2 ? parts[2] : ""));
                        return;
                    }
                    pressed.performClick();
                    break;
                case "wait":
                    // Advances the main looper's clock by MS; the settle() that follows adds its
                    // own rounds on top.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(parts[1])));
                    break;
                case "png":
                    // Returns without settling, so the image shows the screen exactly as the last
                    // command left it.
                    png(parts[1]);
                    return;
                default:
                    out.println("unknown command; type 'help'");
                    return;
            }
            settle();
            printViews();
        }

        /** Runs the main looper and background work until the app is quiet, following new screens. */
        public void settle() {
            Application app = RuntimeEnvironment.getApplication();
            for (int i = 0; i < 40; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                if (!stack.isEmpty()) {
                    // a scroll under way (a pager turning to the calendar's next month) goes on as the screen draws its frames, which Robolectric does not
                    for (View window : windows()) {
                        scroll(window);
                    }
                }
                Intent next;
                // Drains every activity started since the last round, in the order they were
                // started; each open() pushes it onto the stack.
                while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                    open(next);
                }
                startServices();
                // As a device does: the call service, once it has stopped itself, is destroyed.
                if (callServiceApp == app && callServiceCreated && shadowOf(callService.get()).isStoppedBySelf()) {
                    callService.destroy();
                    callService = null;
                    callService();
                }
                if (!stack.isEmpty()) {
                    DeviceDownloads.run(app, top());
                }
                // As a device does for an incoming call: a full-screen notification opens its screen.
                NotificationManager notifications = app.getSystemService(NotificationManager.class);
                for (Notification n : shadowOf(notifications).getAllNotifications()) {
                    // add returns false for a notification already handled, so each notification
                    // object opens its screen once; the set compares by identity, not by equals.
                    if (n.fullScreenIntent != null && fullScreenShown.add(n)) {
                        open(shadowOf(n.fullScreenIntent).getSavedIntent());
                    }
                }
                // Repeats while the top screen is finishing or destroyed, so several screens
                // finishing in a row all close in one round. Each closed screen's result goes to
                // the one below, which is restarted and resumed because open stopped it when it
                // was covered.
                while (!stack.isEmpty() && (stack.peek().get().isFinishing() || stack.peek().get().isDestroyed())) {
                    ActivityController<? extends Activity> done = stack.pop();
                    if (!done.get().isDestroyed()) {
                        done.pause().stop().destroy();
                    }
                    if (!stack.isEmpty()) {
                        deliverResult(done, stack.peek().get());
                        stack.peek().restart().resume();
                    }
                }
                try {
                    // On interrupt the flag is restored and settling ends early.
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }

        /** Moves on the scrolls under way in the view and the views it holds, as a frame's drawing does. */
        private static void scroll(View v) {
            // computeScroll is what drawing calls to move a Scroller or a fling on; the walk goes
            // depth first through every child.
            v.computeScroll();
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                scroll(((ViewGroup) v).getChildAt(i));
            }
        }

        /** Settles until the condition holds, a while at most: the server and the app's threads share a loaded machine. */
        public void settleUntil(java.util.function.BooleanSupplier done) {
            // The condition is checked before each settle(), so one that holds at once costs
            // nothing; at most 12 calls, i.e. 480 looper rounds.
            for (int i = 0; i < 12 && !done.getAsBoolean(); i++) {
                settle();
            }
        }

        /** Hands a finished screen's result to the one below, when that one started it for a result. */
        private void deliverResult(ActivityController<? extends Activity> done, Activity below) {
            // receiveResult matches done's intent against the requests the screen below made with
            // startActivityForResult. A RuntimeException from it is taken to mean there was no
            // such request.
            try {
                shadowOf(below).receiveResult(done.getIntent(), shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without a request code: nothing to hand back
            }
        }

        @SuppressWarnings("unchecked")
        private void open(Intent intent) {
            ComponentName component = intent.getComponent();
            Intent asked = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
            if (component == null && asked != null && java.util.Arrays.asList(Intent.ACTION_OPEN_DOCUMENT,
                    Intent.ACTION_GET_CONTENT, Intent.ACTION_PICK).contains(asked.getAction())) {
                picker = intent;
                pickerScreen = top();
                out.println("-> the system's picker for " + asked.getType() + " (answer it with pick PATH)");
                return;
            }
            if (component == null) {
                ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
                if (info == null) {
                    out.println("no activity takes " + intent);
                    return;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
                intent.setComponent(component);
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
                if (!stack.isEmpty()) {
                    stack.peek().pause().stop();
                }
                callService();
                // The services a screen starts as it is created run before it is shown, as on a device.
                ActivityController<? extends Activity> created = Robolectric.buildActivity(cls, intent).create();
                startServices();
                stack.push(created.start().postCreate(null).resume().visible().topActivityResumed(true));
                out.println("-> " + cls.getSimpleName());
            } catch (ClassNotFoundException e) {
                out.println("the app has no class " + component.getClassName());
            }
        }

        /**
         * Intents handed to the app from outside take the same path as the app's own
         * startActivity.
         */
        private void deliver(Intent intent) {
            open(intent);
        }

        /**
         * Drains every service start recorded since the last call, in order.
         */
        private void startServices() {
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                startService(service);
            }
        }

        /**
         * As a device does for the call screen: CallService is created by the screen's
         * startService, and the screen's bind (made at once, without BIND_AUTO_CREATE) connects to
         * that running instance. Robolectric answers a bind with the binder it holds when the bind
         * is made, so the next instance is built (not yet created) beforehand and its binder is
         * handed for its component.
         */
        private static ServiceController<CallService> callService;
        /**
         * Static so they outlive a Screen; callServiceApp ties them to the current Application,
         * and a new Application has a new instance built on first use.
         */
        private static boolean callServiceCreated;
        private static Application callServiceApp;

        /**
         * Reused while the Application stays the same; rebuilt when the field is null (after
         * settle() destroyed a stopped instance) or when the Application has changed. onBind is
         * called on the built but not yet created instance, only to get the binder Robolectric
         * returns for binds to this intent.
         */
        private static ServiceController<CallService> callService() {
            Application app = RuntimeEnvironment.getApplication();
            if (callService == null || callServiceApp != app) {
                Intent intent = new Intent(app, CallService.class);
                callService = Robolectric.buildService(CallService.class, intent);
                callServiceCreated = false;
                callServiceApp = app;
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                        callService.get().onBind(intent));
            }
            return callService;
        }

        @SuppressWarnings("unchecked")
        private void startService(Intent intent) {
            // CallService is created only once per instance, however many starts arrive; each
            // start calls startCommand with flags 0 and start id 1. Any other service gets a new
            // instance, created and started, for every start and is never destroyed; a failure is
            // printed instead of thrown.
            if (CallService.class.getName().equals(intent.getComponent().getClassName())) {
                ServiceController<CallService> running = callService();
                if (!callServiceCreated) {
                    callServiceCreated = true;
                    running.create();
                }
                running.startCommand(0, 1);
                return;
            }
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                Robolectric.buildService(cls, intent).create().startCommand(0, 1);
            } catch (ClassNotFoundException | RuntimeException e) {
                out.println("service " + intent.getComponent() + " did not start: " + e);
            }
        }

        /**
         * Each pair needs at least one character before its first '=': "flag" and "=x" are
         * dropped, and "a=b=c" gives key a with value "b=c". The address passed to the builder is
         * the message's recipient.
         */
        private void push(String[] pairs) {
            com.google.firebase.messaging.FirebaseMessagingService service = messagingService();
            if (service == null) {
                return;
            }
            com.google.firebase.messaging.RemoteMessage.Builder message =
                    new com.google.firebase.messaging.RemoteMessage.Builder("shell@fcm.googleapis.com");
            for (String pair : pairs) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    message.addData(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            service.onMessageReceived(message.build());
        }

        /** The manifest's messaging service, created as the system creates it for a message. */
        private com.google.firebase.messaging.FirebaseMessagingService messagingService() {
            Application app = RuntimeEnvironment.getApplication();
            Intent probe = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
            ResolveInfo info = app.getPackageManager().resolveService(probe, 0);
            if (info == null) {
                out.println("the manifest names no messaging service");
                return null;
            }
            try {
                @SuppressWarnings("unchecked")
                Class<? extends com.google.firebase.messaging.FirebaseMessagingService> cls =
                        (Class<? extends com.google.firebase.messaging.FirebaseMessagingService>) Class.forName(info.serviceInfo.name);
                return Robolectric.buildService(cls).create().get();
            } catch (ClassNotFoundException e) {
                out.println("the app has no class " + info.serviceInfo.name);
                return null;
            }
        }

        /** The app's posted notifications, as the shade shows them. */
        public StatusBarNotification[] notifications() {
            // The app's active notifications, as returned by its NotificationManager.
            return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications();
        }

        /**
         * The id is compared as text, so "7" matches id 7; when notifications with different tags
         * share an id, the first one listed is taken.
         */
        public Notification notification(String id) {
            for (StatusBarNotification n : notifications()) {
                if (String.valueOf(n.getId()).equals(id)) {
                    return n.getNotification();
                }
            }
            throw new IllegalArgumentException("no notification " + id);
        }

        /**
         * One line per notification: the id, the quoted title, then the text, or the summary text
         * when there is no text (the default of getCharSequence), then each action title in
         * brackets. A missing title or text prints as null. A second line lists what its own view
         * shows, when it has one.
         */
        private void printNotifications() {
            for (StatusBarNotification n : notifications()) {
                Notification notification = n.getNotification();
                StringBuilder sb = new StringBuilder().append(n.getId()).append(" \"")
                        .append(notification.extras.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"")
                        .append(notification.extras.getCharSequence(Notification.EXTRA_TEXT,
                                notification.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT))).append('"');
                for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                    sb.append(" [").append(action.title).append(']');
                }
                out.println(sb);
                View own = ownView(notification);
                if (own != null) {
                    StringBuilder shows = new StringBuilder("  shows");
                    ownViewShows(own, shows);
                    out.println(shows);
                }
            }
        }

        /**
         * The notification's own view as the shade shows it, expanded where it has a big one; its
         * buttons send their intents as the shade sends them for a finger. Null for a standard one.
         */
        private View ownView(Notification notification) {
            // The big view is preferred over the normal one. apply inflates the views under a new
            // FrameLayout, and the interaction handler sends each clicked pending intent and
            // returns true.
            android.widget.RemoteViews views = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
            Application app = RuntimeEnvironment.getApplication();
            return views == null ? null : views.apply(app, new android.widget.FrameLayout(app), (view, pending, response) -> {
                send(pending, null);
                return true;
            });
        }

        /** The texts the view shows, and its buttons by id name with the image each shows. */
        private static void ownViewShows(View v, StringBuilder sb) {
            // Hidden subtrees are skipped. Only clickable views with an id are listed as buttons;
            // an image is named only when its drawable came from a resource, since
            // getCreatedFromResId gives 0 or -1 otherwise.
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
                sb.append(" \"").append(((TextView) v).getText()).append('"');
            }
            if (v.hasOnClickListeners() && v.getId() != View.NO_ID) {
                sb.append(" [").append(v.getResources().getResourceEntryName(v.getId()));
                android.graphics.drawable.Drawable image = v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() : null;
                int shown = image == null ? 0 : shadowOf(image).getCreatedFromResId();
                sb.append(shown != 0 && shown != -1 ? " <" + v.getResources().getResourceEntryName(shown) + ">]" : "]");
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                ownViewShows(((ViewGroup) v).getChildAt(i), sb);
            }
        }

        /** Types text into the notification's reply action and sends it, as the shade does. */
        public void reply(Notification notification, String text) {
            // The first action with remote inputs is used, and only its first input receives the
            // text. addResultsToIntent stores the results in fillIn, which send merges into the
            // action's intent.
            for (Notification.Action action : notification.actions == null ? new Notification.Action[0] : notification.actions) {
                android.app.RemoteInput[] inputs = action.getRemoteInputs();
                if (inputs != null && inputs.length > 0) {
                    Bundle results = new Bundle();
                    results.putCharSequence(inputs[0].getResultKey(), text);
                    Intent fillIn = new Intent();
                    android.app.RemoteInput.addResultsToIntent(inputs, fillIn, results);
                    send(action.actionIntent, fillIn);
                    return;
                }
            }
            throw new IllegalArgumentException("the notification has no reply action");
        }

        /**
         * The fill-in intent, when given, is merged by PendingIntent.send; a cancelled intent
         * prints a line instead of throwing.
         */
        private void send(PendingIntent intent, Intent fillIn) {
            try {
                intent.send(RuntimeEnvironment.getApplication(), 0, fillIn);
            } catch (PendingIntent.CanceledException e) {
                out.println("the notification's intent was cancelled");
            }
        }

        /**
         * Looks on the top screen first, then in the latest dialog while it shows. The view
         * returned can be hidden, which usable() then reports. An unknown id name gives 0, and a
         * view that cannot be found throws.
         */
        public View view(String idName) {
            Activity activity = top();
            int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
            View v = id == 0 ? null : activity.getWindow().getDecorView().findViewById(id);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (v == null && id != 0 && dialog != null && dialog.isShowing()) {
                v = dialog.findViewById(id);
            }
            if (v == null) {
                throw new IllegalArgumentException("no view with id " + idName + " on this screen");
            }
            return v;
        }

        /**
         * The view a person means by X on the top screen: an id name, the text it shows, or a handle
         * views printed (@N); an open dialog or popup menu is looked in first.
         */
        public View find(String x) {
            if (x.matches("@\\d+")) {
                int n = Integer.parseInt(x.substring(1));
                if (n < 1 || n > handles.size()) {
                    throw new IllegalArgumentException("no view " + x + " (views lists the handles)");
                }
                return handles.get(n - 1);
            }
            Activity activity = top();
            int id = activity.getResources().getIdentifier(x, "id", activity.getPackageName());
            for (View window : windows()) {
                View v = id == 0 ? null : window.findViewById(id);
                if (v == null || !v.isShown()) {
                    v = id == 0 ? null : showing(window, id, null);
                }
                if (v == null) {
                    v = showing(window, 0, x);
                }
                if (v != null) {
                    return v;
                }
            }
            return view(x);
        }

        /** The first shown view with that id (when not 0), or showing that text. */
        private static View showing(View v, int id, String text) {
            // Pre-order, depth first, skipping hidden subtrees. A nonzero id selects matching by
            // id; otherwise a TextView's trimmed text must equal the text exactly, case included.
            if (v.getVisibility() != View.VISIBLE) {
                return null;
            }
            if (id != 0 ? v.getId() == id : v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
                return v;
            }
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                View found = showing(((ViewGroup) v).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
            return null;
        }

        /** The top screen's windows, the topmost first: its open dialogs and popups, then the screen itself. */
        private java.util.List<View> windows() {
            // Keeps the window roots whose context, unwrapped through ContextWrappers, is the top
            // activity. Inserting each at index 0 reverses their order, so the window added last
            // comes first; the decor view is excluded in the loop and appended at the end.
            Activity activity = top();
            java.util.List<View> windows = new java.util.ArrayList<>();
            for (View root : android.view.WindowManagerGlobal.getInstance().getWindowViews()) {
                android.content.Context c = root.getContext();
                while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
                    c = ((android.content.ContextWrapper) c).getBaseContext();
                }
                if (c == activity && root != activity.getWindow().getDecorView() && root.getVisibility() == View.VISIBLE) {
                    windows.add(0, root);
                }
            }
            windows.add(activity.getWindow().getDecorView());
            return windows;
        }

        /** The windows a finger reaches: the top ones down to the topmost open dialog, which keeps it off the rest. */
        private java.util.List<View> reachable() {
            // Only windows above the decor are checked. An application-level window such as a
            // dialog (type below FIRST_SUB_WINDOW) without FLAG_NOT_TOUCH_MODAL cuts the list
            // after itself; popups are sub-windows and do not. [popup, dialog, screen] gives
            // [popup, dialog].
            java.util.List<View> windows = windows();
            for (int i = 0; i < windows.size() - 1; i++) {
                android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) windows.get(i).getLayoutParams();
                if (lp.type < android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW
                        && (lp.flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0) {
                    return windows.subList(0, i + 1);
                }
            }
            return windows;
        }

        /**
         * The numbers a date or time picker draws itself (a calendar's days, a clock's numbers, a
         * spinner's values), as its accessibility nodes name them: virtual id to node; none for
         * another view or one off the screen (a calendar's other months).
         */
        private static java.util.Map<Integer, android.view.accessibility.AccessibilityNodeInfo> drawn(View v) {
            // Only a view with a DatePicker or TimePicker ancestor and its own node provider
            // counts, and only while part of it is on the screen. Each child's virtual id is the
            // high 32 bits of its packed child id. Nodes with neither text nor description are
            // left out, and the LinkedHashMap keeps the host's child order.
            java.util.Map<Integer, android.view.accessibility.AccessibilityNodeInfo> nodes = new java.util.LinkedHashMap<>();
            android.view.ViewParent p = v.getParent();
            while (p instanceof View && !(p instanceof android.widget.DatePicker || p instanceof android.widget.TimePicker)) {
                p = p.getParent();
            }
            android.view.accessibility.AccessibilityNodeProvider provider = p instanceof View ? v.getAccessibilityNodeProvider() : null;
            if (provider == null || !v.getGlobalVisibleRect(new android.graphics.Rect())) {
                return nodes;
            }
            android.view.accessibility.AccessibilityNodeInfo host = provider.createAccessibilityNodeInfo(View.NO_ID);
            for (int i = 0; host != null && i < host.getChildCount(); i++) {
                long child = org.robolectric.util.ReflectionHelpers.callInstanceMethod(host, "getChildId",
                        org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, i));
                int id = (int) (child >> 32);
                android.view.accessibility.AccessibilityNodeInfo node = provider.createAccessibilityNodeInfo(id);
                if (node != null && (node.getText() != null || node.getContentDescription() != null)) {
                    // a clock's number is named by its description
                    node.setText(node.getText() != null ? node.getText() : node.getContentDescription());
                    nodes.put(id, node);
                }
            }
            return nodes;
        }

        /** Taps the number X an open date or time picker draws, as a finger does; false when none shows it. */
        private boolean tapDrawn(String x) {
            // Breadth first over the reachable windows, skipping hidden views; the first node
            // whose text equals x exactly is used. A disabled number still returns true, so the
            // tap does not fall back to a view with the same text.
            java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(reachable());
            while (!views.isEmpty()) {
                View v = views.poll();
                if (v.getVisibility() != View.VISIBLE) {
                    continue;
                }
                for (java.util.Map.Entry<Integer, android.view.accessibility.AccessibilityNodeInfo> e : drawn(v).entrySet()) {
                    if (e.getValue().getText().toString().equals(x)) {
                        if (!e.getValue().isEnabled()) {
                            out.println(x + " is disabled: nothing happened");
                        } else {
                            // a spinner scrolls to the number as settle() moves the scrolls under way on
                            v.getAccessibilityNodeProvider().performAction(e.getKey(), android.view.accessibility.AccessibilityNodeInfo.ACTION_CLICK, null);
                        }
                        return true;
                    }
                }
                for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                    views.add(((ViewGroup) v).getChildAt(i));
                }
            }
            return false;
        }

        /**
         * Whether a person can use the view X names: it is shown and enabled (for a tap, the view
         * that takes it), and for typing it is a text field that takes input; if not, says why.
         */
        private boolean usable(View v, String x, String action) {
            // For tap and longtap, taker climbs to the nearest view that takes that kind of click,
            // but never to a list: a row's own enabled state is the one checked. The checks run in
            // order and the first failure is reported: a hidden view or ancestor, then not on the
            // screen, then covered by a dialog, then disabled, then no typed text. A button in an
            // INVISIBLE layout gives "is not shown (inside a view that is INVISIBLE)".
            boolean typing = action.equals("type");
            View taker = v;
            while (!typing && !(action.equals("tap") ? taker.isClickable() : taker.isLongClickable())
                    && taker.getParent() instanceof View && !(taker.getParent() instanceof android.widget.AbsListView)) {
                taker = (View) taker.getParent();
            }
            String why = null;
            for (View up = v; why == null && up != null; up = up.getParent() instanceof View ? (View) up.getParent() : null) {
                if (up.getVisibility() != View.VISIBLE) {
                    why = "is not shown (" + (up == v ? "" : "inside a view that is ")
                            + (up.getVisibility() == View.GONE ? "GONE" : "INVISIBLE") + ")";
                }
            }
            if (why == null && !v.isShown()) {
                why = "is not on the screen";
            } else if (why == null && !reachable().contains(v.getRootView())) {
                why = "is under an open dialog (close it first)";
            } else if (why == null && !taker.isEnabled()) {
                why = "is disabled";
            } else if (why == null && typing && !(v instanceof TextView && v.onCheckIsTextEditor() && v.isFocusable())) {
                why = "takes no typed text";
            }
            if (why != null) {
                out.println(x + " " + why + ": nothing happened");
            }
            return why == null;
        }

        /** As a finger does: a view without its own click handler passes the tap to its row, and a list's row to its list. */
        private void tap(View tapped) {
            // Climbs to the nearest clickable view. When the climb reaches a list's child, that
            // row's item click is sent with its position and item id and nothing else is clicked;
            // if no clickable view is met, the topmost parent gets performClick.
            while (!tapped.isClickable() && tapped.getParent() instanceof View) {
                if (tapped.getParent() instanceof android.widget.AbsListView) {
                    android.widget.AbsListView list = (android.widget.AbsListView) tapped.getParent();
                    int row = list.getPositionForView(tapped);
                    list.performItemClick(tapped, row, list.getItemIdAtPosition(row));
                    return;
                }
                tapped = (View) tapped.getParent();
            }
            tapped.performClick();
        }

        /** A finger held on the view's middle past the long-press timeout, then lifted. */
        private void longPress(View v) {
            // Aims at the view's centre in window coordinates. When the view is hidden or its
            // centre lies outside the root, the long click goes to the nearest long-clickable view
            // instead. Otherwise a touch goes down there, the looper advances by the tap timeout
            // plus the long-press timeout plus 100 ms so the pending long-press runs, and the
            // touch is lifted with the same down time.
            View root = v.getRootView();
            int[] at = new int[2];
            v.getLocationInWindow(at);
            float x = at[0] + v.getWidth() / 2f;
            float y = at[1] + v.getHeight() / 2f;
            if (!v.isShown() || x < 0 || y < 0 || x >= root.getWidth() || y >= root.getHeight()) {
                // not on the screen: its own long press, or the nearest one's that takes it
                while (!v.isLongClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                v.performLongClick();
                return;
            }
            long down = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(android.view.ViewConfiguration.getTapTimeout()
                    + android.view.ViewConfiguration.getLongPressTimeout() + 100));
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(),
                    android.view.MotionEvent.ACTION_UP, x, y, 0));
        }

        /** Opens a screen the manifest declares, by its simple or full class name, as the system's activity manager does. */
        private void start(String name) {
            // The first declared activity matching the full name, or ending in "." plus the name,
            // is opened: "Profile" matches "x.Profile" but not "x.MyProfile". An alias opens its
            // target class, and FLAG_ACTIVITY_NEW_TASK makes it a start from outside the app.
            Application app = RuntimeEnvironment.getApplication();
            try {
                for (android.content.pm.ActivityInfo a : app.getPackageManager().getPackageInfo(app.getPackageName(),
                        android.content.pm.PackageManager.GET_ACTIVITIES).activities) {
                    if (a.name.equals(name) || a.name.endsWith("." + name)) {
                        open(new Intent().setClassName(a.packageName, a.targetActivity != null ? a.targetActivity : a.name)
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        return;
                    }
                }
            } catch (android.content.pm.PackageManager.NameNotFoundException e) {
                throw new IllegalStateException(e);
            }
            out.println("the manifest declares no activity " + name);
        }

        /**
         * Prints the windows bottom first, the screen and then each dialog or popup above it,
         * labelled by window type. It then prints the toasts not yet printed, taking the text a
         * toast was made with or else the first leaf of its custom view.
         */
        public void printViews() {
            Activity activity = top();
            if (activity == null) {
                out.println("(the app has no screen open)");
            } else {
                handles.clear();
                out.println("[" + activity.getClass().getSimpleName() + "]");
                java.util.List<View> windows = windows();
                for (int i = windows.size() - 1; i >= 0; i--) {
                    View window = windows.get(i);
                    if (i < windows.size() - 1) {
                        out.println(((android.view.WindowManager.LayoutParams) window.getLayoutParams()).type
                                < android.view.WindowManager.LayoutParams.FIRST_SUB_WINDOW ? "[dialog]" : "[popup]");
                    }
                    print(window, 0, 0);
                }
            }
            java.util.List<android.widget.Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
            // Math.min keeps the count within the list, whose size can drop below it, for example
            // when a new Application starts with no toasts.
            for (toastsPrinted = Math.min(toastsPrinted, toasts.size()); toastsPrinted < toasts.size(); toastsPrinted++) {
                android.widget.Toast toast = toasts.get(toastsPrinted);
                Object text = org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toast), "text");
                if (text == null && toast.getView() != null) {
                    View shown = toast.getView();
                    while (shown instanceof ViewGroup && ((ViewGroup) shown).getChildCount() > 0) {
                        shown = ((ViewGroup) shown).getChildAt(0);
                    }
                    text = shown instanceof TextView ? ((TextView) shown).getText() : null;
                }
                out.println("toast \"" + text + '"');
            }
        }

        /**
         * A hidden view and everything under it is skipped; the children of a view that printed
         * nothing are still visited. Indentation is two spaces per level, capped at 12 levels.
         */
        private void print(View v, int depth, int shownStates) {
            if (v.getVisibility() != View.VISIBLE) {
                return;
            }
            String id = "";
            if (v.getId() != View.NO_ID) {
                try {
                    id = v.getResources().getResourceEntryName(v.getId());
                } catch (RuntimeException e) {
                    id = "";
                }
            }
            // Ids from another package, such as the framework's, and the root "content" id are not
            // shown as names.
            boolean named = !id.isEmpty() && !id.equals("content") && v.getResources().getResourcePackageName(v.getId())
                    .equals(v.getContext().getPackageName());
            boolean shows = v instanceof TextView && ((TextView) v).getText().length() > 0;
            // A handle is given to a view that shows no text and either is an EditText or has no
            // id name but takes clicks or long clicks; an EditText with text gets none.
            boolean handled = !shows && (v instanceof EditText || !named && (v.hasOnClickListeners() || v.isLongClickable()));
            if (named || shows || handled) {
                StringBuilder sb = new StringBuilder();
                sb.append("  ".repeat(Math.min(depth, 12))).append(v.getClass().getSimpleName());
                if (named) {
                    sb.append(" #").append(id);
                }
                if (handled) {
                    handles.add(v);
                    sb.append(" @").append(handles.size());
                }
                if (v instanceof TextView) {
                    CharSequence text = ((TextView) v).getText();
                    if (text.length() > 0) {
                        sb.append(" \"").append(text).append('"');
                    } else if (v instanceof EditText && ((EditText) v).getHint() != null) {
                        sb.append(" (").append(((EditText) v).getHint()).append(')');
                    }
                }
                // What a person sees of its state: the image it shows, checked, selected, activated, disabled.
                android.graphics.drawable.Drawable image = v instanceof android.widget.ImageView ? ((android.widget.ImageView) v).getDrawable() : null;
                int shown = image == null ? 0 : shadowOf(image).getCreatedFromResId();
                if (shown != 0 && shown != -1) {
                    sb.append(" <").append(v.getResources().getResourceEntryName(shown)).append('>');
                }
                if (v instanceof android.widget.Checkable && checkable(v)) {
                    sb.append(((android.widget.Checkable) v).isChecked() ? " [checked]" : " [unchecked]");
                }
                // selected and activated as the view has them, not as its listed row passes them down
                sb.append(v.isSelected() && (shownStates & 1) == 0 ? " [selected]" : "")
                        .append(v.isActivated() && (shownStates & 2) == 0 ? " [activated]" : "")
                        .append(v.isEnabled() ? "" : " [disabled]");
                // Bit 1 is selected and bit 2 activated. A printed view passes its own bits to its
                // children, so a selected row's child is not marked again; a view that printed no
                // line passes on the bits it received.
                shownStates = (v.isSelected() ? 1 : 0) | (v.isActivated() ? 2 : 0);
                out.println(sb);
            }
            // getMonthYearLabel is found by reflection and titles a calendar. Selected, checked or
            // editable nodes appear in brackets, and disabled ones are left out.
            java.util.Map<Integer, android.view.accessibility.AccessibilityNodeInfo> drawn = drawn(v);
            if (!drawn.isEmpty()) {
                // the numbers a picker draws, that tap takes: the chosen one (a spinner's middle) in brackets, disabled ones left out
                StringBuilder sb = new StringBuilder("  ".repeat(Math.min(depth, 12)) + v.getClass().getSimpleName());
                try {
                    sb.append(" \"" + v.getClass().getMethod("getMonthYearLabel").invoke(v) + "\":");
                } catch (ReflectiveOperationException notCalendar) {
                    // a clock or spinner has no title
                }
                for (android.view.accessibility.AccessibilityNodeInfo node : drawn.values()) {
                    if (node.isEnabled()) {
                        sb.append(node.isSelected() || node.isChecked() || node.isEditable() ? " [" + node.getText() + "]" : " " + node.getText());
                    }
                }
                out.println(sb);
            }
            // Only an http or https address is fetched, once per URL through pages, with the
            // headers of the last load; any other address is printed without text.
            String url = v instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) v).getLastLoadedUrl() : null;
            if (url != null) {
                // Robolectric's WebView loads nothing: the page is fetched here, as the WebView would, and its text shown.
                out.println("  ".repeat(Math.min(depth + 1, 12)) + "page " + url + (url.startsWith("http") ? " \""
                        + pages.computeIfAbsent(url, u -> page(u, shadowOf((android.webkit.WebView) v).getLastAdditionalHttpHeaders())) + '"' : ""));
            }
            if (v instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) v;
                for (int i = 0; i < g.getChildCount(); i++) {
                    print(g.getChildAt(i), depth + 1, shownStates);
                }
            }
        }

        /** A Checkable that can be checked (a MaterialButton, a card or a chip only when made checkable). */
        private static boolean checkable(View v) {
            // A view without an isCheckable method, or one whose call fails, is treated as
            // checkable.
            try {
                return (Boolean) v.getClass().getMethod("isCheckable").invoke(v);
            } catch (ReflectiveOperationException | RuntimeException e) {
                return true;
            }
        }

        /** The text of the page at url (its tags, scripts and styles left out). */
        private static String page(String url, java.util.Map<String, String> headers) {
            // Connect and read each time out after 5 s. A status of 400 or above reads the error
            // stream and prefixes the text, as in "HTTP 404: ...".
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                c.setConnectTimeout(5000);
                c.setReadTimeout(5000);
                if (headers != null) {
                    headers.forEach(c::setRequestProperty);
                }
                java.io.InputStream body = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                String html = body == null ? "" : new String(body.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
                // The case-insensitive, dot-all pattern removes each script, style or title
                // element up to its matching closing tag; Html.fromHtml then drops the remaining
                // tags, and runs of whitespace become single spaces.
                return (c.getResponseCode() < 400 ? "" : "HTTP " + c.getResponseCode() + ": ")
                        + android.text.Html.fromHtml(html.replaceAll("(?is)<(script|style|title)\\b.*?</\\1>", ""), 0)
                        .toString().replaceAll("\\s+", " ").trim();
            } catch (IOException e) {
                // A failed fetch is returned as text, so it is cached in pages like a page and not
                // retried.
                return "(not fetched: " + e + ")";
            }
        }

        private void png(String file) {
            View screen = top().getWindow().getDecorView();
            // At least 1 x 1, because createBitmap rejects a zero size, such as a decor view not
            // yet laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(screen.getWidth(), 1), Math.max(screen.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // the open windows as the phone stacks them, the screen first, each at its place; a dialog's dim behind it
            java.util.List<View> windows = windows();
            // Draws from the bottom window to the top one, the reverse of windows(). A window with
            // FLAG_DIM_BEHIND first darkens everything drawn so far; a dimAmount of 0.6 gives
            // alpha 153.
            for (int i = windows.size() - 1; i >= 0; i--) {
                View root = windows.get(i);
                android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
                if ((lp.flags & android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(android.graphics.Color.argb(Math.round(lp.dimAmount * 255), 0, 0, 0));
                }
                // placed as the window manager places it (Robolectric leaves every window at the screen's corner)
                android.graphics.Rect at = new android.graphics.Rect();
                // Gravity.apply fits the window's size into the whole bitmap by its gravity and
                // x/y offsets: a centred 300 x 200 dialog on a 1080 x 2340 bitmap lands at left
                // 390, top 1070.
                android.view.Gravity.apply(lp.gravity, root.getWidth(), root.getHeight(), new android.graphics.Rect(0, 0,
                        bitmap.getWidth(), bitmap.getHeight()), lp.x, lp.y, at, root.getLayoutDirection());
                canvas.save();
                canvas.translate(at.left, at.top);
                root.draw(canvas);
                canvas.restore();
            }
            try (FileOutputStream f = new FileOutputStream(file)) {
                // PNG is lossless, so the quality argument has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
                out.println("saved " + file);
            } catch (IOException e) {
                out.println("could not save " + file + ": " + e);
            }
        }
    }
}
