/*
 * Shows a three-page swipe guide with a row of dots marking the current page, and starts sign-in
 * from the skip button once the agreement box is checked. onCreate saves the current version code,
 * builds the pages and dots, and wires the page listener and the checkbox on the last page. Skip
 * either opens the server configuration dialog, when no server address is stored, or shows the
 * loading dialog and starts a login. Login and device-check helpers report back as messages to the
 * handler built in handMessage, which sends the user to the index or login screen. onDestroy
 * stores isFirst as false and clears the handler so late results are dropped.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.caldanor.gsp.imp.frameworkhd.MyApplication;
import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.adapter.MyPagerAdapter;
import com.caldanor.gsp.imp.frameworkhd.bean.BoolenResult;
import com.caldanor.gsp.imp.frameworkhd.bean.GetLoginResult;
import com.caldanor.gsp.imp.frameworkhd.utils.DeviceManageUtil;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginConfig;
import com.caldanor.gsp.imp.frameworkhd.utils.LoginMethod;
import com.caldanor.gsp.imp.frameworkhd.utils.MySharedPreference;
import com.caldanor.gsp.imp.frameworkhd.utils.MyToast;
import com.caldanor.gsp.imp.frameworkhd.utils.VersionUpdate;
import com.caldanor.gsp.imp.frameworkhd.widget.LoadingDialog;
import com.caldanor.gsp.imp.frameworkhd.widget.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends Activity implements CompoundButton.OnCheckedChangeListener
{

    /**
     * Values of Message.what that the handler switches on; the login, configuration and
     * device-check helpers are given this handler, so the numbers they post must agree with these.
     */
    protected static final int LOGIN_SUCCESS = 1;
    protected static final int LOGIN_FAIL = 2;
    protected static final int GO_LOGIN = 3;
    protected static final int LOGIN_DEMO_FAIL = 21;
    protected static final int CERT_ERROR = 22;
    protected static final int NEED_CONFIG_LOGIN = 26;
    protected static final int DEVICE_STATUS_NORMAL = 27;
    protected static final int LOGIN_EFFECTIVE = 15;
    protected static final int ERROR_500 = 500;

    // 底部小点的图片
    private ImageView[] pointImgs;
    // 放置小点图片
    private ViewGroup pointGroup;
    // 放置要显示的页面
    private List<View> intrList;
    /**
     * 重新登陆（恢复登陆状态）失败
     */
    protected static final int RECOVER_LOGIN_FAIL = 17;
    /**
     * 恢复登陆状态
     */
    protected static final int HANDLE_RECOVER_LOGIN = 30;
    /**
     * Shown before a login starts; the handler dismisses it for every message except
     * LOGIN_SUCCESS, so it stays up while a device check runs.
     */
    private LoadingDialog loadingDialog;
    private Handler handler;
    private Intent intent;
    private LoginConfig loginConfig;
    private GetLoginResult loginResult;
    private BoolenResult boolenResult;
    private MyDialog agreementDlg;
    /**
     * Starts true, so skip works until the checkbox reports that it is unchecked.
     */
    private Boolean isAgree = true;

    // 底部小点的宽高
    private static final int POINTSIZE = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.activity_guide);
        handMessage();
        // VersionUpdate is built with a null second argument only to read the version code, which
        // is saved under previousVersionCode.
        String currentVersionCode = new VersionUpdate(GuideActivity.this, null).getVersionCode();
        MySharedPreference.saveInfo(getApplicationContext(), "previousVersionCode", currentVersionCode);
        intent = new Intent();
        intrList = new ArrayList<View>();
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
        pointGroup = (ViewGroup) findViewById(R.id.viewgroup);

        // Inflated without a parent because the pager adapter attaches each page itself.
        View intrFirst = layoutInflater.inflate(R.layout.guide_page1, null);
        View intrSecond = layoutInflater.inflate(R.layout.guide_page2, null);
        View intrThird = layoutInflater.inflate(R.layout.guide_page3, null);

        // The pages must be in intrList before initPointGroup runs, because it sizes the dot array
        // from this list.
        intrList.add(intrFirst);
        intrList.add(intrSecond);
        intrList.add(intrThird);

        // 加点
        initPointGroup();

        // Must exist before the skip button can be pressed, since skip shows it without a null
        // check.
        loadingDialog = new LoadingDialog(this);

        // 设置Adapter
        viewPager.setAdapter(new MyPagerAdapter(intrList));

        // 绑定回调
        viewPager.setOnPageChangeListener(pageChangeListener);

        // The agreement checkbox lives in the third page's layout, so it is looked up in intrThird
        // and not in the activity's content view.
        CheckBox agreeCheck = (CheckBox) intrThird.findViewById(R.id.checkbox);
        agreeCheck.setOnCheckedChangeListener(this);
    }

    private void handMessage()
    {

        // Created in onCreate on the main thread, so it runs there, and each helper given this
        // handler posts its results to it.
        handler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // A result that arrives after the guide was destroyed (handler cleared) is dropped.
                if (handler == null)
                {
                    return;
                }
                // LOGIN_SUCCESS is excluded because with device management enabled the dialog must
                // stay visible through the device check that follows.
                if ((loadingDialog != null) && loadingDialog.isShowing() && (msg.what != LOGIN_SUCCESS))
                {
                    loadingDialog.dismiss();
                }
                switch (msg.what)
                {
                    case LOGIN_SUCCESS:
                        GetLoginResult tempLoginResult = (GetLoginResult) msg.obj;

                        // With device management enabled, DeviceManageUtil is given the same
                        // handler; its result comes back as a further message, for example
                        // DEVICE_STATUS_NORMAL, which leads to the index screen.
                        if (tempLoginResult.getIsEnableMDM())
                        {
                            DeviceManageUtil deviceManageUtil = new DeviceManageUtil(GuideActivity.this, handler,
                                    tempLoginResult.getImpCloudID(), tempLoginResult.getMDMUserAuthType(),
                                    tempLoginResult.getMDMUserToken());
                            deviceManageUtil.deviceCheck();
                        }
                        else
                        {
                            // The dismissal at the top skipped LOGIN_SUCCESS, so the dialog is
                            // closed here before leaving.
                            if (loadingDialog != null && loadingDialog.isShowing())
                            {
                                loadingDialog.dismiss();
                            }
                            goIndex();
                        }
                        break;

                    case LOGIN_FAIL:
                        goLogin();
                        break;

                    case CERT_ERROR:
                        MyToast.showToast(getApplicationContext(), "证书文件损坏或证书密码不正确");
                        goLogin();
                        break;
                    case GO_LOGIN:
                        goLogin();
                        break;
                    case NEED_CONFIG_LOGIN:

                        // Builds a fresh LoginConfig and replaces any earlier one, so a later
                        // LOGIN_DEMO_FAIL reaches this instance.
                        loginConfig = new LoginConfig(GuideActivity.this, handler);
                        loginConfig.showDlg();
                        break;
                    case LOGIN_DEMO_FAIL:
                        // After the demo failure toast the guide stays, so another choice can be made.
                        loginConfig.dimissLoadingDlg();
                        MyToast.showToast(getApplicationContext(), getString(R.string.link_demo_fail));
                        break;
                    // LOGIN_EFFECTIVE and DEVICE_STATUS_NORMAL both lead straight to the index
                    // screen.
                    case LOGIN_EFFECTIVE:
                        goIndex();
                        break;

                    case DEVICE_STATUS_NORMAL:
                        goIndex();
                        break;

                    // Codes not listed, such as ERROR_500, RECOVER_LOGIN_FAIL and
                    // HANDLE_RECOVER_LOGIN, have no effect beyond the dialog dismissal above.
                    default:
                        break;
                }
            }

        };
    }

    /**
     * 给底部小点的widget赋值
     */
    private void initPointGroup()
    {
        // One dot per page; dot 0 starts focused, matching the pager's first page.
        pointImgs = new ImageView[intrList.size()];

        for (int i = 0; i < intrList.size(); i++)
        {
            ImageView pointImg = new ImageView(this);
            // 设置宽高
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(POINTSIZE, POINTSIZE);
            // 设置四周空（左，上，右，下）
            lp.setMargins(10, 0, 10, 0);
            // The margins give each dot 10 pixels of space on both sides, so with three pages the
            // dots take 3 × (10 + 20) = 90 pixels across.
            pointImg.setLayoutParams(lp);

            // 设置点的状态
            if (i == 0)
            {
                pointImg.setBackgroundResource(R.drawable.page_indicator_focused);
            }
            else
            {
                pointImg.setBackgroundResource(R.drawable.page_indicator_unfocused);
            }
            pointImgs[i] = pointImg;
            pointGroup.addView(pointImgs[i]);
        }
    }

    /**
     * Handles clicks by view id: the skip button and the agreement text; other ids are ignored.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.skip_bt:
                // Login is refused while the agreement box is unchecked.
                if (!isAgree)
                {
                    MyToast.showToast(GuideActivity.this, getString(R.string.select_agree_agreement));
                }
                else
                {
                    String serverIP = MyApplication.getInstance().getServerIP();

                    // A null or empty server address means there is nowhere to log in yet, so the
                    // configuration dialog is shown instead.
                    if (TextUtils.isEmpty(serverIP))
                    {
                        loginConfig = new LoginConfig(GuideActivity.this, handler);
                        loginConfig.showDlg();
                    }
                    else
                    {
                        Log.d("jason", "not----isEmpty-----");
                        loadingDialog.show();
                        LoginMethod loginMethod = new LoginMethod(GuideActivity.this, handler);
                        loginMethod.login();
                    }
                }
                break;
            case R.id.agreement_text_layout:
                // A new agreement dialog is built on each tap; its close_img layout dismisses it.
                agreementDlg = new MyDialog(this, R.layout.dialog_agreement, MyDialog.KIND_INFO);
                RelativeLayout closeText = (RelativeLayout) agreementDlg.findViewById(R.id.close_img);
                closeText.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        agreementDlg.dismiss();
                    }
                });

                agreementDlg.show();
                break;

            default:
                break;
        }
    }

    private void goIndex()
    {
        Intent intent = new Intent();
        intent.setClass(GuideActivity.this, IndexActivity.class);
        startActivity(intent);
        // Finishing the guide keeps the back key from returning to it; goLogin does the same.
        finish();
    }

    private void goLogin()
    {
        Intent intent = new Intent();
        intent.setClass(GuideActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 设置页面更改的回调
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageSelected(int position)
        {
            // Only the dot at position is focused; for example, position 2 sets dots 0 and 1
            // unfocused and dot 2 focused.
            for (int i = 0; i < pointImgs.length; i++)
            {
                if (i == position)
                {
                    pointImgs[i].setBackgroundResource(R.drawable.page_indicator_focused);
                }
                else
                {
                    pointImgs[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2)
        {
        }

        @Override
        public void onPageScrollStateChanged(int arg0)
        {
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stored on every destroy of the guide, whichever way it was left.
        MySharedPreference.saveInfo(getApplicationContext(), "isFirst", false);
        if (handler != null)
        {
            // With the handler null, handleMessage returns at its first check, so results arriving
            // after destruction are dropped.
            handler = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // Keeps isAgree in step with the checkbox that skip consults.
        isAgree = isChecked;
    }
}
