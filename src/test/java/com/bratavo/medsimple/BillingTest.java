/*
 * Checks the upgrade offer screen against the billing flow. One test taps a purchase and expects
 * the store's refusal alert. The other two add rows to the system database's _action table, then
 * open the screen or buy, and read what those rows wrote into _properties in the content database.
 * Purchase history and the local payment type are also checked.
 */
package com.bratavo.medsimple;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.bratavo.medsimple.helper.MDHUtility;
import com.ralmezo.avm.Cache;
import com.ralmezo.avm.models.dao.TableDao;
import com.ralmezo.avm.models.dao.db.DbConnectionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

/** The upgrade offer: the store refuses an unpaid purchase; a purchase it reports is stored and announced. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private final AppDriver driver = new AppDriver();

	@Test
	public void purchaseTapEndsInTheStoresRefusal() {
		// The alert is passed as the assertion message, so a failure shows the actual text.
		driver.open("upgrade_offer", null).tap("monthly_button");
		assertTrue(String.valueOf(driver.alert()), String.valueOf(driver.alert()).startsWith("Can't make"));
	}

	@Test
	public void restoreAndHistoryActionsRunFromTheirRowsAndFindNoPurchase() {
		// Test rows: on the offer's creation restore, then the history, then note the product they passed on.
		Cache.initiate(RuntimeEnvironment.getApplication(), true);
		// Cache.initiate comes first so the bootstrap database names can be read; the rows must
		// exist before the screen opens, since the first runs on the screen's creation. REPLACE
		// keeps one row per id if rerun, and doubled quotes nest the inner SQL's literals.
		DbConnectionManager.getInstance().getDb(Cache.bootstrap.getValue("system_dbname")).execSQL("REPLACE INTO _action(_id,"
				+ "screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,input_parameter_list,"
				+ "target_parameter_list,mark_deleted) VALUES (20101,1,9000,NULL,NULL,'ON_CREATE_SCREEN','RESTORE_TRANSACTIONS',NULL,"
				+ "'CONSTANT:premium_yearly','product_id',0), (20102,1,9000,NULL,20101,NULL,'GET_TRANSACTION_HISTORY',NULL,'product_id',"
				+ "'product_id',0), (20103,1,9000,NULL,20102,NULL,'EXECUTE_SQL','REPLACE INTO _properties(key,value) VALUES "
				+ "(''restored'',''<product_id>'')','product_id','product_id',0)");
		driver.open("upgrade_offer", null);
		String sContent = Cache.bootstrap.getValue("content_dbname");
		// The constant given to the first row has to reach the third one's SQL through the chained
		// product_id parameters.
		assertEquals("premium_yearly", TableDao.get1Row(sContent, "_properties", "key = 'restored'").get("value"));
		// Restoring finds nothing, so no history row is written and the payment type stays unpaid.
		assertEquals("0", TableDao.getValuesFromDb("SELECT count(*) FROM _inappbilling_purchase_history", sContent)[0]);
		assertFalse(MDHUtility.getPaymentTypeLocally(sContent));
	}

	@Test
	public void reportedPurchaseIsStoredAndAnnounced() throws InterruptedException {
		// The screen is opened before the row is added; that row has no event, and only its
		// preceding action, not the screen's creation, leads to it.
		driver.open("upgrade_offer", null);
		String sContent = Cache.bootstrap.getValue("content_dbname");
		// Test row after the ON_PRODUCT_PURCHASE_STATE_CHANGE function: notes the product it was given.
		DbConnectionManager.getInstance().getDb(Cache.bootstrap.getValue("system_dbname")).execSQL("REPLACE INTO _action(_id,"
				+ "screen_deck_id,screen_id,control_id,preceding_action,event_list,action_name,target,input_parameter_list,"
				+ "target_parameter_list,mark_deleted) VALUES (20100,1,NULL,NULL,9004,NULL,'EXECUTE_SQL',"
				+ "'REPLACE INTO _properties(key,value) VALUES (''announced'',''<product_id>'')','product_id','product_id',0)");
		UserSteps.buyYearlyPremium(driver);
		HashMap<String, String> mAnnounced = null;
		// Polls up to 50 times, 100 ms apart (about 5 seconds), settling the driver each time; it
		// stops as soon as the row has a value.
		for (int i = 0; i < 50 && (mAnnounced == null || mAnnounced.get("value") == null); i++) {
			Thread.sleep(100);
			driver.settle();
			mAnnounced = TableDao.get1Row(sContent, "_properties", "key = 'announced'");
		}
		assertEquals("premium_yearly", mAnnounced.get("value"));
		assertEquals("PURCHASED", TableDao.get1Row(sContent, "_inappbilling_purchase_history", "product_id = 'premium_yearly'").get("purchase_state"));
		// After the purchase the user is still on the offer screen.
		assertEquals("upgrade_offer", driver.screenName());
	}
}
