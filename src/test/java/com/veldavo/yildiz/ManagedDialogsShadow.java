/*
 * Keeps one Dialog per id for each activity the shadow stands in for. showDialog creates and
 * caches a dialog on first use, then prepares and shows it every time; dismissDialog hides it but
 * keeps it cached, and removeDialog drops it so the next showDialog builds it again.
 */
package com.veldavo.yildiz;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's part for managed dialogs, in Android's order (Activity.showDialog): onCreateDialog
 * and the dialog's own onCreate once, then onPrepareDialog and show on every showing. Robolectric's
 * ShadowActivity prepares once, before the dialog's onCreate, so getButton there gives null.
 */
@Implements(Activity.class)
public class ManagedDialogsShadow extends ShadowActivity {

	@RealObject private Activity activity;
	private final Map<Integer, Dialog> dialogs = new HashMap<>();

	@Implementation
	@Override
	protected boolean showDialog(int id, Bundle args) {
		try {
			Dialog d = dialogs.get(id);
			if (d == null) {
				d = (Dialog) call("onCreateDialog", new Class<?>[] {int.class, Bundle.class}, id, args);
				if (d == null) return false;
				// create runs the dialog's onCreate now, before onPrepareDialog below, so buttons
				// and views already exist when the activity prepares it.
				d.create();
				dialogs.put(id, d);
			}
			call("onPrepareDialog", new Class<?>[] {int.class, Dialog.class, Bundle.class}, id, d, args);
			d.show();
			return true;
		} catch (ReflectiveOperationException e) {
			// Method.invoke wraps what the activity threw in an InvocationTargetException, so the
			// cause is rethrown to surface the app's own failure.
			throw new RuntimeException(e.getCause() != null ? e.getCause() : e);
		}
	}

	private Object call(String name, Class<?>[] types, Object... args) throws ReflectiveOperationException {
		// Looked up on Activity, where the method is protected; invoke still dispatches to the
		// subclass's override.
		java.lang.reflect.Method m = Activity.class.getDeclaredMethod(name, types);
		m.setAccessible(true);
		return m.invoke(activity, args);
	}

	@Implementation
	@Override
	protected void dismissDialog(int id) {
		if (!dialogs.containsKey(id)) throw new IllegalArgumentException("no dialog " + id);
		dialogs.get(id).dismiss();
	}

	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog d = dialogs.remove(id);
		if (d != null) d.dismiss();
	}

	@Override
	public Dialog getDialogById(int id) {
		return dialogs.get(id);
	}
}
