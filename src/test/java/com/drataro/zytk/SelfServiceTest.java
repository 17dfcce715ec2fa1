package com.drataro.zytk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.global.MutiAccQueryInfo;
import com.drataro.global.WorkInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The self-service tab (tab 2) and the screens it opens, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SelfServiceTest extends AppTestSupport {

    @Test
    public void reportsALinkedCardLostAndTheNextQueryShowsIt() {
        SelfService self = selfService("10001001");
        Report_Loss loss = open(self, 0, Report_Loss.class);
        assertEquals(List.of("10001001", "10001002"), accounts(loss, R.id.ReportLoss_LV_AccNum));   // not the lost 10001003
        ((ListView) loss.findViewById(R.id.ReportLoss_LV_AccNum)).performItemClick(null, 1, 1);
        confirm("确定挂失该卡户?");
        message("挂失成功提示").findViewById(R.id.trade_password_confirm).performClick();
        assertTrue(loss.isFinishing());

        pick(self, 0);   // the password is checked now: a new query, then the list
        waitUntil(() -> shadowOf(self).peekNextStartedActivity() != null);
        Report_Loss again = next(self, Report_Loss.class);
        assertEquals(List.of("10001001"), accounts(again, R.id.ReportLoss_LV_AccNum));
    }

    @Test
    public void cancelsTheLossOfALinkedCard() {
        SelfService self = selfService("10001001");
        Report_UnLoss unloss = open(self, 1, Report_UnLoss.class);
        assertEquals(List.of("10001003"), accounts(unloss, R.id.ReportUnLoss_LV_AccNum));
        ((ListView) unloss.findViewById(R.id.ReportUnLoss_LV_AccNum)).performItemClick(null, 0, 0);
        confirm("确定解挂该卡户?");
        message("解挂成功提示").findViewById(R.id.trade_password_confirm).performClick();
        assertTrue(unloss.isFinishing());

        pick(self, 1);
        refused(self, "没有挂失卡户");
    }

    @Test
    public void aSecondaryCardMayReportOrCancelOnlyItself() {
        SelfService self = selfService("10001002");
        Report_Loss loss = open(self, 0, Report_Loss.class);
        assertEquals(List.of("10001002"), accounts(loss, R.id.ReportLoss_LV_AccNum));
        pick(self, 1);   // 10001003 is lost, but it is not this card
        refused(self, "没有挂失卡户");
    }

    @Test
    public void changesTheQueryAndTheTradePasswordForTheNextLoginAndCheck() {
        SelfService self = selfService("10001001");
        Modify_Password modify = open(self, 2, Modify_Password.class);
        change(modify, "123456", "111222", "111222");
        message("修改成功提示").findViewById(R.id.trade_password_confirm).performClick();
        assertEquals("修改查询密码成功", ShadowToast.getTextOfLatestToast());
        assertTrue(modify.isFinishing());

        self = tab(login(1, "10001001", "111222"), 2, SelfService.class);
        pick(self, 2);   // the trade password is still checked
        modify = next(self, Modify_Password.class);
        modify.findViewById(R.id.ModifyPassword_RB_TransferPwd).performClick();
        change(modify, "654321", "135790", "135790");
        message("修改成功提示").findViewById(R.id.trade_password_confirm).performClick();
        assertEquals("修改交易密码成功", ShadowToast.getTextOfLatestToast());

        WorkInfo.TPWDCheckState = 0;   // as after a new start of the app
        pick(self, 2);
        password("654321");   // the old one is refused and opens nothing
        refused(self, "密码错误");
        assertEquals(0, WorkInfo.TPWDCheckState);
        pick(self, 2);
        checked(self, "135790", Modify_Password.class);
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheServerTheOldPassword() {
        SelfService self = selfService("10001001");
        Modify_Password modify = open(self, 2, Modify_Password.class);
        change(modify, "123456", "", "111222");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        change(modify, "123456", "111222", "111333");
        assertEquals("新密码和确认密码不一致", ShadowToast.getTextOfLatestToast());
        change(modify, "123456", "123456", "123456");
        assertEquals("新密码和原始密码不能相同", ShadowToast.getTextOfLatestToast());
        modify.findViewById(R.id.ModifyPassword_RB_TransferPwd).performClick();
        change(modify, "654321", "654321", "654321");
        assertEquals("新密码和原始密码不能相同", ShadowToast.getTextOfLatestToast());

        change(modify, "999999", "111222", "111222");   // a wrong old password goes to the server
        waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(modify.isFinishing());
        login(1, "10001001", "123456");
    }

    @Test
    public void opensDoorsFiveAPageAndShowsTheDoorPassword() {
        SelfService self = selfService("10001001");
        assertEquals("开门申请", ((Map<?, ?>) grid(self).getItemAtPosition(3)).get("item"));
        OpenDoorApply doors = open(self, 3, OpenDoorApply.class);
        TextView pages = doors.findViewById(R.id.door_apply_show_total_pages);
        waitUntil(() -> "1/3".equals(pages.getText().toString()));
        assertEquals(List.of("教学楼A座东门", "教学楼A座西门", "教学楼B座正门", "图书馆北门", "图书馆南门"), doors(doors));

        doors.findViewById(R.id.door_apply_IB_NextPage).performClick();
        waitUntil(() -> "2/3".equals(pages.getText().toString()));
        assertEquals("实验楼B座201", doors(doors).get(0));
        doors.findViewById(R.id.door_apply_IB_Last).performClick();
        waitUntil(() -> "3/3".equals(pages.getText().toString()));
        assertEquals(List.of("学生公寓3号楼西门", "行政楼正门"), doors(doors));

        ((ListView) doors.findViewById(R.id.door_apply_listview)).performItemClick(null, 1, 1);
        Dialog shown = message("密码申请成功");
        String password = ((TextView) shown.findViewById(R.id.trade_password_text1)).getText().toString();
        assertTrue(password, password.matches("\\d{6}"));
    }

    @Test
    public void opensAFundAccountSavesItsSettingsAndShowsThemNextTime() {
        SelfService self = selfService("10001001");
        assertEquals("资金设置", ((Map<?, ?>) grid(self).getItemAtPosition(4)).get("item"));
        Set_FundAcc fund = open(self, 4, Set_FundAcc.class);
        fund.findViewById(R.id.SetFundAcc_CB_OpenFunAcc).performClick();
        fund.findViewById(R.id.SetFundAcc_CB_AutoTrans).performClick();
        assertTrue(fund.findViewById(R.id.SetFundAcc_ET_MoneyTrans).isEnabled());
        setFund(fund, "50", "100");
        confirm("确定这样设置?");
        message("设置成功提示").findViewById(R.id.trade_password_confirm).performClick();
        assertTrue(fund.isFinishing());

        self = tab(login(1, "10001001", "123456"), 2, SelfService.class);
        assertTrue(java.util.Arrays.asList(MutiAccQueryInfo.AccNum).contains("70000001"));
        assertEquals("70000001", WorkInfo.FundAccNum);
        pick(self, 4);   // the password is still checked
        Set_FundAcc shown = next(self, Set_FundAcc.class);
        EditText money = shown.findViewById(R.id.SetFundAcc_ET_MoneyTrans);
        waitUntil(() -> "100".equals(money.getText().toString()));
        assertEquals("50", ((EditText) shown.findViewById(R.id.SetFundAcc_ET_Thresholds)).getText().toString());
        assertTrue(((CheckBox) shown.findViewById(R.id.SetFundAcc_CB_AutoTrans)).isChecked());
        assertTrue(((CheckBox) shown.findViewById(R.id.SetFundAcc_CB_OpenFunAcc)).isChecked());
        shown.findViewById(R.id.SetFundAcc_Bt_Set).performClick();
        assertEquals("未做改动，无需设置", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fundSettingChecksItsAmountsAndMayOpenTheAccountAlone() {
        SelfService self = selfService("10001001");
        Set_FundAcc fund = open(self, 4, Set_FundAcc.class);
        CheckBox auto = fund.findViewById(R.id.SetFundAcc_CB_AutoTrans);
        assertFalse(auto.isChecked());
        assertFalse(fund.findViewById(R.id.SetFundAcc_ET_Thresholds).isEnabled());
        fund.findViewById(R.id.SetFundAcc_CB_OpenFunAcc).performClick();
        auto.performClick();
        assertTrue(fund.findViewById(R.id.SetFundAcc_ET_Thresholds).isEnabled());
        setFund(fund, "50", "0");
        assertEquals("划拨金额不能为0", ShadowToast.getTextOfLatestToast());
        setFund(fund, "50", "50");
        assertEquals("转账金额必须大于阈值", ShadowToast.getTextOfLatestToast());

        auto.performClick();
        setFund(fund, "", "");   // no amounts: the account is opened alone
        confirm("确定这样设置?");
        message("设置成功提示");
        assertEquals(1, WorkInfo.iOpenFundAccState);
        assertEquals("70000001", WorkInfo.FundAccNum);
    }

    // ------------------------------------------------------------------ helpers

    private static SelfService selfService(String accNum) {
        return tab(login(1, accNum, "123456"), 2, SelfService.class);
    }

    private static GridView grid(SelfService self) {
        return self.findViewById(R.id.integrated_query_table);
    }

    private static void pick(SelfService self, int i) {
        GridView grid = grid(self);
        grid.performItemClick(grid.getChildAt(i), i, i);
    }

    /** The latest dialog once it is showing and holds the view id. */
    private static Dialog dialogWith(int id, String text) {
        waitUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            TextView v = d == null || !d.isShowing() ? null : d.findViewById(id);
            return v != null && (text == null || text.equals(v.getText().toString()));
        });
        return ShadowDialog.getLatestDialog();
    }

    /** Types the trade password into the check dialog and confirms it. */
    private static void password(String pwd) {
        Dialog d = dialogWith(R.id.trade_password_input, null);
        ((EditText) d.findViewById(R.id.trade_password_input)).setText(pwd);
        d.findViewById(R.id.trade_password_confirm).performClick();
    }

    /** Picks grid item i, passes the trade password check and follows to the screen it opens. */
    private static <T extends Activity> T open(SelfService self, int i, Class<T> type) {
        pick(self, i);
        return checked(self, "654321", type);
    }

    /** Passes the trade password check and follows to the screen it opens. */
    private static <T extends Activity> T checked(SelfService self, String pwd, Class<T> type) {
        password(pwd);
        waitUntil(() -> shadowOf(self).peekNextStartedActivity() != null);
        return next(self, type);
    }

    /** Waits for the toast and sees that nothing was opened. */
    private static void refused(SelfService self, String toast) {
        waitUntil(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(self).peekNextStartedActivity());
    }

    private static Dialog message(String title) {
        return dialogWith(R.id.trade_password_text, title);
    }

    /** Confirms the dialog that asks the question. */
    private static void confirm(String question) {
        dialogWith(R.id.trade_password_text1, question).findViewById(R.id.trade_password_confirm).performClick();
    }

    /** What the list shows in view id, row by row. */
    private static List<String> shown(Activity screen, int list, int id) {
        ListView view = screen.findViewById(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            rows.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(id)).getText().toString());
        }
        return rows;
    }

    private static List<String> accounts(Activity screen, int list) {
        return shown(screen, list, R.id.accnum_reportitem);
    }

    private static List<String> doors(OpenDoorApply screen) {
        return shown(screen, R.id.door_apply_listview, R.id.door_name);
    }

    private static void change(Modify_Password modify, String old, String nw, String ok) {
        ((EditText) modify.findViewById(R.id.ModifyPassword_ET_OldPwd)).setText(old);
        ((EditText) modify.findViewById(R.id.ModifyPassword_ET_NewPwd)).setText(nw);
        ((EditText) modify.findViewById(R.id.ModifyPassword_ET_OkPwd)).setText(ok);
        modify.findViewById(R.id.ModifyPassword_Bt_Ok).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        TextView q = d == null || !d.isShowing() ? null : d.findViewById(R.id.trade_password_text1);
        if (q != null && "确认修改密码?".equals(q.getText().toString())) {
            d.findViewById(R.id.trade_password_confirm).performClick();
        }
    }

    private static void setFund(Set_FundAcc fund, String thresholds, String money) {
        ((EditText) fund.findViewById(R.id.SetFundAcc_ET_Thresholds)).setText(thresholds);
        ((EditText) fund.findViewById(R.id.SetFundAcc_ET_MoneyTrans)).setText(money);
        fund.findViewById(R.id.SetFundAcc_Bt_Set).performClick();
    }
}
