/*
 * Drives the card's money screens end to end under Robolectric against the server held by the base
 * class. Each test logs in, builds an activity, fills its fields and clicks confirm, then checks
 * both what the screen shows and what the server recorded. Amounts are typed in yuan but the
 * server keeps cents, so a typed 12.5 becomes 1250 moved and a stored 15000 shows as 150.00. A row
 * tap hands an Intent to the shared text screen, and the helpers at the bottom open that screen to
 * read the HTML it loads. Loading is asynchronous, so every read of a list, balance or dialog
 * waits first.
 */
package com.brameza.ocsp.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.brameza.ocsp.controllers.AsyncLoginService;
import com.brameza.ocsp.controllers.AsyncOcsCurrentTrjnService;
import com.brameza.ocsp.models.Journal;
import com.brameza.ocsp.models.JournalResult;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Map;

public class MoneyJobsTest extends AppTestBase {

	@Test
	public void currentTransactionsListAndDetail() {
		login();
		CurrentTrjnActivity cur = Robolectric.buildActivity(CurrentTrjnActivity.class).setup().get();
		ListView list = (ListView) cur.findViewById(R.id.current_trjn_list);
		// The list is filled by an asynchronous call, so the adapter stays null until the reply
		// arrives; reading the count before that would fail.
		waitFor(() -> list.getAdapter() != null);
		// The action bar title carries the row count, here two entries for the default student.
		assertEquals("流水=>2条", cur.getSupportActionBar().getTitle());
		assertEquals(2, list.getAdapter().getCount());
		// Tapping row 0 starts the detail screen, and the Intent's Title and Content extras are
		// what that screen renders.
		Intent detail = tap(cur, list, 0);
		assertEquals("当前流水详细", detail.getStringExtra("Title"));
		// Amount and balance are stored in cents and shown with two decimals. The time carries
		// today's date, so the expected text is built with LocalDate.now().
		assertEquals("账        号:20230001\n交易类型:淋浴\n交易金额:-3.00\n卡  余  额:150.00\n交易时间:"
				+ LocalDate.now() + " 00:00:02\n发生地点:第三浴室", detail.getStringExtra("Content"));
		assertTrue(shown(detail).contains("150.00"));
		// entries that give no row (none, or no amount) do not shift the rows' details
		Journal paid = new Journal();
		paid.TranName = "网费缴费";
		paid.TranAmt = "-3000";
		JournalResult reply = new JournalResult();
		reply.obj = Arrays.asList(null, new Journal(), paid);
		// Feeding the reply straight to the service's listener rebuilds the list without a server
		// call.
		AsyncOcsCurrentTrjnService.getInstance().recvDataListener.onRecvSuccess(reply);
		assertEquals(1, list.getAdapter().getCount());
		// The stored -3000 cents shows as -30.00, which proves row 0 maps to the paid entry and
		// not to the skipped ones before it.
		assertTrue(tap(cur, list, 0).getStringExtra("Content").contains("交易类型:网费缴费\n交易金额:-30.00"));

		// A second student with no journal is logged in, so the next screen gets an empty reply.
		loginAs("20230003", "ww1234");
		CurrentTrjnActivity none = Robolectric.buildActivity(CurrentTrjnActivity.class).setup().get();
		// An empty reply raises the empty-result dialog and still sets the title, with a count of
		// zero.
		assertEquals("当前流水查询|结果为空", waitForDialog("结果为空"));
		assertEquals("流水=>0条", none.getSupportActionBar().getTitle());
	}

