/*
 * Shows a two-button dialog. One button opens LoginActivity with isNeedConfigIP and finishes the
 * current activity; the other starts a demo login. The demo login shows a LoadingDialog and calls
 * LoginMethod.login on a new thread, passing the handler given at construction. The spinner stays
 * until dimissLoadingDlg is called, and the dialog stays until dimissDlg is called.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.ui.LoginActivity;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

public class LoginConfig {
	private Activity context;
	private Handler handler;
  private MyDialog configServerIPDlg;
  private LoadingDialog loadingDialog;
  
  public LoginConfig(Activity context, Handler handler){
    this.context = context;
    this.handler = handler;
  }
  
  public void showDlg() {
		configServerIPDlg = new MyDialog(context, R.layout.dialog_two_buttons, MyDialog.KIND_ALERT);
		// Not cancelable, so the user must choose one of the two buttons.
		configServerIPDlg.setCancelable(false);
		TextView showText = (TextView) configServerIPDlg.findViewById(R.id.text);
		showText.setText(context.getString(R.string.config_login_text));
		Button settingBt = (Button) configServerIPDlg.findViewById(R.id.ok_bt);
		// The layout's cancel button is reused as the demo button.
		Button demoBt = (Button) configServerIPDlg.findViewById(R.id.cancel_bt);
		settingBt.setText(context.getString(R.string.setting));
		demoBt.setText(context.getString(R.string.demo));
		settingBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				configServerIPDlg.dismiss();
				Intent intent = new Intent();
				intent.setClass(context, LoginActivity.class);
				intent.putExtra("isNeedConfigIP", true);
				context.startActivity(intent);
				// finish() removes this activity, so Back from LoginActivity does not return here.
				context.finish();
			}
		});
		demoBt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			  // The dialog is left open here; only dimissDlg closes it.
			  loginDemo();
			}
		});
		configServerIPDlg.show();
	}
	
	public void dimissDlg(){
	  if(configServerIPDlg!=null&&configServerIPDlg.isShowing()){
      configServerIPDlg.dismiss();
	  }
	}
	
  public void dimissLoadingDlg(){
    if(loadingDialog!=null&&loadingDialog.isShowing()){
      loadingDialog.dismiss();
    }
  }
  
  public void loginDemo(){
    // Without a network nothing happens: no spinner and no message.
    if (CheckNetStatus.isNetworkConnected(context)) {
      loadingDialog = new LoadingDialog(context);
      loadingDialog.show();
      // Keeps the login call off the UI thread; its outcome reaches the app only through handler.
      new Thread(new Runnable() {
        
        @Override
        public void run() {
          String loginId = "demouser";
          String pwd = "DEMO_PASSWORD";
          
          // Switches the server to the demo host before login. HandleUri then uses http for it
          // even when SSL is on.
          MyApplication.getInstance().setServerIP(MySharedPreference.getDemoHost(context));
          LoginMethod method = new LoginMethod(context, handler);
          method.login("", "pxbz", "UserPassword", "", loginId, pwd, "", "");
        }
      }).start();
      
    }
  }
}
