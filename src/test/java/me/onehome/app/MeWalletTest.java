/*
 * Drives the me tab's screens against a stub server and checks both what the screens show and the
 * user record the server stores, read back through ServerState. Each test builds its own state
 * through the app's API classes: a freshly registered user from newUser, and finished paid stays
 * from endedStay. Because login decides which user the API calls act as, and endedStay ends logged
 * in as the tenant, every test that calls it logs the owner back in afterwards. Screens are opened
 * by clicking views and picked up with next, and anything loaded in the background is polled with
 * waitFor. Results of child screens are handed back by hand through returnResult.
 */
package me.onehome.app;

import static me.onehome.app.AppDriver.launch;
import static me.onehome.app.AppDriver.next;
import static me.onehome.app.AppDriver.texts;
import static me.onehome.app.AppDriver.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import me.onehome.app.activity.ActivityHome_;
import me.onehome.app.activity.ActivityShareLocation;
import me.onehome.app.activity.ActivityShareEditText_;
import me.onehome.app.activity.me.ActivityAliPay_;
import me.onehome.app.activity.me.ActivityBankPay_;
import me.onehome.app.activity.me.ActivityCollectionMode_;
import me.onehome.app.activity.me.ActivityMeCertificationV2_;
import me.onehome.app.activity.me.ActivityMeCertification_;
import me.onehome.app.activity.me.ActivityMeComments_;
import me.onehome.app.activity.me.ActivityMeRedPacket_;
import me.onehome.app.activity.me.ActivityMeSettingAbout_;
import me.onehome.app.activity.me.ActivityMeSetting_;
import me.onehome.app.activity.me.ActivityMeUploadCertificateSuccess_;
import me.onehome.app.activity.me.ActivityMeUserInfoEdit_;
import me.onehome.app.activity.me.ActivityMeUserView_;
import me.onehome.app.activity.order.ActivityOrderOwnerDetail_;
import me.onehome.app.activity.wallet.ActivityWalletBillDetail_;
import me.onehome.app.activity.wallet.ActivityWalletBill_;
import me.onehome.app.activity.wallet.ActivityWalletMain_;
import me.onehome.app.activity.wallet.ActivityWalletWithdrawDetail_;
import me.onehome.app.activity.wallet.ActivityWalletWithdraw_;
import me.onehome.app.api.ApiComment;
import me.onehome.app.api.ApiHouseOwner;
import me.onehome.app.api.ApiOrder;
import me.onehome.app.api.ApiUser;
import me.onehome.app.api.ApiWallet;
import me.onehome.app.bean.BeanHouseV2;
import me.onehome.app.bean.BeanUser;
import me.onehome.app.util.Utils;
import me.onehome.server.ServerState;
import me.onehome.server.StubServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 10: the me tab's profile, certification, settings and payout account, and the wallet. */
public class MeWalletTest extends AppTestBase {
	/**
	 * Phone of the tenant who books every stay that endedStay makes and who writes the comment in
	 * the profile test.
	 */
	private static final String TENANT = "13800000003";
	/**
	 * Counter mixed into newUser's phone numbers so that two users made within the same
	 * millisecond still get different phones.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger();

	@Test
	public void profileShowsMeAndTheCommentsAboutMe() {
		String owner = newUser();
		int order = endedStay(owner, 300);
		login(TENANT);
		// The comment is added while logged in as the tenant who booked this order.
		new ApiComment(0).addComment(0, 0, 0, order, 5, 5, 5, 5, 5, "房间很干净");
		login(owner);
		Activity profile = fromMeTab(R.id.bt_personage_info);
		assertEquals(ActivityMeUserView_.class, profile.getClass());
		// The comments load in the background, so this waits for the count before reading the
		// other fields.
		waitFor(() -> text(profile, R.id.tv_comments_count).equals("1条评论"));
		// newUser names each user 新用户 followed by the last four digits of the phone, and
		// substring(7) of the 11-digit phone gives those four digits.
		assertEquals("新用户" + owner.substring(7), text(profile, R.id.tv_user_name));
		// 小王 is the tenant's name as the profile shows it next to the comment.
		assertEquals("小王", text(profile, R.id.tv_comment_user_name));
		assertEquals("房间很干净", text(profile, R.id.tv_comment_description));
		profile.findViewById(R.id.bt_all_comments).performClick();
		Activity all = next(profile);
		assertEquals(ActivityMeComments_.class, all.getClass());
		assertTrue(texts(all.findViewById(R.id.listView)).contains("房间很干净"));
		// The edit entry is also reachable from the profile. The test only checks which screen it
		// opens.
		profile.findViewById(R.id.tv_user_info_edit).performClick();
		assertEquals(ActivityMeUserInfoEdit_.class, next(profile).getClass());
	}

	@Test
	public void eachProfileEditIsSavedAndShownOnTheMeTab() throws Exception {
		newUser();
		// Read once before home(), because home() waits until userBean has been replaced by a
		// fresh object.
		int id = OneHomeGlobals.userBean._id;
		Activity home = home();
		Activity edit = openEdit(home);

		edit.findViewById(R.id.ll_edit_name).performClick();
		// A three-character nickname is refused with a toast. The editor is then opened again for
		// a valid name.
		editText(edit, "abc");
		assertEquals("昵称名称至少需要4个字符", ShadowToast.getTextOfLatestToast());
		edit.findViewById(R.id.ll_edit_name).performClick();
		editText(edit, "海边的房东");
		waitFor(() -> "海边的房东".equals(ServerState.user(server, id).optString("nickName")));
		// The me tab in home already shows the new name without being reopened.
		assertEquals("海边的房东", text(home, R.id.tv_user_name));

		edit.findViewById(R.id.selected_sex_ll).performClick();
		// Item 1 of the sex list is stored on the server as sex 2.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> ServerState.user(server, id).optInt("sex") == 2);

		edit.findViewById(R.id.rl_personage_birthday).performClick();
		// DatePicker counts months from zero, so the 4 set on the next line is May, and the server
		// is expected to store 1990-05-17.
		Dialog date = ShadowDialog.getLatestDialog();
		((DatePicker) date.findViewById(R.id.dpPicker)).updateDate(1990, 4, 17);
		date.findViewById(R.id.sure).performClick();
		waitFor(() -> ServerState.user(server, id).optString("birthday").equals("1990-05-17"));

		edit.findViewById(R.id.edit_user_introduce_ll).performClick();
		editText(edit, "住在海边");
		waitFor(() -> "住在海边".equals(ServerState.user(server, id).optString("resume")));

		edit.findViewById(R.id.ll_user_address).performClick();
		// The address is chosen in three chained dialogs. Each round waits until a dialog is
		// showing, takes its first item and dismisses it. Without the dismiss, the old dialog
		// would still count as showing and the next round would not wait.
		for (int level = 1; level <= 3; level++) {
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		waitFor(() -> ServerState.user(server, id).optInt("levelId3") > 0);
		// Each level's name is followed by a space, hence the trailing space.
		assertEquals("中国 北京 北京 ", text(edit, R.id.tv_user_address));

		edit.findViewById(R.id.ll_head_icon).performClick();
		// Item 1 of the photo-source dialog starts the gallery intent that pickAndCrop answers.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAndCrop(edit);
		waitFor(() -> getString(R.string.upload_img_success).equals(ShadowToast.getTextOfLatestToast()));
		// After the upload, the app's user bean and the server hold the same face URL, and that
		// URL is not empty.
		assertEquals(OneHomeGlobals.userBean.faceUrl, ServerState.user(server, id).optString("faceUrl"));
		assertNotEquals("", OneHomeGlobals.userBean.faceUrl);
	}

	@Test
	public void theLocationPickerListsThePlacesUnderTheSavedOnes() {
		// The places the picker starts from come from this bean only, not from any logged-in user.
		BeanUser user = new BeanUser();
		user.countryId = 2;
		user.countryName = "美国";
		user.provinceId = 20;
		user.provinceName = "加利福尼亚";
		Activity home = launch(ActivityHome_.class, new Intent());
		ActivityShareLocation.startShareSeleDist(home, 1, user, null);
		Activity location = next(home);
		assertEquals("加利福尼亚", text(location, R.id.tv_select_province));
		location.findViewById(R.id.tv_select_province).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		AlertDialog provinces = ShadowAlertDialog.getLatestAlertDialog();
		// Only provinces under the saved country 2 are listed, and here there is one.
		assertEquals("[加利福尼亚]", Arrays.toString(shadowOf(provinces).getItems()));
		provinces.dismiss();
		location.findViewById(R.id.tv_select_city).performClick();
		// Waits for a dialog other than the dismissed province dialog, because that one stays the
		// latest until the city dialog appears.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != provinces && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The cities listed are those under the saved province 20.
		assertEquals("[旧金山, 洛杉矶]", Arrays.toString(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
	}

	@Test
	public void aCertificatePhotoIsUploadedAndTheMeTabShowsItUnderReview() throws Exception {
		newUser();
		int id = OneHomeGlobals.userBean._id;
		Activity home = home();
		// For a new user, the identity entry opens the V2 certification screen.
		home.findViewById(R.id.bt_identity).performClick();
		Activity cert = next(home);
		assertEquals(ActivityMeCertificationV2_.class, cert.getClass());
		cert.findViewById(R.id.bt_upload_certificate_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAndCrop(cert);
		assertEquals(ActivityMeUploadCertificateSuccess_.class, next(cert).getClass());
		JSONObject user = ServerState.user(server, id);
		// certStatus 1 is the under-review state, which the me tab shows as 身份审核中.
		assertEquals(1, user.optInt("certStatus"));
		assertFalse(user.optString("certPhotoPn").isEmpty());
		assertEquals("身份审核中", text(home, R.id.tv_certification_text));
		home.findViewById(R.id.bt_personage_info).performClick();
		// Certification leaves the email shown as unverified.
		assertEquals("未认证", text(next(home), R.id.tv_verify_email));
		// Two screens that no click reaches here. Each must be declared in the manifest, which is
		// why resolveActivity is not null, and its back button must finish it.
		for (Class<?> page : new Class<?>[] {ActivityMeCertification_.class, ActivityMeRedPacket_.class}) {
			Intent open = new Intent(home, page);
			assertNotNull(home.getPackageManager().resolveActivity(open, 0));
			Activity shown = launch(page.asSubclass(Activity.class), open);
			shown.findViewById(R.id.backtrack).performClick();
			assertTrue(shown.isFinishing());
		}
	}

	@Test
	public void aFailedUploadTellsTheUserAndChangesNothing() throws Exception {
		newUser();
		int id = OneHomeGlobals.userBean._id;
		Activity home = home();
		home.findViewById(R.id.bt_identity).performClick();
		Activity cert = next(home);
		// The session ends on the server meanwhile, so the photo can't be registered.
		new ApiUser().logout_v2();
		cert.findViewById(R.id.bt_upload_certificate_picture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		pickAndCrop(cert);
		// The failure shows only as this toast. The screen stays open, certStatus stays 0 and the
		// me tab still offers 身份认证.
		waitFor(() -> "上传图片失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cert.isFinishing());
		assertEquals(0, ServerState.user(server, id).optInt("certStatus"));
		assertEquals("身份认证", text(home, R.id.tv_certification_text));
	}

	@Test
	public void settingsChangeTheCurrencyClearTheCacheTakeFeedbackAndShowAbout() {
		newUser();
		int id = OneHomeGlobals.userBean._id;
		Activity home = home();
		// the feed's first load done first, so that it cannot land after the reload
		ListView feed = (ListView) home.findViewById(R.id.listView);
		waitFor(() -> !Utils.getCurrencyList().isEmpty() && feed.getAdapter().getCount() > 1);
		home.findViewById(R.id.ll_me_setting).performClick();
		Activity setting = next(home);
		assertEquals(ActivityMeSetting_.class, setting.getClass());
		// A new user starts on CNY.
		assertEquals("CNY", text(setting, R.id.tv_currency_type));
		setting.findViewById(R.id.ll_currency_type).performClick();
		// Item 1 of the currency dialog is USD, which the server stores as currency 2. CNY is type
		// 1, as the refused-currency test checks.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "USD".equals(text(setting, R.id.tv_currency_type)));
		assertEquals(2, ServerState.user(server, id).optInt("currency"));
		// Clicking the selected tab reloads the feed. The second of idle time lets its delayed
		// work run before the prices are read.
		home.findViewById(R.id.tv_tab_selected).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		waitFor(() -> {
			feed.setSelection(3); // the first house, below the topics
			return texts(feed).contains("$");
		});
		// No yuan sign is left among the rows read, so the prices were converted rather than only
		// some of them.
		assertFalse(texts(feed).contains("¥"));

		setting.findViewById(R.id.ll_clear_cache).performClick();
		assertEquals("清理完成", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.ll_about_feedback).performClick();
		// An empty submission is refused with a toast. The second try, with text, goes through.
		editText(setting, "");
		assertEquals("您没有填写意见内容", ShadowToast.getTextOfLatestToast());
		setting.findViewById(R.id.ll_about_feedback).performClick();
		editText(setting, "很好用");
		assertEquals("您的意见已经提交", ShadowToast.getTextOfLatestToast());

		setting.findViewById(R.id.ll_setting_about).performClick();
		Activity about = next(setting);
		assertEquals(ActivityMeSettingAbout_.class, about.getClass());
		assertEquals("一家1.0", text(about, R.id.tv_version));
		about.findViewById(R.id.ll_about_version).performClick();
		waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		about.findViewById(R.id.ll_about_phone).performClick();
		// The call is checked as the started intent: the number dialled is the shown hotline with
		// its dashes removed.
		Intent call = shadowOf(about).getNextStartedActivity();
		assertEquals("tel:" + text(about, R.id.hot_line_tv).replace("-", ""), call.getDataString());

		Activity wallet = fromMeTab(R.id.ll_owner_wallet);
		// The wallet follows the chosen currency, so a new user's empty balance reads $0.
		waitFor(() -> text(wallet, R.id.tv_sumAsset).equals("$0"));
	}

	@Test
	public void aCurrencyTheServerRefusesLeavesTheCurrencyAsItWas() {
		newUser();
		Activity home = home();
		ListView feed = (ListView) home.findViewById(R.id.listView);
		waitFor(() -> !Utils.getCurrencyList().isEmpty() && feed.getAdapter().getCount() > 1);
		home.findViewById(R.id.ll_me_setting).performClick();
		Activity setting = next(home);
		// The session ends on the server meanwhile, so the change is refused.
		new ApiUser().logout_v2();
		setting.findViewById(R.id.ll_currency_type).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		waitFor(() -> "设置失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("CNY", text(setting, R.id.tv_currency_type));
		// Both the label and the app's stored currency type stay at 1, which is CNY.
		assertEquals(1, Utils.getCurrentCurrencyType());
	}

	@Test
	public void aPayoutAccountIsSetShownAndChanged() {
		newUser();
		int id = OneHomeGlobals.userBean._id;
		Activity wallet = fromMeTab(R.id.ll_owner_wallet);
		wallet.findViewById(R.id.ll_collection_account).performClick();
		Activity mode = next(wallet);
		assertEquals(ActivityCollectionMode_.class, mode.getClass());
		mode.findViewById(R.id.ll_bank_pay).performClick();
		Activity bank = next(mode);
		assertEquals(ActivityBankPay_.class, bank.getClass());
		type(bank, R.id.et_bank_name, "招商银行");
		type(bank, R.id.et_bank_address, "北京");
		type(bank, R.id.et_swift_code, "CMBCCNBS");
		type(bank, R.id.et_bank_account, "6225880000001234");
		type(bank, R.id.et_bank_account_name, "林");
		bank.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server keeps the card number under BankInfo.cardNum.
		assertEquals("6225880000001234", ServerState.user(server, id).optJSONObject("BankInfo").optString("cardNum"));
		// Pausing and resuming makes the mode screen reload the account, as returning to it from
		// the bank form would.
		resume(mode);
		waitFor(() -> "6225880000001234".equals(text(mode, R.id.tv_collection_mode_account)));
		assertEquals("招商银行", text(mode, R.id.tv_collection_mode));

		mode.findViewById(R.id.bt_change_collection_mode).performClick();
		// In the change dialog, item 1 is Alipay; item 0, used further down, is bank.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity ali = next(mode);
		assertEquals(ActivityAliPay_.class, ali.getClass());
		type(ali, R.id.et_ali_account, "lin@example.com");
		type(ali, R.id.et_true_name, "林");
		ali.findViewById(R.id.tv_submit).performClick();
		// Submitting Alipay asks for confirmation in a dialog, and its btn_submit sends the
		// change.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).performClick();
		// Alipay becomes collection mode 2.
		waitFor(() -> OneHomeGlobals.userBean.getCollectionMode() == 2);
		assertEquals(1, ServerState.user(server, id).optInt("isSetZhiFuBao"));
		// Setting Alipay clears the server's bank-card flag.
		assertEquals(0, ServerState.user(server, id).optInt("isSetBankCard"));
		resume(mode);
		waitFor(() -> "lin@example.com".equals(text(mode, R.id.tv_collection_mode_account)));
		assertEquals("支付宝账户", text(mode, R.id.tv_collection_mode));
		mode.findViewById(R.id.bt_change_collection_mode).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Activity bank2 = next(mode);
		bank2.findViewById(R.id.tv_submit).performClick();
		// Submitting the bank form empty also shows a dialog. assertSame checks that the dialog
		// belongs to the newly opened bank screen.
		assertSame(bank2, ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit).getContext());
	}

	@Test
	public void theOwnerWithdrawsFromTheWallet() {
		String owner = newUser();
		int id = OneHomeGlobals.userBean._id;
		endedStay(owner, 300);
		login(owner);
		Activity wallet = fromMeTab(R.id.ll_owner_wallet);
		assertEquals(ActivityWalletMain_.class, wallet.getClass());
		// The ended stay with a total of 300 puts ¥270 in the wallet, nine tenths of the total,
		// and none of it is frozen.
		waitFor(() -> text(wallet, R.id.tv_sumAsset).equals("¥270"));
		assertEquals("冻结中¥0", text(wallet, R.id.tv_frozenAsset));
		assertTrue(wallet.findViewById(R.id.tv_wallet_withdraw).isEnabled());
		wallet.findViewById(R.id.tv_wallet_withdraw).performClick();
		// The button is enabled, yet while no payout account is set a toast stops the withdrawal.
		assertEquals("请先设置您的收款账户！", ShadowToast.getTextOfLatestToast());

		// The PayPal account is set straight through the API, not through the screens.
		new ApiUser().editPayPalInfo("lin@example.com", "林");
		login(owner);
		wallet.findViewById(R.id.tv_wallet_withdraw).performClick();
		Activity withdraw = next(wallet);
		assertEquals(ActivityWalletWithdraw_.class, withdraw.getClass());
		waitFor(() -> "lin@example.com".equals(text(withdraw, R.id.tv_collection_mode_account)));
		withdraw.findViewById(R.id.tv_submit).performClick();
		// An empty amount is refused.
		assertEquals("输入的金额不能为空", ShadowToast.getTextOfLatestToast());
		withdraw.findViewById(R.id.ll_currency_type).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// After switching the currency to USD, the hint gives the most that can be withdrawn in
		// dollars, $40.
		waitFor(() -> "本次最多可以提现$40".equals(((TextView) withdraw.findViewById(R.id.et_withdraw_amount)).getHint().toString()));
		assertEquals("USD", text(withdraw, R.id.tv_currency_type));
		// 41 is one dollar above the $40 limit, so it is refused as more than the balance.
		type(withdraw, R.id.et_withdraw_amount, "41");
		withdraw.findViewById(R.id.tv_submit).performClick();
		assertEquals("钱包内余额不足！", ShadowToast.getTextOfLatestToast());
		type(withdraw, R.id.et_withdraw_amount, "10");
		withdraw.findViewById(R.id.tv_submit).performClick();
		assertEquals(ActivityWalletWithdrawDetail_.class, next(withdraw).getClass());
		// Taking $10 from ¥270 leaves 202 on the server, so 68 yuan were deducted for the 10
		// dollars.
		assertEquals(202, ServerState.user(server, id).optDouble("sumAsset"), 0.001);
		resume(wallet);
		// Resuming reloads the wallet, which is back to showing yuan.
		waitFor(() -> text(wallet, R.id.tv_sumAsset).equals("¥202"));
	}

	@Test
	public void billsArePagedAndARowOpensItsOrder() {
		String owner = newUser();
		// The first stay's order id is kept to check where the last row leads.
		int first = endedStay(owner, 100);
		for (int i = 0; i < 10; i++) {
			endedStay(owner, 100);
		}
		login(owner);
		Activity wallet = fromMeTab(R.id.ll_owner_wallet);
		wallet.findViewById(R.id.tv_wallet_bill).performClick();
		Activity bills = next(wallet);
		assertEquals(ActivityWalletBill_.class, bills.getClass());
		ListView list = (ListView) bills.findViewById(R.id.lv_wallet_bill);
		waitFor(() -> list.getCount() == 11);
		// The last row is brought on screen, so that the scroll-idle call below counts as reaching
		// the end of the list.
		list.setSelection(10);
		waitFor(() -> list.getLastVisiblePosition() == 10);
		// The session ends on the server meanwhile, so the next page fails; back in, it is asked for again.
		new ApiUser().logout_v2();
		((ActivityWalletBill_) bills).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The failed page is reported in an alert dialog.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		login(owner);
		// The idle scroll is repeated until the list has no footer left.
		waitFor(() -> {
			((ActivityWalletBill_) bills).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
			return list.getFooterViewsCount() == 0;
		});
		// Still 11 entries after the retry, so no bill was added twice.
		assertEquals(11, list.getCount());
		// Rows show the check-in date, which endedStay sets to three days before today.
		assertTrue(texts(list).contains("入住时间 " + LocalDate.now().minusDays(3)));
		// Bills are listed newest first, so position 10 is the oldest bill and opens the first
		// order made.
		list.performItemClick(null, 10, 10);
		Intent detail = shadowOf(bills).getNextStartedActivity();
		assertEquals(ActivityOrderOwnerDetail_.class.getName(), detail.getComponent().getClassName());
		assertEquals(first, detail.getIntExtra("orderId", 0));
	}

	@Test
	public void theMonthlyDetailShowsIncomeAndWithdrawalsByMonth() {
		String owner = newUser();
		// A total of 301 tests decimals: nine tenths of 301 is 270.9.
		endedStay(owner, 301);
		login(owner);
		// Withdraws 100 in currency type 1 (CNY) straight through the API.
		assertTrue(new ApiWallet().withdraw(OneHomeGlobals.userBean._id, 100, 1));
		Activity wallet = fromMeTab(R.id.ll_owner_wallet);
		wallet.findViewById(R.id.tv_bill_detail).performClick();
		Activity detail = next(wallet);
		assertEquals(ActivityWalletBillDetail_.class, detail.getClass());
		waitFor(() -> text(detail, R.id.tv_bill_income).equals("270.9"));
		assertEquals("100", text(detail, R.id.tv_bill_withdraw));
		ListView rows = (ListView) detail.findViewById(R.id.lv_wallet_bill_detail);
		// This month has two rows: the income and the withdrawal.
		assertEquals(2, rows.getAdapter().getCount());
		assertTrue(texts(rows).contains("+270.9"));
		detail.findViewById(R.id.rl_selected_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		LocalDate before = LocalDate.now().minusMonths(1);
		// Months are zero-based here, hence the minus one. Day 1 exists in every month, so the
		// date is always valid.
		picker.updateDate(before.getYear(), before.getMonthValue() - 1, 1);
		picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(detail, R.id.tv_bill_income).equals("0"));
		// The month label is the bare month number, for example 3 for March.
		assertEquals(String.valueOf(before.getMonthValue()), text(detail, R.id.tv_bill_month));
		assertEquals(0, rows.getAdapter().getCount());
	}

	/** Registers a new user through the app's calls and logs in as them; returns the phone. */
	private String newUser() {
		// Multiplying by 10 frees the last digit for the counter. For example, millis
		// 1700000000123 with counter 1 gives 17000000001231, which modulo 10^8 is 00001231, so the
		// phone is 14700001231.
		String phone = String.format("147%08d", (System.currentTimeMillis() * 10 + PHONES.incrementAndGet()) % 100000000);
		ApiUser api = new ApiUser();
		assertTrue(api.sendVerifyCode_v2(phone, 1, "0086"));
		// server.lastCode reads the verification code the stub server has just issued for this
		// phone.
		assertTrue(api.register_v2(phone, "123456", server.lastCode(phone), "0086", "新用户" + phone.substring(7)));
		login(phone);
		return phone;
	}