	@Test
	public void historyTransactionsChecksDatesThenLists() {
		login();
		// begin is six days back, so a period ending today spans six days, inside the limit
		// checked below.
		LocalDate begin = LocalDate.now().minusDays(6);
		BeforeHistoryTrjnFirstActivity first = Robolectric.buildActivity(BeforeHistoryTrjnFirstActivity.class).setup().get();
		// The first screen takes the start date, and its OK button only moves on to the end-date
		// screen, whose Intent is taken from the shadow.
		pick(first, R.id.before_history_trjn_first_begin_date_picker, begin);
		first.findViewById(R.id.before_history_trjn_first_ok_btn).performClick();
		Intent toEnd = shadowOf(first).getNextStartedActivity();
		assertEquals(BeforeHistoryTrjnActivity.class.getName(), toEnd.getComponent().getClassName());

		BeforeHistoryTrjnActivity end = Robolectric.buildActivity(BeforeHistoryTrjnActivity.class, toEnd).setup().get();
		// An end date three days before begin is refused.
		pick(end, R.id.before_history_trjn_end_date_picker, begin.minusDays(3));
		end.findViewById(R.id.before_history_trjn_ok_btn).performClick();
		assertEquals("提示信息|结束日期必须大于开始日期", dialogMessage());
		// An end date twenty days after begin is at or over the fifteen-day limit and is refused;
		// neither refusal starts an activity.
		pick(end, R.id.before_history_trjn_end_date_picker, begin.plusDays(20));
		end.findViewById(R.id.before_history_trjn_ok_btn).performClick();
		assertEquals("提示信息|查询时间段应小于15天", dialogMessage());
		assertNull(shadowOf(end).getNextStartedActivity());
		// Today passes both checks and starts the list screen.
		pick(end, R.id.before_history_trjn_end_date_picker, LocalDate.now());
		end.findViewById(R.id.before_history_trjn_ok_btn).performClick();
		Intent toList = shadowOf(end).getNextStartedActivity();

		HistoryTrjnActivity hist = Robolectric.buildActivity(HistoryTrjnActivity.class, toList).setup().get();
		ListView list = (ListView) hist.findViewById(R.id.history_trjn_list);
		waitFor(() -> list.getAdapter() != null);
		// The query sends its dates as BASIC_ISO_DATE, that is yyyyMMdd, in the starttime and
		// endtime parameters of request 001006.
		String fmt = DateTimeFormatter.BASIC_ISO_DATE.format(begin);
		assertEquals(fmt, server.lastParams("001006").get("starttime"));
		assertEquals(DateTimeFormatter.BASIC_ISO_DATE.format(LocalDate.now()), server.lastParams("001006").get("endtime"));
		assertEquals("流水=>4条", hist.getSupportActionBar().getTitle());
		// Row 3 is the bank transfer, whose detail text shows the 50.00 credit and the 174.50
		// balance after it.
		Intent detail = tap(hist, list, 3);
		assertEquals("历史流水详细", detail.getStringExtra("Title"));
		assertTrue(detail.getStringExtra("Content").contains("交易类型:银行转账\n交易金额:50.00\n卡  余  额:174.50"));
	}

	@Test
	public void airRechargeMovesMoneyToTheOtherStudent() {
		login();
		AirRechargeActivity air = Robolectric.buildActivity(AirRechargeActivity.class).setup().get();
		TextView balance = (TextView) air.findViewById(R.id.air_recharge_card_balance_text);
		// The balance text stays empty until the card query returns.
		waitFor(() -> balance.getText().length() > 0);
		assertEquals("校园卡内余额：150.00", balance.getText().toString());
		type(air, R.id.air_recharge_to_idno_edit, "20230002");
		type(air, R.id.air_recharge_to_name_edit, "李四");
		type(air, R.id.air_recharge_pay_pwd_edit, "222222");
		type(air, R.id.air_recharge_money_edit, "12.5");
		air.findViewById(R.id.air_recharge_ok_btn).performClick();
		assertEquals("空中加油|转账成功\n转账金额:12.5", waitForDialog("转账成功"));
		// The sender loses 1250 cents, going from 15000 to 13750, and the receiver gains them,
		// going from 8000 to 9250.
		assertEquals(15000 - 1250, server.cardBalance(STUDENT));
		assertEquals(8000 + 1250, server.cardBalance("20230002"));
		// Index 0 of each journal is the newest entry. The sender's amount is negative, and the
		// receiver's is positive and named after the sender with a "from" prefix.
		assertEquals("-1250", server.journal(STUDENT).get(0).get("TranAmt"));
		assertEquals("来自张三", server.journal("20230002").get(0).get("MercName"));
		assertEquals("1250", server.journal("20230002").get(0).get("TranAmt"));
	}

