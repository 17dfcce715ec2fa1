/*
 * Drives the five screens of the integrated query tab through their UI against a local campus card
 * server and checks what their lists and pagers show. Each test logs in, taps one grid cell
 * through open, then acts through click, pick and pickDate. Each of those three waits in settle
 * until no query progress dialog remains before anything is asserted. Rows are read by asking the
 * list's adapter for a fresh row view, and pager text reads as empty when the pager is hidden.
 * Expected dates, day counts and page counts are all derived from TODAY, so the data they check
 * depends on the day the suite runs.
 */
package com.drataro.zytk;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.drataro.global.WorkInfo;
import com.drataro.process.Process;

import java.time.LocalDate;
import java.time.YearMonth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The IntegratedQuery tab's five screens against the stand-in server, logged in as 10001001. */
@RunWith(RobolectricTestRunner.class)
public class QueryTabTest extends AppTestSupport {

    /**
     * Read once when the class loads; every expected date, month length and page count below is
     * computed from this single value.
     */
    private static final LocalDate TODAY = LocalDate.now();

    @Test
    public void cardInfoShowsTheFirstAccountAndAnotherPickedOne() {
        // Grid cell 0 opens card information, and its first query has finished once open returns.
        Query_CardInfo s = open(0, Query_CardInfo.class);
        ListView info = s.findViewById(R.id.QueryCardInfo_LV_AccInfo), wallets = s.findViewById(R.id.QueryCardInfo_LV_BurseInfo);
        assertEquals(View.VISIBLE, s.findViewById(R.id.query_cardinfo_purseinfo).getVisibility());
        // Five account detail rows; row 0 shows the card number, and row 1 shows the card state
        // and its main or secondary role in two views.
        assertEquals(5, info.getAdapter().getCount());
        assertEquals("10001001", text(info, 0, R.id.card_info1));
        assertEquals("有效卡", text(info, 1, R.id.card_info1));
        assertEquals("主卡", text(info, 1, R.id.card_info2));
        assertEquals(3, wallets.getAdapter().getCount());
        assertEquals("523.40", text(wallets, 0, R.id.CardBurseItem_MonDBCurr));

        // Row 2 of the account picker is 10001003, a lost secondary card with a single wallet, so
        // both lists must be rebuilt for the new account.
        pick(s, R.id.QueryCardInfo_Sp_AccName, 2);
        assertEquals("10001003", text(info, 0, R.id.card_info1));
        assertEquals("挂失卡", text(info, 1, R.id.card_info1));
        assertEquals("副卡", text(info, 1, R.id.card_info2));
        assertEquals(1, wallets.getAdapter().getCount());
        assertEquals("150.00", text(wallets, 0, R.id.CardBurseItem_MonDBCurr));
    }

    @Test
    public void detailsPageThroughCurrentRecordsAndShowARowsFields() {
        // Grid cell 1 opens transaction details, which start on the current records of the first
        // account.
        Query_Detail s = open(1, Query_Detail.class);
        ListView list = s.findViewById(R.id.QueryDetail_LV_Record);
        // 7 current days, 3 records a day, newest first: 21 records on 5 pages
        assertPage(s, "1/5", 5);
        assertEquals("充值", text(list, 0, R.id.qditem_transfertype));
        assertEquals(TODAY.toString(), text(list, 0, R.id.qditem_transfertime1));
        assertEquals("18:00:00", text(list, 0, R.id.qditem_transfertime2));
        assertEquals("￥50.00", text(list, 0, R.id.qditem_transfermoney));
        click(s, R.id.QueryDetail_IB_NextPage);
        assertPage(s, "2/5", 5);
        assertEquals("早餐消费", text(list, 0, R.id.qditem_transfertype));
        assertEquals("￥-4.00", text(list, 0, R.id.qditem_transfermoney));
        click(s, R.id.QueryDetail_IB_Last);
        // The last page holds the 21st record alone, since 21 - 4 * 5 = 1, and that record is the
        // oldest day shown, six days back.
        assertPage(s, "5/5", 1);
        assertEquals(TODAY.minusDays(6).toString(), text(list, 0, R.id.qditem_transfertime1));
        click(s, R.id.QueryDetail_IB_BackPage);
        assertPage(s, "4/5", 5);
        click(s, R.id.QueryDetail_IB_Front);
        assertPage(s, "1/5", 5);

        // Tapping a row opens a dialog listing that record's eight fields; row 4 is the balance
        // after the transaction.
        list.performItemClick(null, 0, 0);
        ListView detail = ShadowDialog.getLatestDialog().findViewById(R.id.event_result_detail_list);
        assertEquals(8, detail.getAdapter().getCount());
        assertEquals("参考余额:", text(detail, 4, R.id.detail_promt));
        assertEquals("523.40", text(detail, 4, R.id.detail_msg));

        // Another account keeps the same paging but has a different balance in its first record's
        // detail.
        pick(s, R.id.QueryDetail_Sp_AccName, 1);
        assertPage(s, "1/5", 5);
        list.performItemClick(null, 0, 0);
        detail = ShadowDialog.getLatestDialog().findViewById(R.id.event_result_detail_list);
        assertEquals("120.00", text(detail, 4, R.id.detail_msg));
    }

