/*
 * A number keypad view that builds a digit string. onClick turns a clicked view id into its index
 * in numberButtonIds, and pressKey treats indexes 0 to 9 as digits and 10 as delete, appending or
 * removing one character and notifying the listener. maxLength starts at 0, so no digit is
 * accepted until setInputNumberMaxLength raises it.
 */
package jp.ralnetro.android.valuewallet.view;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.kobebussan.android.gyomuca.R;

import app.log.Logger;

public final class InputNumberView
    extends LinearLayout
    implements View.OnClickListener
{
    // リスナ
    public InputNumberListener listener;
    // 最大桁数
    public int maxLength;
    // 入力値(文字列)
    public String input;
    // キーセットの定義
    public static final int[] numberButtonIds = {
            R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
            R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9,
            R.id.delete
    };

    /**
     * コンストラクタ
     */
    protected InputNumberView()
    {
        super(null);
    }

    /**
     * 初期設定
     *
     * @param view ビュー
     */
    private void setup(View view)
    {
        // テンキーにリスナを設定
        for (int buttonId : numberButtonIds) {
            view.findViewById(buttonId).setOnClickListener(this);
        }
    }

    /**
     * キー操作
     *
     * @param position ポジション
     */
    public final void pressKey(int position)
    {
        // テンキーとdeleteのポジション以外は無処理
        if (position < 0 || position > 10) {
            return;
        }
        if (position >= 0 && position <= 9) {
            if (input == null) {
                input = "";
            }
            // A digit is refused once input reaches maxLength. For example, with maxLength 4 and
            // input 1234, pressing 5 leaves it unchanged and the listener is not called.
            if (input.length() >= maxLength) {
                return;
            }
            input += String.valueOf(position);
            if (listener != null) {
                listener.onInputChanged();
            }
        } else if (position == 10) {
            // Delete on a null or empty input does nothing; otherwise the last character is
            // dropped, so 123 becomes 12.
            if (TextUtils.isEmpty(input)) {
                return;
            }
            input = input.substring(0, input.length() - 1);
            if (listener != null) {
                listener.onInputChanged();
            }
        }
    }

    @Override
    public final void onClick(View v)
    {
        // Clicks are ignored while the view is not visible.
        if (getVisibility() != View.VISIBLE) {
            return;
        }
        int clickKeyId = v.getId();
        // A view id not in the array leaves index at 11 after the loop, which pressKey ignores as
        // out of range.
        int index = 0;
        for (int keyId : numberButtonIds) {
            if (keyId == clickKeyId) {
                break;
            }
            index++;
        }
        try {
            pressKey(index);
        } catch (Exception e) {
            Logger.error(e.getMessage());
        }
    }

    /**
     * リスナを設定
     *
     * @param listener リスナ
     */
    public void setInputNumberListener(InputNumberListener listener)
    {
        this.listener = listener;
    }

    /**
     * 最大桁数
     *
     * @param max 最大桁数
     */
    public void setInputNumberMaxLength(int max)
    {
        maxLength = max;
    }

    public interface InputNumberListener
    {
        void onInputChanged();
    }
}
