/*
 * Hosts a web view that shows the address held in IndexActivity.homePageUri. onCreate inflates the
 * layout once and sets up the web view and its progress overlay. onCreateView reuses that root,
 * detaching it from any earlier parent, and loads the address only when nothing is loaded yet.
 * transfermsg reloads the page on request, onResume adds one to a visit counter under "HomePage",
 * and onDestroy tears down the web view.
 */
package com.caldanor.gsp.imp.frameworkhd.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.caldanor.gsp.imp.frameworkhd.R;
import com.caldanor.gsp.imp.frameworkhd.utils.ActivityFragInterface;
import com.caldanor.gsp.imp.frameworkhd.utils.HandleUri;
import com.caldanor.gsp.imp.frameworkhd.utils.UserBehaviorInfo;
import com.caldanor.gsp.imp.frameworkhd.widget.GspWebChromeClient;
import com.caldanor.gsp.imp.frameworkhd.widget.GspWebView;

@SuppressLint("NewApi")
public class HomePageFragment extends Fragment implements ActivityFragInterface
{
    private LayoutInflater inflater;
    private View rootView;
    private GspWebView homePageWeb;
    private RelativeLayout progressLayout;

  

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // The root is normally built already in onCreate; this branch only runs if it is still
        // null.
        if (rootView == null)
        {
            rootView = inflater.inflate(R.layout.fragment_homepage, container, false);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();

        // A view can have only one parent, so the reused root must be detached first or attaching
        // it again would throw IllegalStateException.
        if (parent != null)
        {
            parent.removeView(rootView);
        }

        // getUrl returns null only before anything has loaded, so coming back to the fragment
        // keeps the current page instead of reloading it.
        if (IndexActivity.homePageUri != null && homePageWeb.getUrl() == null)
        {
            String homePageUri = IndexActivity.homePageUri;
            homePageUri = HandleUri.getUri(getActivity(), homePageUri);
            homePageWeb.loadUrl(homePageUri);

        }

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

         
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        inflater = (LayoutInflater) getActivity().getSystemService(getActivity().LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent here; onCreateView hands this same root to its container.
        rootView = inflater.inflate(R.layout.fragment_homepage, null);

        homePageWeb = (GspWebView) rootView.findViewById(R.id.msg_center_web);
       
        homePageWeb.setFlag(true);
       

        progressLayout = (RelativeLayout) rootView.findViewById(R.id.url_progress_layout);

        homePageWeb.setWebChromeClient(new GspWebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // The overlay is hidden once loading reaches 100 and nothing here shows it again.
                if (newProgress == 100)
                {
                    progressLayout.setVisibility(View.GONE); // 网页加载完成则隐藏进度条界面
                }
                super.onProgressChanged(view, newProgress);
            }

        });

      
    }

    @Override
    public void onResume()
    {
        super.onResume();
        UserBehaviorInfo clickNumInfo = new UserBehaviorInfo(getActivity());
        // Reads the stored count, adds one and stores it back as a string; for example 4 becomes
        // "5".
        int clickNum = clickNumInfo.getsysConfigInfo("HomePage");
        clickNumInfo.setSysConfigInfo("HomePage", (clickNum + 1) + "");

    }

   

    @Override
    public void transfermsg(Boolean isSuccess)
    {
        // isSuccess is ignored: the address is rebuilt through HandleUri.getUri and loaded every
        // time this is called.
        String homePageUri = IndexActivity.homePageUri;
        homePageUri = HandleUri.getUri(getActivity(), homePageUri);
        homePageWeb.loadUrl(homePageUri);
     
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Failures during teardown are printed and not rethrown, so onDestroy always completes.
        try
        {
            if (homePageWeb != null)
            {
               
                // Child views are removed before destroy is called on the web view.
                homePageWeb.removeAllViews();
                homePageWeb.destroy();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