    @Test
    public void historyAcceptsASingleDayAndRefusesABeginAfterTheEnd() {
        Query_Detail s = open(1, Query_Detail.class);
        // The history button starts a query at once, before any dates have been picked.
        click(s, R.id.QueryDetail_RB_History);
        pickDate(s, R.id.QueryDetail_Bt_BeginDate, TODAY.minusDays(1));
        // With only the begin date moved to yesterday, the range still spans more than one day,
        // giving two pages.
        assertPage(s, "1/2", 5);
        pickDate(s, R.id.QueryDetail_Bt_EndDate, TODAY.minusDays(1));
        // With begin and end both set to yesterday, the three records of one day fit on one page,
        // so pageText returns an empty string for the hidden pager.
        assertPage(s, "", 3);
        assertEquals(View.GONE, s.findViewById(R.id.QueryDetail_IB_NextPage).getVisibility());
        // An end date before the begin date is refused with a toast, and the list keeps the
        // previous three rows.
        pickDate(s, R.id.QueryDetail_Bt_EndDate, TODAY.minusDays(2));
        assertEquals("设置开始时间超出范围", ShadowToast.getTextOfLatestToast());
        assertPage(s, "", 3);
    }

    @Test
    public void aFailedDetailQueryShowsTheMessageAndHidesThePaging() {
        Query_Detail s = open(1, Query_Detail.class);
        // Nothing listens on port 1 of the local host, so the next query fails to connect.
        WorkInfo.ServerHttpAddress = "http://127.0.0.1:1/";
        click(s, R.id.QueryDetail_RB_History);
        assertEquals("连接服务器失败，请检查网络", ShadowToast.getTextOfLatestToast());
        // The failed query leaves the list empty, and the pager label is hidden rather than left
        // with stale text.
        assertPage(s, "", 0);
        assertEquals(View.GONE, s.findViewById(R.id.QueryDetail_TV_Page).getVisibility());
    }

    @Test
    public void monthlySumsPerFeeForAPickedAccountAndMonth() {
        // A bank transfer made directly first adds a fee type this month, which the summary must
        // list last with its amount.
        assertEquals(1, Process.BankTransfer("10001001", "100.00", "00654321"));
        Query_Summarize s = open(2, Query_Summarize.class);
        ListView list = s.findViewById(R.id.QuerySummarize_LV_Record);
        int rows = list.getAdapter().getCount();
        assertEquals("1", text(list, 0, R.id.qditem_id));
        assertEquals("银行转账", text(list, rows - 1, R.id.qsitem_FeeName));
        assertEquals("100.00", text(list, rows - 1, R.id.qsitem_MonSum));
        // The first column numbers rows from 1, so the last row's number equals the row count.
        assertEquals(String.valueOf(rows), text(list, rows - 1, R.id.qditem_id));

        pick(s, R.id.QuerySummarize_Sp_AccName, 1);
        // The second account lacks the bank transfer row, so its summary is one row shorter.
        assertEquals(rows - 1, list.getAdapter().getCount());

        // Two months back from the current month, e.g. March when run in May.
        YearMonth back2 = YearMonth.from(TODAY).minusMonths(2);
        pick(s, R.id.QuerySummarize_Sp_Month, 2);
        // The month button shows the picked month's number followed by 月.
        assertEquals(back2.getMonthValue() + "月", ((TextView) s.findViewById(R.id.QuerySummarize_Sp_Month)).getText().toString());
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("午餐消费", text(list, 1, R.id.qsitem_FeeName));
        // The concession sum of the second row must equal the number of days in that month, e.g.
        // 30.00 for a 30-day month.
        assertEquals(back2.lengthOfMonth() + ".00", text(list, 1, R.id.qsitem_ConcessionsMonSum));
    }