	@Test
	public void airRechargeRefusesBadAmountAndWrongPassword() {
		login();
		AirRechargeActivity air = Robolectric.buildActivity(AirRechargeActivity.class).setup().get();
		TextView balance = (TextView) air.findViewById(R.id.air_recharge_card_balance_text);
		waitFor(() -> balance.getText().length() > 0);
		type(air, R.id.air_recharge_to_idno_edit, "20230002");
		type(air, R.id.air_recharge_to_name_edit, "李四");
		type(air, R.id.air_recharge_pay_pwd_edit, "222222");
		// "1..2" has two points, so the amount check refuses it before any request is sent.
		type(air, R.id.air_recharge_money_edit, "1..2");
		// The request count taken before the click shows that the refused amount sent nothing.
		int sent = server.requests().size();
		air.findViewById(R.id.air_recharge_ok_btn).performClick();
		assertEquals("提示信息|金额必须是数字和\".\"", dialogMessage());
		assertEquals(sent, server.requests().size());

		type(air, R.id.air_recharge_money_edit, "12");
		// A valid amount with a wrong pay password does reach the server, which refuses it.
		type(air, R.id.air_recharge_pay_pwd_edit, "000000");
		air.findViewById(R.id.air_recharge_ok_btn).performClick();
		assertEquals("提示信息|操作不成功请再试:支付密码错误", waitForDialog("支付密码错误"));
		// The server's refusal closes the screen, and both balances stay as they were.
		assertTrue(air.isFinishing());
		assertEquals(15000, server.cardBalance(STUDENT));
		assertEquals(8000, server.cardBalance("20230002"));
	}

	@Test
	public void bankCardBalanceShowsOnTextScreen() {
		login();
		BankCardInfoActivity bank = Robolectric.buildActivity(BankCardInfoActivity.class).setup().get();
		type(bank, R.id.bank_card_info_query_pwd_edit, "111111");
		bank.findViewById(R.id.bank_card_info_ok_btn).performClick();
		// The query returns asynchronously. peek waits without taking the Intent, and get then
		// consumes it.
		waitFor(() -> shadowOf(bank).peekNextStartedActivity() != null);
		Intent text = shadowOf(bank).getNextStartedActivity();
		assertEquals("银行卡号：6222020200001234567\n银行卡余额：5000.00", text.getStringExtra("Content"));
		String html = shown(text);
		// The shown HTML must carry both the card number and the balance from the Content extra.
		assertTrue(html.contains("6222020200001234567") && html.contains("5000.00"));
	}

	@Test
	public void bankToCardTransfer() {
		login();
		BankToCardActivity b2c = Robolectric.buildActivity(BankToCardActivity.class).setup().get();
		pay(b2c, R.id.bank_to_card_card_balance_text, R.id.bank_to_card_money_edit, R.id.bank_to_card_pay_pwd_edit,
				R.id.bank_to_card_ok_btn, "100");
		assertEquals("银行转账|转账成功\n转账金额:100", waitForDialog("转账成功"));
		// 100 yuan is 10000 cents, so the card goes from 15000 to 25000 and the bank from 500000
		// to 490000. The journal entry is positive and carries the new card balance.
		assertEquals(15000 + 10000, server.cardBalance(STUDENT));
		assertEquals(500000 - 10000, server.bankBalance(STUDENT));
		assertEntry("银行转账", "10000", "25000");
		// an amount past the int range in thousandths still goes as a positive one, refused for balance
		type(b2c, R.id.bank_to_card_money_edit, "3000000");
		b2c.findViewById(R.id.bank_to_card_ok_btn).performClick();
		assertTrue(waitForDialog("银行卡余额不足").contains("操作不成功"));
		assertEquals(25000, server.cardBalance(STUDENT));
		assertEquals(490000, server.bankBalance(STUDENT));
	}

