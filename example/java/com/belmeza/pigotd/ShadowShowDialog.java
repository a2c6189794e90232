/*
 * The host's part: Activity.showDialog in Android's order. Robolectric's ShadowActivity calls
 * onPrepareDialog before the dialog's own onCreate, and only the first time; Android creates the
 * dialog (onCreateDialog, then the dialog's onCreate) and then calls onPrepareDialog on every show.
 * The rest of ShadowActivity is kept. Named in src/test/resources/robolectric.properties.
 */
package com.belmeza.pigotd;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Map;

@Implements(Activity.class)
public class ShadowShowDialog extends ShadowActivity {

    @Implementation
    @Override
    protected boolean showDialog(int id, Bundle args) {
        ReflectionHelpers.setField(ShadowActivity.class, this, "lastShownDialogId", id);
        Map<Integer, Dialog> dialogs = ReflectionHelpers.getField(this, "dialogForId");
        Dialog dialog = dialogs.get(id);
        if (dialog == null) {
            dialog = ReflectionHelpers.callInstanceMethod(realActivity, "onCreateDialog",
                    ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
            if (dialog == null) {
                return false;
            }
            dialog.create();
            dialogs.put(id, dialog);
        }
        ReflectionHelpers.callInstanceMethod(realActivity, "onPrepareDialog",
                ClassParameter.from(int.class, id), ClassParameter.from(Dialog.class, dialog),
                ClassParameter.from(Bundle.class, args));
        dialog.show();
        return true;
    }
}