	/**
	 * A new house of the owner, booked by the tenant for two nights that are past, accepted and
	 * paid: the stay has ended and the owner's money is free. Returns the order id.
	 */
	private int endedStay(String owner, int total) {
		login(owner);
		ApiHouseOwner houses = new ApiHouseOwner();
		BeanHouseV2 house = new BeanHouseV2();
		house.id = houses.createHouse();
		// The new house is released so that it can be booked.
		assertTrue(houses.releaseHouse(house));
		login(TENANT);
		ApiOrder booking = new ApiOrder(ApiOrder.DataTypeBeanOrder);
		// The stay runs from three days ago to yesterday, so it is already over when it is paid.
		assertTrue(booking.createOrder(house.id, "", total, 0, total / 2, 2, 1,
				LocalDate.now().minusDays(3).toString(), LocalDate.now().minusDays(1).toString(), "", 1));
		int order = booking.beanOrder._id;
		login(owner);
		// The owner must accept the order (audit result 1) before the tenant can pay it.
		assertTrue(new ApiOrder(0).auditOrder(OneHomeGlobals.userBean.sid, order, 1));
		login(TENANT);
		// The stub server's paid flag is raised only around this callback and lowered after it, so
		// later payments in the run are not treated as paid.
		StubServer.paymentProviderPaid = true;
		assertTrue(new ApiOrder(0).payOrderCallback(order, 1));
		StubServer.paymentProviderPaid = false;
		return order;
	}