	@Test
	public void powerFeeIsPaidAndRoomRemembered() {
		login();
		PayPowerFeeActivity fee = Robolectric.buildActivity(PayPowerFeeActivity.class).setup().get();
		type(fee, R.id.pay_power_fee_building_edit, "2");
		type(fee, R.id.pay_power_fee_room_edit, "301");
		pay(fee, R.id.pay_power_fee_card_balance_text, R.id.pay_power_fee_money_edit, R.id.pay_power_fee_pay_pwd_edit,
				R.id.pay_power_fee_ok_btn, "20.5");
		assertEquals("电费缴费|电费缴费成功\n电费金额:20.5", waitForDialog("电费缴费成功"));
		// 20.5 yuan is 2050 cents, and 15000 minus 2050 leaves 12950, recorded as a negative
		// entry.
		assertEquals(15000 - 2050, server.cardBalance(STUDENT));
		assertEntry("电费缴费", "-2050", "12950");
		// The entry's merchant name is built from the building and room typed above.
		assertEquals("2号楼301室", server.journal(STUDENT).get(0).get("MercName"));

		// A fresh screen refills building and room from the last payment.
		PayPowerFeeActivity again = Robolectric.buildActivity(PayPowerFeeActivity.class).setup().get();
		assertEquals("2", ((EditText) again.findViewById(R.id.pay_power_fee_building_edit)).getText().toString());
		assertEquals("301", ((EditText) again.findViewById(R.id.pay_power_fee_room_edit)).getText().toString());
	}

	@Test
	public void networkFeeIsPaid() {
		login();
		PayNetworkFeeActivity fee = Robolectric.buildActivity(PayNetworkFeeActivity.class).setup().get();
		pay(fee, R.id.pay_network_fee_card_balance_text, R.id.pay_network_fee_money_edit, R.id.pay_network_fee_pay_pwd_edit,
				R.id.pay_network_fee_ok_btn, "30");
		assertEquals("网费缴费|网费缴费成功\n网费金额:30", waitForDialog("网费缴费成功"));
		// 30 yuan is 3000 cents, which leaves 12000.
		assertEquals(15000 - 3000, server.cardBalance(STUDENT));
		assertEntry("网费缴费", "-3000", "12000");
	}

	/** Waits for the card balance, then types the amount and 张三's pay password and confirms. */
	private void pay(SherlockActivity a, int balanceId, int moneyId, int pwdId, int okId, String yuan) {
		TextView balance = (TextView) a.findViewById(balanceId);
		// The balance field fills only after the card query, so the amount is typed only once
		// 150.00 shows.
		waitFor(() -> balance.getText().length() > 0);
		assertEquals("校园卡内余额：150.00", balance.getText().toString());
		type(a, moneyId, yuan);
		type(a, pwdId, "222222");
		a.findViewById(okId).performClick();
	}

	private void assertEntry(String name, String amount, String balanceAfter) {
		// Index 0 is taken as the newest journal entry, the one the payment just wrote. Amount and
		// balance are strings in cents.
		Map<String, String> e = server.journal(STUDENT).get(0);
		assertEquals(name, e.get("TranName"));
		assertEquals(amount, e.get("TranAmt"));
		assertEquals(balanceAfter, e.get("CardBalance"));
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * LocalDate months run from 1 to 12 while DatePicker takes 0 to 11, hence the minus one.
	 */
	private static void pick(Activity a, int id, LocalDate d) {
		((DatePicker) a.findViewById(id)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
	}

	/** Taps a row and returns the detail screen it starts. */
	private static Intent tap(Activity a, ListView list, int row) {
		// Position and id are both the row index. The click starts the detail screen, which is
		// then taken from the shadow.
		list.performItemClick(null, row, row);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(OcspSimpleTextContentActivity.class.getName(), i.getComponent().getClassName());
		return i;
	}

	/** Opens the text screen and returns the HTML its WebView shows. */
	private static String shown(Intent i) {
		// Building the screen from the Intent runs its setup, which loads the Content extra into
		// the WebView.
		OcspSimpleTextContentActivity t = Robolectric.buildActivity(OcspSimpleTextContentActivity.class, i).setup().get();
		assertEquals(i.getStringExtra("Title"), t.getSupportActionBar().getTitle());
		// The shadow keeps the data of the last loadDataWithBaseURL call, and that HTML is what
		// gets returned.
		return shadowOf((WebView) t.findViewById(R.id.ocsp_simple_content)).getLastLoadDataWithBaseURL().data;
	}

	private void loginAs(String sno, String password) {
		// Logs in through the service directly with no screen, then waits until the service
		// reports that it is authenticated.
		AsyncLoginService.getInstance().asyncTask(context, sno, password);
		waitFor(() -> AsyncLoginService.getInstance().isAuthened());
	}
}
