/*
 * Covers the settings tab, tab 3 of the main screen, and the screens reached from it and from the
 * login screen's menu. The server address screen checks its input, saves the address to shared
 * preferences and WorkInfo.ServerHttpAddress, and makes open screens finish when they restart so
 * the next login uses the new address. Transfer and fund account management ask for the trade
 * password only while WorkInfo.TPWDCheckState is 0; open enters it when needed and waits for all
 * dialogs to close. Menu screens are checked through assertOpens, which taps each row and compares
 * the started class. Account 10002001 uses passwords 111111 and 222222; the other accounts use
 * 123456 and 654321.
 */
package com.drataro.zytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import campus.CampusCardServer;

import com.drataro.global.WorkInfo;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTabTest extends AppTestSupport {

    private static Setting settingTab(String accNum) {
        return tab(login(1, accNum, accNum.equals("10002001") ? "111111" : "123456"), 3, Setting.class);
    }

    private static void click(Setting setting, int item) {
        ((GridView) setting.findViewById(R.id.integrated_query_table)).performItemClick(null, item, item);
    }

    /**
     * Opens item i of the Setting tab after logging in, giving the account's trade password where
     * the item asks for it (转账业务, 资金帐户管理, until one check has passed).
     */
    private <T extends Activity> T open(String accNum, int item, Class<T> type) {
        Setting setting = settingTab(accNum);
        // Items 1 and 3 ask for the trade password, and only while no check has passed yet; other
        // items open at once.
        boolean asks = (item == 1 || item == 3) && WorkInfo.TPWDCheckState == 0;
        click(setting, item);
        if (asks) {
            enterPassword(accNum.equals("10002001") ? "222222" : "654321");
            waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        }
        T screen = next(setting, type);
        // Waits for every dialog to close, including the menu screens' own loading dialogs.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        return screen;
    }

    /** Row i of the menu's list opens screens[i]. */
    private static void assertOpens(Activity menu, int listId, Class<?>... screens) {
        for (int i = 0; i < screens.length; i++) {
            shadowOf((ListView) menu.findViewById(listId)).performItemClick(i);
            // getNextStartedActivity takes the intent off the queue, so each row is compared with
            // the activity that row started.
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
    }

    private static Dialog setAddress(Seting_Up seting, String address) {
        ((EditText) seting.findViewById(R.id.SetingUp_ET_URL)).setText(address);
        seting.findViewById(R.id.SetingUp_Bt_Set).performClick();
        // Returns the dialog the set button opened, whether an error or the login-again notice.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aChangedAddressIsSavedUsedByTheNextLoginAndEndsTheTabs() throws Exception {
        MainActivity main = login(1, "10001001", "123456");
        Setting setting = tab(main, 3, Setting.class);
        click(setting, 0);
        Seting_Up seting = next(setting, Seting_Up.class);
        EditText field = seting.findViewById(R.id.SetingUp_ET_URL);
        // The field starts with the address in use.
        assertEquals(WorkInfo.ServerHttpAddress, field.getText().toString());

        // Port 0 lets the second server take any free port, which is read back through port.
        CampusCardServer other = CampusCardServer.start(0);
        try {
            Dialog relogin = setAddress(seting, "127.0.0.1:" + other.port());
            assertEquals("服务器域名或地址变更,请重新登录", message(relogin));
            relogin.findViewById(R.id.trade_password_confirm).performClick();
            assertTrue(seting.isFinishing());
            String saved = "http://127.0.0.1:" + other.port() + "/";
            assertEquals(saved, seting.getSharedPreferences("url_info", 0).getString("URLStr", ""));
            // Restarting the main screen after the change makes it finish.
            main.onRestart();
            assertTrue(main.isFinishing());

            // With the first server stopped, the next login can only succeed through the newly
            // saved address.
            server.stop();
            login(2, "T20190001", "123456");
            assertEquals(saved, WorkInfo.ServerHttpAddress);
        } finally {
            other.stop();
        }
    }

    @Test
    public void addressRulesFromTheLoginMenu() {
        ZYTK_ClientActivity login = loginScreen();
        // Item 2 of the login screen's options menu opens the address screen without logging in.
        shadowOf(login).clickMenuItem(2);
        Seting_Up seting = next(login, Seting_Up.class);

        assertEquals("服务器URL不能为空", message(setAddress(seting, "")));
        // An input containing a space is refused as invalid.
        assertEquals("您输入的服务器URL不合法", message(setAddress(seting, "ecard http://host")));
        Dialog relogin = setAddress(seting, "https://ecard.example:8443");
        // An https address with a port is accepted and takes effect at once, with a trailing slash
        // added.
        assertEquals("https://ecard.example:8443/", WorkInfo.ServerHttpAddress);
        relogin.findViewById(R.id.trade_password_confirm).performClick();
        login.onRestart();
        assertTrue(login.isFinishing());

        // A newly built screen shows the saved address in its field.
        Seting_Up unchanged = build(Seting_Up.class, null);
        assertEquals("https://ecard.example:8443/", ((EditText) unchanged.findViewById(R.id.SetingUp_ET_URL)).getText().toString());
        Dialog before = ShadowDialog.getLatestDialog();
        // Pressing set with the address unchanged finishes the screen without a dialog and without
        // asking open screens to finish.
        unchanged.findViewById(R.id.SetingUp_Bt_Set).performClick();
        assertTrue(unchanged.isFinishing());
        assertSame(before, ShadowDialog.getLatestDialog());
        assertFalse(WorkInfo.isNeedFinish);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void aboutShowsTheVersionContactsAndCompany() {
        About_Info about = open("10001001", 4, About_Info.class);
        ListView list = about.findViewById(R.id.AboutInfo_LV);
        assertEquals(3, list.getAdapter().getCount());
        // Row 0 holds the program version, and row 1 is titled with the contact heading.
        assertTrue(((Map<String, Object>) list.getAdapter().getItem(0)).get("AIItem_Info").toString().contains("程序版本：1.0"));
        assertEquals("联系我们", ((Map<String, Object>) list.getAdapter().getItem(1)).get("AIItem_Title"));
    }

    @Test
    public void transfersAskTheTradePasswordOnceThenMoveMoneyBetweenWallets() {
        Setting setting = settingTab("10001001");
        click(setting, 1);
        // A wrong trade password shows a toast and opens nothing, and the next tap asks again.
        enterPassword("111111");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(setting).getNextStartedActivity());

        click(setting, 1);
        enterPassword("654321");
        waitUntil(() -> shadowOf(setting).peekNextStartedActivity() != null);
        Self_Transfer menu = next(setting, Self_Transfer.class);
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        shadowOf((ListView) menu.findViewById(R.id.SelfTransferMenu_LV)).performItemClick(0);
        Purse_Transfer purse = next(menu, Purse_Transfer.class);
        TextView in = purse.findViewById(R.id.PurseTransfer_TV_InEWalletMoney);
        waitUntil(() -> in.getText().length() > 0);
        select(purse, R.id.PurseTransfer_Sp_InEWalletNum, 1);
        transfer(purse, R.id.PurseTransfer_ET_MonTrans, R.id.PurseTransfer_Bt_Ok, "1");
        // One yuan moved from wallet 0 to wallet 1: 523.40 falls to 522.40 and wallet 1 rises to
        // 81.00.
        assertEquals("522.40", balance("10001001", 0));
        assertEquals("81.00", balance("10001001", 1));

        click(setting, 3);   // checked once: 资金帐户管理 opens at once
        next(setting, Manage_Fundacc.class);
    }

    @Test
    public void transferMenuOpensEachTransferForTheMainCard() {
        Self_Transfer menu = open("10001001", 1, Self_Transfer.class);
        assertOpens(menu, R.id.SelfTransferMenu_LV, Purse_Transfer.class, Card_Transfer.class, Bank_Transfer.class);
    }

    @Test
    public void transferMenuRefusesASingleUnboundAccount() {
        Self_Transfer menu = open("10002001", 1, Self_Transfer.class);
        ListView list = menu.findViewById(R.id.SelfTransferMenu_LV);
        // 10002001 has one account and no bound bank card, so card and bank transfers are refused
        // with toasts.
        shadowOf(list).performItemClick(1);
        assertEquals("本帐号只有一个帐户", ShadowToast.getTextOfLatestToast());
        shadowOf(list).performItemClick(2);
        assertEquals("当前帐户未绑定银行卡", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(menu).getNextStartedActivity());
    }

    @Test
    public void statisticsMenuOpensTheThreeQueries() {
        Query_Statistics menu = open("10001001", 2, Query_Statistics.class);
        assertOpens(menu, R.id.QueryStatistics_LV_Menu, Query_CardInfo.class, Query_Detail.class, Query_Summarize.class);
    }

    @Test
    public void fundAccountManagementIsForTheMainCardOnly() {
        // The main card's menu has a single row, opening the fund account settings.
        assertOpens(open("10001001", 3, Manage_Fundacc.class), R.id.QueryStatistics_LV_Menu, Set_FundAcc.class);

        Manage_Fundacc secondary = open("10001002", 3, Manage_Fundacc.class);
        shadowOf((ListView) secondary.findViewById(R.id.QueryStatistics_LV_Menu)).performItemClick(0);
        // A secondary card is refused with a toast and no screen is started.
        assertEquals("副卡帐户不允许设置资金帐户！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(secondary).getNextStartedActivity());
    }
}
