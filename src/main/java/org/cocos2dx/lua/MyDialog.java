/*
 * Builds the dialog from R.layout.mydialog with a fixed title and the given message, and shows it
 * from inside the constructor. Callers therefore keep no show step.
 */
package org.cocos2dx.lua;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zenbenor.cyzj.cyqq.R;

/**
 * 提示对话框，创建即显示。两个按钮都关闭对话框，有监听时告诉它按的是确定还是取消
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context, int theme, String message, final OnMydialogOk listener) {
        super(context, theme);
        setContentView(R.layout.mydialog);
        ((TextView) findViewById(R.id.mydialog_title)).setText("提示");
        ((TextView) findViewById(R.id.mydialog_message)).setText(message);
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the listener runs, whichever button was pressed.
                dismiss();
                if (listener != null) {
                    // Only mydialog_btn1 counts as true. The login retry dialog in PlatformSDKTest
                    // is clicked there.
                    listener.onModalResult(v.getId() == R.id.mydialog_btn1);
                }
            }
        };
        findViewById(R.id.mydialog_btn1).setOnClickListener(onClick);
        findViewById(R.id.mydialog_btn2).setOnClickListener(onClick);
        show();
    }
}
