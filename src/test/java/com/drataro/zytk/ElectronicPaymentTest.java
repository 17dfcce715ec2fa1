/*
 * Robolectric tests drive the electronic-payment tab of a logged-in account through its grid,
 * where position 0 opens bank transfer and positions 3 and 4 open wallet and card transfer after
 * the trade-password dialog. payTab logs in and takes the tab, click presses a grid position, and
 * open also gives the trade password 654321 and follows the activity it starts. Results are read
 * from toasts, the latest dialog, list adapter rows and balance. Some tests change accounts on the
 * server through Process calls before logging in. Other tests hold one query back with SlowRoute
 * to check which reply a screen keeps.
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

import com.drataro.global.LoginInfo;
import com.drataro.global.OpenFundAccInfo;
import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The electronic-payment tab: bank transfer, and wallet and card transfers behind the trade password. */
@RunWith(RobolectricTestRunner.class)
public class ElectronicPaymentTest extends AppTestSupport {

    @Test
    public void bankTransferAsksThePasswordOnceListsTheRecordsAndSubmitsAnAmount() {
        // open waits for the started activity because the trade-password check answers
        // asynchronously.
        ElectronicPayment pay = payTab("10001001");
        Bank_Transfer bank = open(pay, 0, Bank_Transfer.class);
        ListView list = bank.findViewById(R.id.BankTransfer_LV_Record);
        // The records load after the screen opens, so the count is polled rather than read once.
        waitUntil(() -> list.getAdapter().getCount() == 3);   // the stand-in's records of today and the 2 days before
        // Row 0 holds the newest record; the amount carries the currency sign and two decimals.
        assertEquals("￥100.00", row(list, 0).get("BankItem_MonTrans"));
        // Clicking row 1 opens a detail dialog whose list rows are read by the detailMsg key: row
        // 0 is the card number and row 1 the amount, without the sign.
        list.performItemClick(null, 1, 1);
        ListView detail = ShadowDialog.getLatestDialog().findViewById(R.id.event_result_detail_list);
        assertEquals("6222020000001234", row(detail, 0).get("detailMsg"));
        assertEquals("200.00", row(detail, 1).get("detailMsg"));

        // An empty amount is refused by toast before any confirmation dialog appears.
        bank.findViewById(R.id.BankTransfer_Bt_OK).performClick();
        assertEquals("转帐金额不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.BankTransfer_ET_TransMoney)).setText(".");
        bank.findViewById(R.id.BankTransfer_Bt_OK).performClick();
        // "." passes the empty check but not the amount check, so it gets the second toast.
        assertEquals("转帐金额不合法", ShadowToast.getTextOfLatestToast());
        ((EditText) bank.findViewById(R.id.BankTransfer_ET_TransMoney)).setText("25");
        bank.findViewById(R.id.BankTransfer_Bt_OK).performClick();
        // A valid amount asks for confirmation, echoing the amount as typed: "25", not "25.00".
        assertEquals("您确定转帐25元?", message(ShadowDialog.getLatestDialog()));
        confirm();
        // After the first confirm, the submission ends in a dialog that must be confirmed too, and
        // only then is the list polled.
        dialogSaying("转账申请已提交!");
        confirm();
        // The list reloads with the new transfer, giving four rows, and the new transfer comes
        // first.
        waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("￥25.00", row(list, 0).get("BankItem_MonTrans"));

        click(pay, 0);   // the password was checked: no dialog this time
        // The screen is taken straight after the click, with no enterPassword between them.
        next(pay, Bank_Transfer.class);
    }

    /** A query left by a key press that ends while a newer one runs leaves the newer one's wait dialog up. */
    @Test
    public void bankTransferKeepsTheWaitOfTheQueryStillRunning() throws Exception {
        ElectronicPayment pay = payTab("10001001");
        // The password is given by hand instead of through open, so the screen starts inside the
        // SlowRoute block and its own opening query can be held.
        click(pay, 0);
        enterPassword("654321");
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        try (SlowRoute slow = new SlowRoute()) {
            Bank_Transfer bank = next(pay, Bank_Transfer.class);
            // leaveFirst leaves the held first query. Query then starts a newer one, and the
            // latest dialog is that newer query's wait dialog.
            slow.leaveFirst();
            bank.findViewById(R.id.BankTransfer_Bt_Query).performClick();
            Dialog wait = ShadowDialog.getLatestDialog();
            // The first reply lands while the newer query is still held; it must not close a wait
            // dialog it does not own.
            slow.endFirst();
            assertTrue(wait.isShowing());
            // Releasing the newer query lets its three records arrive, and only then does its wait
            // dialog close.
            slow.later.countDown();
            ListView list = bank.findViewById(R.id.BankTransfer_LV_Record);
            waitUntil(() -> list.getAdapter().getCount() == 3);
            assertFalse(wait.isShowing());
        }
    }

    @Test
    public void bankTransferIsRefusedWithTheCodesOwnMessages() {
        // 10001002 has no bank card bound, so the first click is refused before any password
        // prompt.
        ElectronicPayment pay = payTab("10001002");
        click(pay, 0);
        assertEquals("当前帐户未绑定银行卡", ShadowToast.getTextOfLatestToast());
        LoginInfo.BankTransState = "0";   // as a LogIn reply with the feature off leaves it
        // On the same account, clearing the feature flag gives a different refusal message.
        click(pay, 0);
        assertEquals("系统没有开通此功能", ShadowToast.getTextOfLatestToast());

        // Process.ReportLost returns 1 on success. Reporting 10001001 lost makes a fresh login to
        // it an invalid account.
        assertEquals(1, Process.ReportLost("1", "10001001", "10001001", "00654321"));
        pay = payTab("10001001");
        click(pay, 0);
        assertEquals("当前登录帐户不是有效帐户", ShadowToast.getTextOfLatestToast());
        // No refusal in this test may start a transfer screen.
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void aWrongOrEmptyTradePasswordOpensNoTransferScreen() {
        ElectronicPayment pay = payTab("10001001");
        // Card transfer with a wrong password: the check is made remotely, so the toast is waited
        // for.
        click(pay, 4);
        enterPassword("111111");
        waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        click(pay, 3);
        // An empty password is refused at once without a request, which is why no wait comes
        // before the assert.
        enterPassword("");
        assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
        // Neither failed attempt marks the trade password as checked.
        assertEquals(0, WorkInfo.TPWDCheckState);
        assertNull(shadowOf(pay).getNextStartedActivity());
    }

    @Test
    public void purseTransferMovesMoneyBetweenTwoWalletsOfTheLoginAccount() {
        // Position 3 is wallet transfer. Both wallet lists start on the login account's first
        // wallet.
        Purse_Transfer purse = open(payTab("10001001"), 3, Purse_Transfer.class);
        TextView out = purse.findViewById(R.id.PurseTransfer_TV_OutEWalletMoney);
        TextView in = purse.findViewById(R.id.PurseTransfer_TV_InEWalletMoney);
        // Wallet balances load asynchronously; the in side filling means both have loaded.
        waitUntil(() -> in.getText().length() > 0);
        assertEquals("523.40元", out.getText().toString());
        purse.findViewById(R.id.PurseTransfer_Bt_Ok).performClick();
        // With both spinners on the same wallet, OK is refused before the amount is looked at.
        assertEquals("转入转出钱包号不能相同", ShadowToast.getTextOfLatestToast());
        select(purse, R.id.PurseTransfer_Sp_InEWalletNum, 1);
        assertEquals("80.00元", in.getText().toString());
        purse.findViewById(R.id.PurseTransfer_Bt_Ok).performClick();
        assertEquals("转帐金额不能为空", ShadowToast.getTextOfLatestToast());

        // Moving 100: 523.40 - 100 = 423.40 out and 80.00 + 100 = 180.00 in, checked on screen and
        // in the stored balances.
        transfer(purse, R.id.PurseTransfer_ET_MonTrans, R.id.PurseTransfer_Bt_Ok, "100");
        assertEquals("423.40元", out.getText().toString());
        assertEquals("180.00元", in.getText().toString());
        assertEquals("423.40", balance("10001001", 0));
        assertEquals("180.00", balance("10001001", 1));
    }

    @Test
    public void cardTransferMovesMoneyFromOneLinkedAccountToAnother() {
        Card_Transfer card = open(payTab("10001001"), 4, Card_Transfer.class);
        TextView out = card.findViewById(R.id.CardTransfer_TV_OutEWalletMoney);
        TextView in = card.findViewById(R.id.CardTransfer_TV_InEWalletMoney);
        waitUntil(() -> in.getText().length() > 0);
        // At first both sides name the login account and the same wallet, so OK is refused.
        card.findViewById(R.id.CardTransfer_Bt_Ok).performClick();
        assertEquals("同一帐户转入转出钱包不能相同", ShadowToast.getTextOfLatestToast());
        select(card, R.id.CardTransfer_Sp_InAccNum, 1);   // 10001002
        // The other account's wallet balance arrives asynchronously.
        waitUntil(() -> in.getText().toString().equals("120.00元"));

        // Moving 30: 523.40 - 30 = 493.40 on 10001001 and 120.00 + 30 = 150.00 on 10001002.
        transfer(card, R.id.CardTransfer_ET_MonTrans, R.id.CardTransfer_Bt_Ok, "30");
        assertEquals("493.40元", out.getText().toString());
        assertEquals("150.00元", in.getText().toString());
        assertEquals("493.40", balance("10001001", 0));
        assertEquals("150.00", balance("10001002", 0));
    }

    /**
     * With the fund account first, the out list (which holds it) and the in list (which does not)
     * name different accounts at one position: the same-wallet check and the balance update go by
     * account number.
     */
    @Test
    public void cardTransferComparesAccountNumbersNotListPositions() {
        // The fund account opened here for 10001001 is then logged into by the number
        // OpenFundAccInfo.FundAccNum.
        assertEquals(1, Process.OpenFundAcc("10001001", "00654321"));
        Card_Transfer card = open(payTab(OpenFundAccInfo.FundAccNum), 4, Card_Transfer.class);
        TextView out = card.findViewById(R.id.CardTransfer_TV_OutEWalletMoney);
        TextView in = card.findViewById(R.id.CardTransfer_TV_InEWalletMoney);
        // The in list leaves out the login account, so its position 0 is 10001001 with 523.40.
        waitUntil(() -> in.getText().toString().equals("523.40元"));
        select(card, R.id.CardTransfer_Sp_OutAccNum, 1);   // 10001001, as the in side's position 0
        waitUntil(() -> out.getText().toString().equals("523.40元"));
        ((EditText) card.findViewById(R.id.CardTransfer_ET_MonTrans)).setText("10");
        // Out position 1 and in position 0 are the same account and wallet, and the transfer is
        // refused even though the positions differ.
        card.findViewById(R.id.CardTransfer_Bt_Ok).performClick();
        assertEquals("同一帐户转入转出钱包不能相同", ShadowToast.getTextOfLatestToast());

        select(card, R.id.CardTransfer_Sp_InAccNum, 1);   // 10001002, at the out side's position of 10001001
        waitUntil(() -> in.getText().toString().equals("120.00元"));
        // Moving 10 from 10001001 to 10001002: 523.40 - 10 = 513.40 and 120.00 + 10 = 130.00.
        transfer(card, R.id.CardTransfer_ET_MonTrans, R.id.CardTransfer_Bt_Ok, "10");
        assertEquals("513.40元", out.getText().toString());
        assertEquals("130.00元", in.getText().toString());
        assertEquals("130.00", balance("10001002", 0));
    }

    @Test
    public void cardTransferRefusesAnAmountBeyondTheBalanceAndUpdatesBothSidesWithinOneAccount() {
        Card_Transfer card = open(payTab("10001001"), 4, Card_Transfer.class);
        TextView in = card.findViewById(R.id.CardTransfer_TV_InEWalletMoney);
        waitUntil(() -> in.getText().length() > 0);
        // Out stays on wallet 0 of the login account and in moves to its wallet 1.
        select(card, R.id.CardTransfer_Sp_InEWalletNum, 1);
        ((EditText) card.findViewById(R.id.CardTransfer_ET_MonTrans)).setText("3000000000");   // beyond the int range
        card.findViewById(R.id.CardTransfer_Bt_Ok).performClick();
        // The oversized amount still reaches the balance check and is refused in a dialog, not a
        // toast.
        assertEquals("转帐失败，钱包余额不足", message(ShadowDialog.getLatestDialog()));
        confirm();

        // 100 moves from wallet 0 to wallet 1 of the same account.
        transfer(card, R.id.CardTransfer_ET_MonTrans, R.id.CardTransfer_Bt_Ok, "100");
        select(card, R.id.CardTransfer_Sp_InEWalletNum, 0);   // the wallet the money left
        // Going back to wallet 0 on the in side shows 523.40 - 100 = 423.40, so the debit is also
        // reflected on the in side when both sides are one account.
        assertEquals("423.40元", in.getText().toString());
    }

    @Test
    public void cardTransferWithoutItsWalletsChecksAndSendsNothing() {
        ElectronicPayment pay = payTab("10001001");
        click(pay, 4);
        // The password is checked before the server stops, so the screen still opens.
        enterPassword("654321");
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        server.stop();   // the wallets cannot be loaded
        Card_Transfer card = next(pay, Card_Transfer.class);
        // The wallet load fails and reports the connection failure.
        waitUntil(() -> "连接服务器失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) card.findViewById(R.id.CardTransfer_ET_MonTrans)).setText("10");
        card.findViewById(R.id.CardTransfer_Bt_Ok).performClick();
        // With no wallets loaded, OK repeats the connection toast instead of checking the amount.
        assertEquals("连接服务器失败，请检查网络", ShadowToast.getTextOfLatestToast());
        assertNull(message(ShadowDialog.getLatestDialog()));   // no check made, no confirmation asked
    }

    @Test
    public void cardTransferWithNoNormalAccountToReceiveSaysItFailed() {
        // After the fund account is opened, both linked accounts are reported lost, leaving the in
        // side with no normal account.
        assertEquals(1, Process.OpenFundAcc("10001001", "00654321"));
        assertEquals(1, Process.ReportLost("1", "10001001", "10001001", "00654321"));
        assertEquals(1, Process.ReportLost("1", "10001002", "10001001", "00654321"));
        open(payTab(OpenFundAccInfo.FundAccNum), 4, Card_Transfer.class);
        // Loading the screen alone ends in the failure toast.
        waitUntil(() -> "转帐失败".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A query left by a key press that comes back after the next one does not change what that one shows. */
    @Test
    public void cardTransferShowsTheWalletsOfTheAccountItQueried() throws Exception {
        assertEquals(1, Process.ReportLost("2", "10001003", "10001001", "00654321"));   // a third normal account
        Card_Transfer card = open(payTab("10001001"), 4, Card_Transfer.class);
        TextView out = card.findViewById(R.id.CardTransfer_TV_OutEWalletMoney);
        // The out side first shows 10001001's own balance.
        waitUntil(() -> out.getText().toString().equals("523.40元"));
        try (SlowRoute slow = new SlowRoute()) {
            // The query for 10001002 is held by SlowRoute.
            select(card, R.id.CardTransfer_Sp_OutAccNum, 1);   // 10001002
            slow.leaveFirst();
            // A newer query for 10001003 starts after the first is left.
            select(card, R.id.CardTransfer_Sp_OutAccNum, 2);   // 10001003
            slow.later.countDown();
            // The pause lets the newer reply land before the held one is released.
            Thread.sleep(500);
            slow.endFirst();   // the left query comes back last
            waitUntil(() -> !out.getText().toString().equals("523.40元"));
            // 150.00 is 10001003's balance. The late 10001002 reply, 120.00, does not overwrite
            // it.
            assertEquals("150.00元", out.getText().toString());
        }
    }

    // ------------------------------------------------------------------ helpers

    private static ElectronicPayment payTab(String accNum) {
        // The login password 123456 is used, and tab 1 is the electronic-payment tab.
        return tab(login(1, accNum, "123456"), 1, ElectronicPayment.class);
    }

    private static void click(ElectronicPayment pay, int i) {
        GridView grid = pay.findViewById(R.id.integrated_query_table);
        // The view, position and id passed are all i.
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    /** Clicks grid item i, gives the trade password and follows the screen it opens. */
    private static <T extends Activity> T open(ElectronicPayment pay, int i, Class<T> type) {
        click(pay, i);
        enterPassword("654321");
        // The trade-password check is asynchronous, so the next activity is polled for before it
        // is taken.
        waitUntil(() -> shadowOf(pay).peekNextStartedActivity() != null);
        return next(pay, type);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> row(ListView list, int i) {
        // Adapter items are maps keyed by the row's field names; the cast is unchecked.
        return (Map<String, Object>) list.getAdapter().getItem(i);
    }
}