	/** The home screen on its me tab, once the tab has fetched the user afresh. */
	private Activity home() {
		BeanUser before = OneHomeGlobals.userBean;
		Activity home = launch(ActivityHome_.class, new Intent());
		home.findViewById(R.id.tv_tab_me).performClick();
		// The me tab replaces OneHomeGlobals.userBean with a freshly fetched object, and comparing
		// references shows when that has happened.
		waitFor(() -> OneHomeGlobals.userBean != before);
		return home;
	}

	/**
	 * Opens the me-tab entry with the given view id and returns the screen it starts.
	 */
	private Activity fromMeTab(int entry) {
		Activity home = home();
		home.findViewById(entry).performClick();
		return next(home);
	}

	/**
	 * Reaches the edit screen by way of the profile screen.
	 */
	private Activity openEdit(Activity home) {
		home.findViewById(R.id.bt_personage_info).performClick();
		Activity profile = next(home);
		profile.findViewById(R.id.tv_user_info_edit).performClick();
		return next(profile);
	}

	/** Types into the shared text editor the screen opened, submits it and hands its result back. */
	private void editText(Activity from, String value) {
		Activity editor = next(from);
		assertEquals(ActivityShareEditText_.class, editor.getClass());
		type(editor, R.id.content_edt, value);
		editor.findViewById(R.id.tv_submit).performClick();
		// Robolectric does not deliver an activity's result to the screen that started it, so the
		// editor's result is passed to from by hand.
		returnResult(from, editor);
	}

