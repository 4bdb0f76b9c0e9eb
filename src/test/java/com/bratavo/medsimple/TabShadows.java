/*
 * Robolectric shadows that leave TabActivity, TabHost and TabSpec running their real code and
 * replace only LocalActivityManager, so a tab activity can host real tabs in a test. Manager keeps
 * one activity per tab id. The first startActivity for an id builds the activity named by the
 * intent's component, nests its window in the parent's and runs create, start, postCreate and
 * resume; later calls for that id reuse the cached activity. getCurrentActivity and getActivity
 * read only that cache, so they see only tabs started through this shadow.
 */
package com.bratavo.medsimple;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

/**
 * Shadows that let a TabActivity (DynamicDefaultTab) run its real TabHost under Robolectric, whose
 * own TabActivity/TabHost shadows keep a detached tab host: the real tab classes run, and the
 * LocalActivityManager starts each tab's activity with Robolectric (created and resumed, not
 * attached to a window, as an embedded activity is). Use with
 * {@code @Config(shadows = { TabShadows.Tabs.class, TabShadows.Host.class, TabShadows.Spec.class, TabShadows.Manager.class })}.
 */
public final class TabShadows {
	private TabShadows() {
	}

	/** Real TabActivity code (its tab host is the content view). */
	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	/** Real TabHost code. */
	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	/** Real TabSpec code. */
	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	/** Starts the tab activities with Robolectric, as children of the tab activity. */
	@Implements(LocalActivityManager.class)
	public static class Manager {
		/**
		 * The manager being shadowed; its mParent field, read by reflection, is the tab activity
		 * that owns the tabs.
		 */
		@RealObject
		private LocalActivityManager real;
		/**
		 * Tab id to its started activity; entries are never removed, so a tab keeps its first
		 * activity for the life of the shadow.
		 */
		private final HashMap<String, Activity> mActivities = new HashMap<String, Activity>();
		private Activity current;

		@Implementation
		protected Window startActivity(String sId, Intent intent) throws ClassNotFoundException {
			// Switching back to a tab already started only makes it current again; it is not
			// re-created or resumed.
			current = mActivities.get(sId);
			if (current == null) {
				Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
				Activity parent = (Activity) ReflectionHelpers.getField(real, "mParent");
				// As on a phone, the tab's window sits in the tab activity's window.
				controller.get().getWindow().setContainer(parent.getWindow());
				controller.create();
				current = controller.get();
				((ShadowActivity) Shadow.extract(current)).setParent(parent);
				// postCreate gets null because there is no saved state to restore.
				controller.start().postCreate(null).resume();
				mActivities.put(sId, current);
			}
			return current.getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String sId) {
			return mActivities.get(sId);
		}
	}
}
