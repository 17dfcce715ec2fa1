/*
 * Login-screen tests cover logging in by account number or personal id, the remembered-id
 * drop-down kept in the personalid_info preferences, refusals of empty fields and wrong passwords,
 * and the version check at start-up. Each test opens the screen with loginScreen or logs in with
 * login. Server answers are shaped through server, for example by setVersionName.
 */
package com.drataro.zytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.global.LoginInfo;
import com.drataro.global.WorkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTestSupport {

    @Test
    public void logsInByAccountNumberAndShowsTheFourTabs() {
        // Each of the four tabs shows a grid under the same view id with at least three items.
        MainActivity main = login(1, "10001001", "123456");
        assertEquals("林晓舟", LoginInfo.AccName);
        Class<?>[] screens = { IntegratedQuery.class, ElectronicPayment.class, SelfService.class, Setting.class };
        for (int i = 0; i < 4; i++) {
            Activity tab = tab(main, i, screens[i].asSubclass(Activity.class));
            GridView grid = tab.findViewById(R.id.integrated_query_table);
            assertTrue(grid.getAdapter().getCount() >= 3);
        }
    }

    @Test
    public void personalIdIsRememberedAndTheDropDownPicksAndDeletesIt() {
        ZYTK_ClientActivity login = loginScreen();
        ((android.widget.CheckBox) login.findViewById(R.id.login_cb_save)).setChecked(true);
        type(login, "T20190001", "123456");
        login.findViewById(R.id.login_bt_lg).performClick();
        waitUntil(login::isFinishing);
        // Logging in by personal id T20190001 resolves to account 10001001.
        assertEquals("10001001", LoginInfo.AccNum);

        ZYTK_ClientActivity again = loginScreen();
        EditText id = again.findViewById(R.id.login_et_zh);
        assertEquals("T20190001", id.getText().toString());
        id.setText("");
        again.findViewById(R.id.login_IB_zh).performClick();
        // The drop-down opens as a popup window; its list holds the saved ids.
        ListView saved = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_window);
        assertEquals(1, saved.getAdapter().getCount());
        shadowOf(saved).performItemClick(0);
        assertEquals("T20190001", id.getText().toString());

        again.findViewById(R.id.login_IB_zh).performClick();
        // The delete button sits inside the row view; the main looper is idled so the stored count
        // is updated before it is read.
        saved.getAdapter().getView(0, null, saved).findViewById(R.id.delet_id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(0, again.getSharedPreferences("personalid_info", 0).getInt("count", -1));
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        ZYTK_ClientActivity login = loginScreen();
        // login_bt_zh is clicked before an account number is typed.
        login.findViewById(R.id.login_bt_zh).performClick();
        type(login, "10001001", "999999");
        login.findViewById(R.id.login_bt_lg).performClick();
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        // The toast shows the server's message as stored in WorkInfo.StrMsg.
        assertEquals(WorkInfo.StrMsg, ShadowToast.getTextOfLatestToast());
        assertTrue(WorkInfo.StrMsg.contains("密码"));
        // After the refusal, the login screen stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        ZYTK_ClientActivity login = loginScreen();
        type(login, "", "123456");
        login.findViewById(R.id.login_bt_lg).performClick();
        // Each empty field is refused by toast at once, without waiting for a request.
        assertEquals("个人编号不能为空！", ShadowToast.getTextOfLatestToast());
        type(login, "T20190001", "");
        login.findViewById(R.id.login_bt_lg).performClick();
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndAnUnsignedPackageIsRefused() {
        // The server reports 1.1, newer than the app's 1.0, so opening the screen offers the
        // update.
        server.setVersionName("1.1");
        ZYTK_ClientActivity login = loginScreen();
        Dialog update = ShadowDialog.getLatestDialog();
        TextView message = update.findViewById(R.id.trade_password_text1);
        assertTrue(message.getText().toString().contains("发现版本: 1.1"));
        update.findViewById(R.id.trade_password_confirm).performClick();
        // Confirming starts a download, which fails with a toast and starts no install activity.
        waitUntil(() -> "下载程序失败！".equals(ShadowToast.getTextOfLatestToast()));
        Intent install = shadowOf(login).getNextStartedActivity();
        assertNull(install);
    }

    @Test
    public void aServerVersionWithFewerPartsEndsTheCheckWithoutAnOffer() {
        int shown = ShadowDialog.getShownDialogs().size();
        // A version with fewer parts ends the check without an offer dialog.
        server.setVersionName("1");   // fewer parts than the app's 1.0
        loginScreen();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());   // the initialising dialog only
    }

    private static void type(ZYTK_ClientActivity login, String id, String password) {
        ((EditText) login.findViewById(R.id.login_et_zh)).setText(id);
        ((EditText) login.findViewById(R.id.login_et_pwd)).setText(password);
    }
}