	/** The gallery hands back a picture; the crop screen it leads to is confirmed. */
	private void pickAndCrop(Activity from) throws Exception {
		Intent gallery = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// A real 80×60 PNG is written to the emulated external storage, so that the crop screen
		// has an image to load.
		File picture = new File(Environment.getExternalStorageDirectory(), "picked.png");
		picture.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The gallery's answer is a file URI pointing at that picture.
		shadowOf(from).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Activity crop = next(from);
		// 完成 confirms the crop.
		clickText(crop, "完成");
		returnResult(from, crop);
	}

	/**
	 * Clicks the first view whose text contains label. With no match, get(0) throws and the test
	 * fails.
	 */
	private static void clickText(Activity activity, String label) {
		ArrayList<View> found = new ArrayList<>();
		activity.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private static void returnResult(Activity to, Activity from) {
		assertTrue(from.isFinishing());
		// The child's own intent is passed as the request, so the result arrives as the answer to
		// that request, with the child's result code and data.
		shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		waitFor(() -> true);
	}

	/**
	 * Pausing and then resuming runs the activity's onResume again without leaving it.
	 */
	private static void resume(Activity activity) {
		InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
	}

	private static void type(Activity activity, int id, String value) {
		((TextView) activity.findViewById(id)).setText(value);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String getString(int id) {
		return OneHomeGlobals.context.getString(id);
	}
}
