/*
 * Marks an expired login. Constructing it clears the stored GSP state and, unless the context is
 * NotificationService or IndexActivity.handler is null, opens InvalidContextActivity as a new
 * task.
 */
package com.caldanor.gsp.imp.frameworkhd.utils;

import android.content.Context;
import android.content.Intent;

import com.caldanor.gsp.imp.frameworkhd.MainActivity;
import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.service.NotificationService;
import com.caldanor.gsp.imp.frameworkhd.ui.IndexActivity;
import com.caldanor.gsp.imp.frameworkhd.ui.InvalidContextActivity;

public class InvalidContextException extends Exception{
  
  private Context context;
  public InvalidContextException(Context context){
    this.context = context;
    // The side effects run at construction, so creating one already logs the user out; throwing it
    // adds nothing.
    handException();
  }
  
  public void handException(){
    MySharedPreference.saveInfo(context, "GSPState", "");
    MyApplication.getInstance();
    if (!(context instanceof NotificationService) && IndexActivity.handler != null)
    {
      Intent intent = new Intent();
      intent.setClass(context, InvalidContextActivity.class);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      // Marks launches that come from MainActivity with isFromMain.
      if (context instanceof MainActivity)
        intent.putExtra("isFromMain", true);
      context.startActivity(intent);
    }
  }
  
}
