/*
 * Shows a loading dialog in the dialog_progressbar style. It inflates dialog_loading, centres it
 * and dims the screen behind it by half. It cannot be closed by touching outside it or by pressing
 * back, so any code that shows it must also dismiss it. One constructor writes the given string
 * into loading_text. The other leaves the text that the layout already has.
 */
package com.caldanor.gsp.imp.frameworkhd.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.R;

public class LoadingDialog extends Dialog {
    private TextView loadtext;
    private LayoutInflater inflater;
    private WindowManager.LayoutParams lp;
    public LoadingDialog(Context context, String loadText) {
        super(context, R.style.dialog_progressbar);
        this.setCanceledOnTouchOutside(false);// 外部不可返回取消加载
        this.setCancelable(false);// BACK键不可返回取消
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        loadtext = (TextView) view.findViewById(R.id.loading_text);
        loadtext.setText(loadText);
        setContentView(view);// 设置加载界面
        // The window's params are edited in place and only applied when they are passed back to
        // setAttributes at the end of the constructor.
        lp = this.getWindow().getAttributes();// 设置dialog 的属性
        lp.gravity = Gravity.CENTER;// 居中
        // dimAmount runs from 0 (no dimming) to 1 (black); 0.5 darkens what is behind the dialog
        // halfway, while alpha 1.0 keeps the dialog itself fully opaque.
        lp.dimAmount = 0.5f;// 黑暗度
        lp.alpha = 1.0f;// 透明度
        getWindow().setAttributes(lp);// 设置dialog 的属性
    }
    
    /**
     * Same setup as the constructor above, but loading_text is not filled in.
     */
    public LoadingDialog(Context context) {
        super(context, R.style.dialog_progressbar);
        this.setCanceledOnTouchOutside(false);// 外部不可返回取消加载
        this.setCancelable(false);// BACK键不可返回取消
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_loading, null);
        loadtext = (TextView) view.findViewById(R.id.loading_text);
        setContentView(view);// 设置加载界面
        lp = this.getWindow().getAttributes();// 设置dialog 的属性
        lp.gravity = Gravity.CENTER;// 居中
        lp.dimAmount = 0.5f;// 黑暗度
        lp.alpha = 1.0f;// 透明度
        getWindow().setAttributes(lp);// 设置dialog 的属性
    }
    
}