    @Test
    public void aMonthPickedAgainAfterItsQueryWasCancelledIsQueried() {
        Query_Summarize s = open(2, Query_Summarize.class);
        ListView list = s.findViewById(R.id.QuerySummarize_LV_Record);
        // The first pick of month row 2 is cancelled while its query is running.
        cancelQuery(() -> {
            s.findViewById(R.id.QuerySummarize_Sp_Month).performClick();
            ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.pop_item_list)).performItemClick(null, 2, 2);
        });
        // Picking the same row again must still start a query, rather than being skipped because
        // the row looks already chosen.
        pick(s, R.id.QuerySummarize_Sp_Month, 2);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals(YearMonth.from(TODAY).minusMonths(2).lengthOfMonth() + ".00", text(list, 1, R.id.qsitem_ConcessionsMonSum));
    }

    @Test
    public void cardSwipesOfThisMonthFiveAPage() {
        QueryEventRecord s = open(3, QueryEventRecord.class);
        // Integer ceiling of 6 * day / 5. On the 10th, 60 records give (60 + 4) / 5 = 12 pages; on
        // the 7th, 42 give 46 / 5 = 9.
        int pages = (6 * TODAY.getDayOfMonth() + 4) / 5;
        assertEquals("第1页    共" + pages + "页", pageText(s, R.id.queryeventrecord_show_total_pages));
        assertEquals(5, s.getListView().getAdapter().getCount());
        // The newest swipe of today opens page 1, and page 2 starts with an earlier swipe of the
        // same day.
        assertEquals(TODAY + " 22:10:00", text(s.getListView(), 0, R.id.time));
        assertEquals("学生公寓3号楼东门", text(s.getListView(), 0, R.id.where));
        click(s, R.id.queryeventrecord_IB_NextPage);
        assertEquals("第2页    共" + pages + "页", pageText(s, R.id.queryeventrecord_show_total_pages));
        assertEquals(TODAY + " 07:50:00", text(s.getListView(), 0, R.id.time));
    }

    @Test
    public void attendanceSummaryShowsDayTotalsAndADaysDetails() {
        QueryEventRecord s = open(3, QueryEventRecord.class);
        // Switches to the attendance summary, whose totals list has four rows and whose main list
        // has one row per day, newest first.
        click(s, R.id.query_total);
        ListView totals = s.findViewById(R.id.query_checkresult_total);
        assertEquals(4, totals.getAdapter().getCount());
        assertEquals("应到次数: ", text(totals, 0, R.id.str_segment_left));
        // The count of expected check-ins is twice the day of the month, i.e. two per day so far.
        assertEquals(String.valueOf(2 * TODAY.getDayOfMonth()), text(totals, 0, R.id.promt_msg_left));
        assertEquals(TODAY.toString(), text(s.getListView(), 0, R.id.query_event_result_detail_text));

        // Tapping a day opens an eleven-row detail dialog; row 0 is the date and row 2 the day's
        // result.
        s.getListView().performItemClick(null, 0, 0);
        ListView detail = ShadowDialog.getLatestDialog().findViewById(R.id.event_result_detail_list);
        assertEquals(11, detail.getAdapter().getCount());
        assertEquals(TODAY.toString(), text(detail, 0, R.id.detail_msg));
        assertEquals("正常", text(detail, 2, R.id.detail_msg));
    }

    @Test
    public void aNewSummaryRangeStartsAtTheFirstPage() {
        QueryEventRecord s = open(3, QueryEventRecord.class);
        click(s, R.id.query_total);
        // Twenty days back through today is 21 days, so five rows a page gives 5 pages and a last
        // page with one row.
        pickDate(s, R.id.begin_data, TODAY.minusDays(20));
        assertEquals("第1页    共5页", pageText(s, R.id.queryeventrecord_show_total_pages));
        click(s, R.id.queryeventrecord_IB_Last);
        assertEquals(1, s.getListView().getAdapter().getCount());
        // Moving the begin date while on the last page must reset to page 1; eight days give two
        // pages.
        pickDate(s, R.id.begin_data, TODAY.minusDays(7));
        assertEquals("第1页    共2页", pageText(s, R.id.queryeventrecord_show_total_pages));
        assertEquals(TODAY.toString(), text(s.getListView(), 0, R.id.query_event_result_detail_text));
        click(s, R.id.queryeventrecord_IB_Last);
        // With begin seven days back and end three days back, the range is five days on one page,
        // and the newest day, the end date, comes first.
        pickDate(s, R.id.ending_data, TODAY.minusDays(3));
        assertEquals(5, s.getListView().getAdapter().getCount());
        assertEquals(TODAY.minusDays(3).toString(), text(s.getListView(), 0, R.id.query_event_result_detail_text));
    }

    @Test
    public void doorRightsFiveAPage() {
        QueryAccountDoor s = open(4, QueryAccountDoor.class);
        // Twelve door rights, five a page: 5 + 5 + 2 rows across three pages.
        assertEquals("第1页    共3页", pageText(s, R.id.queryaccountdoor_show_total_pages));
        assertEquals("教学楼A座东门", text(s.getListView(), 0, R.id.door_name));
        assertEquals("06:00-22:30", text(s.getListView(), 0, R.id.usual_period));
        click(s, R.id.queryaccountdoor_IB_NextPage);
        assertEquals("第2页    共3页", pageText(s, R.id.queryaccountdoor_show_total_pages));
        assertEquals("实验楼B座201", text(s.getListView(), 0, R.id.door_name));
        click(s, R.id.queryaccountdoor_IB_Last);
        assertEquals(2, s.getListView().getAdapter().getCount());
        assertEquals("行政楼正门", text(s.getListView(), 1, R.id.door_name));
    }

    @Test
    public void doorRightsKeepTheShownPageWhenItsLoadIsCancelledWithBack() {
        QueryAccountDoor s = open(4, QueryAccountDoor.class);
        // Loading the last page is cancelled while it is running, so the pager and the rows of
        // page 1 must stay unchanged.
        cancelQuery(() -> s.findViewById(R.id.queryaccountdoor_IB_Last).performClick());
        assertEquals("第1页    共3页", pageText(s, R.id.queryaccountdoor_show_total_pages));
        assertEquals(5, s.getListView().getAdapter().getCount());
        assertEquals("教学楼A座东门", text(s.getListView(), 0, R.id.door_name));
    }

    /** Logs in as 10001001, opens grid item i of the query tab and waits for its first query. */
    private <T extends Activity> T open(int i, Class<T> type) {
        // Tab 0 of the main screen after login is the query tab, whose grid lists the five query
        // screens.
        IntegratedQuery q = tab(login(1, "10001001", "123456"), 0, IntegratedQuery.class);
        GridView grid = q.findViewById(R.id.integrated_query_table);
        // The clicked cell's view is passed along with the position, so the screen is handled as
        // for a real tap.
        grid.performItemClick(grid.getChildAt(i), i, i);
        T s = next(q, type);
        settle();
        return s;
    }

    /** Waits until no wait dialog of a query is showing. */
    private static void settle() {
        // Only progress dialogs count, because detail and picker dialogs may stay open while a
        // test reads them.
        waitUntil(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
    }

    private static void click(Activity s, int id) {
        s.findViewById(id).performClick();
        settle();
    }

    /** Opens a SpinnerPopWindow from the button and picks a row. */
    private static void pick(Activity s, int button, int row) {
        s.findViewById(button).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.pop_item_list);
        list.performItemClick(null, row, row);
        settle();
    }

    /** Opens the TimeChooseDialog from the button, sets the date and confirms. */
    private static void pickDate(Activity s, int button, LocalDate d) {
        s.findViewById(button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dialog.findViewById(R.id.date_picker_confirm).performClick();
        settle();
    }

    private static void assertPage(Query_Detail s, String page, int rows) {
        assertEquals(page, pageText(s, R.id.QueryDetail_TV_Page));
        assertEquals(rows, ((ListView) s.findViewById(R.id.QueryDetail_LV_Record)).getAdapter().getCount());
    }

    private static String pageText(Activity s, int id) {
        TextView t = s.findViewById(id);
        // A hidden pager reads as an empty string, so tests can assert an empty string to check
        // that the pager is hidden.
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    /** The text a list row shows in the view with the given id. */
    private static String text(ListView list, int row, int id) {
        // A new row view is built from the adapter with no recycled view, so rows can be read
        // without the list being laid out or scrolled.
        TextView t = list.getAdapter().getView(row, null, list).findViewById(id);
        return t.getText().toString();
    }
}
