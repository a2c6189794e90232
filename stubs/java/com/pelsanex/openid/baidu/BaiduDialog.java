/*
 * Stand-in for the OAuth sign-in client's sign-in dialog: an account-name field with OK and
 * Cancel, built in code. OK with a name gives onComplete with a token issued for it (keys
 * access_token, uid, uname, activetoken); an empty name is refused; Cancel or Back gives onCancel.
 */
package com.pelsanex.openid.baidu;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class BaiduDialog extends Dialog {

    public interface BaiduDialogListener {
        void onComplete(Bundle values);

        void onBaiduException(BaiduException e);

        void onError(BaiduDialogError e);

        void onCancel();
    }

    private final Baidu mClient;
    private final BaiduDialogListener mListener;

    public BaiduDialog(Context context, Baidu client, BaiduDialogListener listener) {
        super(context);
        mClient = client;
        mListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("帐号登录");
        Context context = getContext();
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);

        final EditText name = new EditText(context);
        name.setHint("帐号名");
        name.setSingleLine(true);
        Button ok = new Button(context);
        ok.setText("确定");
        Button cancel = new Button(context);
        cancel.setText("取消");

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.addView(cancel, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(ok, new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(name, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        content.addView(buttons, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(content);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uname = name.getText().toString().trim();
                if (uname.length() == 0) {
                    name.setError("请输入帐号名");
                    return;
                }
                dismiss();
                mListener.onComplete(mClient.issueToken(uname));
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mListener.onCancel();
            }
        });
    }
}
