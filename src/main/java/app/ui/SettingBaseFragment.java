/*
 * Base for fragments shown inside SettingActivity. It places them in the container view and offers
 * helpers for that activity's action bar, title, back-handling flag and screen navigation; each of
 * these does nothing when the host is a different activity. It also opens a date picker that
 * starts from the date shown in a text field.
 */
package app.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentActivity;

import java.util.Calendar;
import java.util.GregorianCalendar;

import app.util.CommonUtils;
import jp.co.kobebussan.android.gyomuca.R;
import jp.ralnetro.android.valuewallet.activity.SettingActivity;

public abstract class SettingBaseFragment extends BaseFragment {

    @Override
    public final int getContainerId() {
        return R.id.container;
    }

    /**
     * SettingActivity asks this before it pops on back or home. It follows the fragment's own back
     * rule (canGoBack), so a screen that handles back itself keeps the activity from popping.
     */
    public final boolean isBackEnabled() {
        return canGoBack();
    }

    /**
     * Does nothing outside SettingActivity or when getSupportActionBar returns null.
     */
    public final void setHomeAsUpEnabled(boolean flag) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingActivity) {
            ActionBar value = ((SettingActivity) activity).getSupportActionBar();
            if (value != null) {
                value.setDisplayHomeAsUpEnabled(flag);
            }
        }
    }

    /**
     * Has the same guards as setHomeAsUpEnabled. The value is passed through unchanged.
     */
    public final void setHomeAsUpIndicator(int value) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingActivity) {
            ActionBar sv = ((SettingActivity) activity).getSupportActionBar();
            if (sv != null) {
                sv.setHomeAsUpIndicator(value);
            }
        }
    }

    // タイトルを変更
    public final void setTitleText(String title) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingActivity) {
            // A null or empty title becomes "", so setTitle always receives a string.
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            SettingActivity sa = (SettingActivity) activity;
            sa.setTitle(title);

            // The title image is made INVISIBLE, which keeps its space in the layout, whenever a
            // text title is set.
            ImageView view = sa.findViewById(R.id.appBarTitleImage);
            if (view != null) {
                view.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Writes the flag straight into SettingActivity's backHandlingEnabled field.
     */
    public final void setBackHandlingEnabled(boolean isEnabled) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingActivity) {
            ((SettingActivity) activity).backHandlingEnabled = isEnabled;
        }
    }

    public final Dialog showDatePickerDialog(@Nullable TextView view,
                                          DatePickerDialog.OnDateSetListener listener) {
        // Starts from the current date. A non-empty field text is parsed with the pattern
        // yyyy.MM.dd and replaces that date.
        final Calendar cal = new GregorianCalendar();
        if (view != null) {
            String s = view.getText().toString();
            if (!TextUtils.isEmpty(s)) {
                cal.setTimeInMillis(CommonUtils.parseDate("yyyy.MM.dd", s, null));
            }
        }

        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which matches what DatePickerDialog expects, so it is
        // passed through without adjustment.
        int month = cal.get(Calendar.MONTH);
        int dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);

        // Wraps the activity in the Holo light dialog theme so the picker uses that style.
        Context context = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Holo_Light_Dialog);
        DatePickerDialog dialog = new DatePickerDialog(context, listener, year, month, dayOfMonth);
        // Neither the back key nor a touch outside closes the picker, so only its own buttons can
        // close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        // Returns the dialog already shown, so the caller can dismiss it later.
        return dialog;
    }

    /**
     * Passes false as the third argument and forwards the extras and request code to
     * SettingActivity.showScreen.
     */
    public final void openSettingDialog(SettingActivity.SettingScreen screen, Bundle extras, int requestCode) {
        FragmentActivity activity = getActivity();
        if (activity instanceof SettingActivity) {
            ((SettingActivity) activity).showScreen(screen, extras, false, requestCode);
        }
    }
}
