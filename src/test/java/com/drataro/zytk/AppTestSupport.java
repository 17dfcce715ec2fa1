package com.drataro.zytk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import campus.CampusCardServer;

import com.sun.net.httpserver.HttpServer;

import com.drataro.global.QueryCardInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the stand-in campus-card server for each test and points the app at it through its own
 * "url_info" setting; helpers to wait for the app's worker threads and to follow started screens.
 */
public abstract class AppTestSupport {

    protected CampusCardServer server;

    @Before
    public void startServer() throws Exception {
        server = CampusCardServer.start(0);
        String url = "http://127.0.0.1:" + server.port() + "/";
        RuntimeEnvironment.getApplication().getSharedPreferences("url_info", Context.MODE_PRIVATE)
                .edit().putString("URLStr", url).commit();
        WorkInfo.ServerHttpAddress = url;
        WorkInfo.TPWDCheckState = 0;
        WorkInfo.isNeedFinish = false;
    }

    @After
    public void stopServer() {
        screens.clear();
        server.stop();
    }

    /**
     * A slow network between the app and the stand-in server, which the app is pointed at while
     * it is open: the first request passes once first opens, later ones once later does. close()
     * lets everything through and points the app back at the server.
     */
    protected final class SlowRoute implements AutoCloseable {
        final CountDownLatch arrived = new CountDownLatch(1), first = new CountDownLatch(1), later = new CountDownLatch(1);
        private final HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);

        SlowRoute() throws IOException {
            http.setExecutor(Executors.newCachedThreadPool());
            http.createContext("/", ex -> {
                CountDownLatch go = arrived.getCount() > 0 ? first : later;
                arrived.countDown();
                try {
                    go.await();
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                String page = ex.getRequestURI().getPath().replaceAll(".*/|\\.aspx$", "");
                byte[] reply = server.answer(page, new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, reply.length);
                ex.getResponseBody().write(reply);
                ex.close();
            });
            http.start();
            WorkInfo.ServerHttpAddress = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        }

        /** Once the first request has come, leaves its wait dialog with the Back key, as a user tired of waiting. */
        void leaveFirst() throws InterruptedException {
            assertTrue(arrived.await(15, TimeUnit.SECONDS));
            ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }

        /** Lets the first request through and the main looper take its result. */
        void endFirst() throws InterruptedException {
            first.countDown();
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
        }

        @Override
        public void close() {
            first.countDown();
            later.countDown();
            http.stop(0);
            WorkInfo.ServerHttpAddress = "http://127.0.0.1:" + server.port() + "/";
        }
    }

    /** Runs the main looper until cond holds; the app's worker threads are real. */
    protected static void waitUntil(BooleanSupplier cond) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * Starts a query and, once its reply waits for the screen, presses back on its wait dialog;
     * then lets the screen handle the cancelled query's reply.
     */
    protected void cancelQuery(Runnable start) {
        synchronized (server) {   // no reply before the screen has run what start queued
            start.run();
            shadowOf(Looper.getMainLooper()).idle();
        }
        long end = System.currentTimeMillis() + 15000;
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowDialog.getLatestDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static final List<ActivityController<?>> screens = new ArrayList<>();

    /**
     * Creates and shows a screen, after taking the screens that have finished through to
     * onDestroy, as the system would (their receivers are unregistered in onStop).
     */
    protected static <T extends Activity> T build(Class<T> type, Intent intent) {
        for (Iterator<ActivityController<?>> it = screens.iterator(); it.hasNext();) {
            ActivityController<?> c = it.next();
            if (c.get().isFinishing()) {
                c.pause().stop().destroy();
                it.remove();
            }
        }
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        return c.get();
    }

    /** The next screen that from started, built and shown as the system would. */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return build(type, intent);
    }

    /** Tab index of a tab screen (MainActivity, FaceToFacePay), built from the intent the tab was given. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T tab(TabActivity host, int index, Class<T> type) {
        Intent intent = shadowOf(shadowOf(host.getTabHost()).getSpecByTag("" + index)).getContentAsIntent();
        assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
        return build(type, intent);
    }

    /** The login screen once its start-up update check has answered. */
    protected static ZYTK_ClientActivity loginScreen() {
        int shown = ShadowDialog.getShownDialogs().size();
        ZYTK_ClientActivity login = build(ZYTK_ClientActivity.class, null);
        Dialog initialising = ShadowDialog.getShownDialogs().get(shown);
        waitUntil(() -> !initialising.isShowing());
        return login;
    }

    /** Logs in through the login screen (logType 1 account number, 2 personal id) and opens the tabs. */
    protected static MainActivity login(int logType, String id, String password) {
        ZYTK_ClientActivity login = loginScreen();
        login.findViewById(logType == 1 ? R.id.login_bt_zh : R.id.login_bt_bh).performClick();
        ((EditText) login.findViewById(R.id.login_et_zh)).setText(id);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
        login.findViewById(R.id.login_bt_lg).performClick();
        waitUntil(() -> login.isFinishing());
        return next(login, MainActivity.class);
    }

    /** The controller of a screen made by build, next or tab (to pause, resume or destroy it), or null once build has destroyed it. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> controller(T screen) {
        for (ActivityController<?> c : screens) {
            if (c.get() == screen) {
                return (ActivityController<T>) c;
            }
        }
        return null;
    }

    protected static void enterPassword(String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.trade_password_input)).setText(password);
        d.findViewById(R.id.trade_password_confirm).performClick();
    }

    protected static void select(Activity screen, int spinnerId, int position) {
        Spinner s = screen.findViewById(spinnerId);
        s.setSelection(position);
        waitUntil(() -> s.getSelectedItemPosition() == position);
    }

    /** Enters the amount, confirms, waits for the success prompt and closes it. */
    protected static void transfer(Activity screen, int amountId, int okId, String amount) {
        ((EditText) screen.findViewById(amountId)).setText(amount);
        screen.findViewById(okId).performClick();
        assertEquals("您确定转帐" + amount + "元?", message(ShadowDialog.getLatestDialog()));
        confirm();
        dialogSaying("您已成功转帐" + amount + "元");
        confirm();
    }

    protected static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.trade_password_confirm).performClick();
    }

    protected static String message(Dialog d) {
        TextView m = d.findViewById(R.id.trade_password_text1);
        return m == null ? null : m.getText().toString();
    }

    protected static void dialogSaying(String text) {
        waitUntil(() -> text.equals(message(ShadowDialog.getLatestDialog())));
    }

    /** The server's balance of the account's wallet i, read through the app's QueryCardInfo. */
    protected static String balance(String accNum, int i) {
        assertEquals(1, Process.QueryCardInfo(accNum));
        return QueryCardInfo.MonDBCurr[i];
    }
}
