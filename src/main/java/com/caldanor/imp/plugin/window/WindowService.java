/*
 * Turns window commands from page script into messages for the native window layer. execute reads
 * the webview's current scale, gives each call a fresh ViewEntry and dispatches on the action
 * name. Each handler copies its JSON arguments into that entry, scales page units into pixels and
 * posts the entry with an action code to a window's winHandler, which acts on it later. height,
 * width, x and y outlive a call, since a handler only overwrites the ones its arguments carry.
 */
package com.caldanor.imp.plugin.window;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.caldanor.imp.engine.widget.ImpWidget;
import com.caldanor.imp.engine.window.ImpWindow;
import com.caldanor.imp.engine.window.WindowStack;
import com.caldanor.imp.plugin.ImpPlugin;
import com.caldanor.imp.plugin.ViewEntry;
import com.caldanor.imp.util.Constant;

import java.util.LinkedList;

import org.json.JSONObject;

/**
 * Each action fills a new ViewEntry, so a message still queued keeps its own url, names and
 * geometry.
 */
public class WindowService extends ImpPlugin {

    /**
     * Scale of the webview at the start of the current call; multiplies page units into pixels.
     */
    private float webviewScale;
    /**
     * Kept between calls, so loadContent, setPosition and toggleSideMenu reuse the last height,
     * width, x or y given when the arguments omit one. For example, a setPosition with only "x"
     * keeps the earlier width.
     */
    private int height;
    private int width;
    private int x;
    private int y;
    private ViewEntry lViewEntry = new ViewEntry();
    private JSONObject options;
    /**
     * Holds only the last posted message; each send obtains a new Message from its target handler.
     */
    private Message msg;

    @Override
    public void execute(String action, JSONObject jsonObject) {
        // Read before dispatch so every handler scales by the same value for this call.
        webviewScale = webview.getScale();
        lViewEntry = new ViewEntry();
        if ("open".equals(action)) {
            open(jsonObject);
        } else if ("close".equals(action)) {
            close(jsonObject);
        } else if ("loadContent".equals(action)) {
            loadContent(jsonObject);
        } else if ("setPosition".equals(action)) {
            setPosition(jsonObject);
        } else if ("executeScript".equals(action)) {
            executeScript(jsonObject);
        } else if ("executeWinScript".equals(action)) {
            executeWinScript(jsonObject);
        } else if ("toggleSideMenu".equals(action)) {
            toggleSideMenu(jsonObject);
        } else if ("refreshContent".equals(action)) {
            refreshContent(jsonObject);
        } else if("overrideBackbutton".equals(action)) {
            overrideBackbutton();
        }
    }

    private void open(JSONObject jsonObject) {
        // Closes the soft keyboard, if shown, before the window switch; close does the same.
        InputMethodManager imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
// 如果开启
            imm.hideSoftInputFromWindow(
                    webview.getApplicationWindowToken(), 0);
// 关闭软键盘
        }

        // The calling window supplies the fallback geometry and the window stack that the new
        // window joins.
        ImpWindow mwebWindow = webview.getImpWindow();
        try {
            if (!jsonObject.isNull("url")) {
                String url = jsonObject.getString("url");
                // Only a leading "http" counts as remote; any other url, e.g. "page/a.html", gets
                // Constant.FILE_PATH prepended. loadContent tests contains instead, so the two can
                // resolve one url differently.
                if (url.startsWith("http")) {
                    lViewEntry.url = url;
                } else {
                    lViewEntry.url = Constant.FILE_PATH + url;
                }
            }
            if (!jsonObject.isNull("id")) {
                lViewEntry.windName = jsonObject.getString("id");
            }
            // Without "animId" or "animDuration" the window opens with HORIZONTAL_OPEN over 275
            // ms.
            if (!jsonObject.isNull("animId")) {
                lViewEntry.animId = jsonObject.getInt("animId");
            }else{
                lViewEntry.animId = Constant.HORIZONTAL_OPEN;
            }
            if (!jsonObject.isNull("animDuration")) {
                lViewEntry.animDuration = jsonObject.getLong("animDuration");
            }else{
                lViewEntry.animDuration = 275;
            }

            // An explicit size needs both height and width; with only one of them, the else branch
            // copies the caller's position and size.
            if ((!jsonObject.isNull("height"))
                    && (!jsonObject.isNull("width"))) {
                if (!jsonObject.isNull("height")) {
                    height = jsonObject.getInt("height");
                }
                if (!jsonObject.isNull("width")) {
                    width = jsonObject.getInt("width");
                }
                // When a size is given, the default animation becomes WINDOW_NO_ANIMATION_OPEN; a
                // given animId is read again unchanged.
                if (jsonObject.isNull("animId")) {
                    lViewEntry.animId = Constant.WINDOW_NO_ANIMATION_OPEN;
                } else {
                    lViewEntry.animId = jsonObject.getInt("animId");
                }
                // x and y are optional and are scaled only when present. At scale 1.5, x 100
                // becomes 150 and width 200 becomes 300.
                if (!jsonObject.isNull("x")) {
                    x = jsonObject.getInt("x");
                    lViewEntry.x = (int) (webviewScale * x);
                }
                if (!jsonObject.isNull("y")) {
                    y = jsonObject.getInt("y");
                    lViewEntry.y = (int) (webviewScale * y);
                }
                lViewEntry.width = (int)(webviewScale * width);
                lViewEntry.height = (int)(webviewScale * height);
            } else {
                lViewEntry.x = mwebWindow.getCoordinateX();
                lViewEntry.y = mwebWindow.getCoordinateY();
                lViewEntry.width = mwebWindow.getWindowWidth();
                lViewEntry.height = mwebWindow.getWindowHeight();
            }

        } catch (Exception e) {
            // A bad value stops parsing at that field, and the entry is still sent with what was
            // set so far.
            e.printStackTrace();
        }
        // Set after the try so they hold even when parsing failed.
        lViewEntry.scale = 1.0f;
        lViewEntry.isStructureWindow = true;
        lViewEntry.execution = 2;

        LinkedList<ImpWindow> winList = mwebWindow.getWidget().getWindowStack().winList;

        // When the new position differs from the caller's, each window above the caller in the
        // stack is hidden and removed from the widget and the stack. They are gathered into a
        // separate list first, so removing them does not shift the indexes still being read. If
        // the caller is not in the stack, indexOf gives -1 and nothing is removed.
        if(lViewEntry.x != mwebWindow.getCoordinateX() || lViewEntry.y != mwebWindow.getCoordinateY()){
            LinkedList<ImpWindow> windowList = new LinkedList<ImpWindow>();
            int num = winList.indexOf(mwebWindow);
            if(winList.size() > 0){
                if(num >= 0){
                    for (int j = num +1; j < winList.size(); j ++) {
                        windowList.add(winList.get(j));
                    }
                }
            }
            if(windowList.size() > 0){
                for (int i = 0; i < windowList.size(); i ++) {
                    windowList.get(i).setVisibility(View.GONE);
                    mwebWindow.getWidget().removeView(windowList.get(i));
                    mwebWindow.getWidget().getWindowStack().remove(windowList.get(i));
                }
            }

        }

        // Sends nothing when the id equals the top window's name, so repeating an open for the
        // window already on top adds no second copy. A null name or an empty stack always opens.
        // The name is recorded in windNameList before the message is posted.
        if(mwebWindow.getWidget().getWindowStack().getLastName() == null
                || lViewEntry.windName == null
                || !lViewEntry.windName.equals(mwebWindow.getWidget().getWindowStack().getLastName())){
            mwebWindow.getWidget().getWindowStack().windNameList.add(lViewEntry.windName);
            msg = mwebWindow.winHandler.obtainMessage(Constant.OPEN_WINDOW);
            msg.obj = lViewEntry;
            mwebWindow.winHandler.sendMessage(msg);
        }

    }

    private void close(JSONObject jsonObject) {
        InputMethodManager imm = (InputMethodManager)getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // 得到InputMethodManager的实例
        if (imm.isActive()) {
// 如果开启
            imm.hideSoftInputFromWindow(
                    webview.getApplicationWindowToken(), 0);
// 关闭软键盘
        }
        // close accepts a null argument and then sends the fresh entry; unlike open, it fills in
        // no animation or duration default.
        if (jsonObject != null) {
            try {
                if (!jsonObject.isNull("id")) {
                    lViewEntry.windName = jsonObject.getString("id");
                }
                if (!jsonObject.isNull("animId")) {
                    lViewEntry.animId = jsonObject.getInt("animId");
                }
                if (!jsonObject.isNull("animDuration")) {
                    lViewEntry.animDuration = jsonObject.getLong("animDuration");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Posted to the caller's own window handler whatever id was given.
        ImpWindow mwebwindow = webview.getImpWindow();
        msg = mwebwindow.winHandler.obtainMessage(Constant.CLOSE_WINDOW);
        msg.obj = lViewEntry;
        mwebwindow.winHandler.sendMessage(msg);

    }

    private void loadContent(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("url")) {
                String url = jsonObject.getString("url");
                // Uses contains rather than startsWith, so any url with "http" anywhere in it is
                // used as-is.
                if (url.contains("http")) {
                    lViewEntry.url = url;
                } else {
                    lViewEntry.url = Constant.FILE_PATH + url;
                }
            }
            if (!jsonObject.isNull("id")) {
                lViewEntry.viewName = jsonObject.getString("id");
            }
            if (!jsonObject.isNull("height")) {
                height = jsonObject.getInt("height");
            }
            if (!jsonObject.isNull("width")) {
                width = jsonObject.getInt("width");
            }
            if (!jsonObject.isNull("x")) {
                x = jsonObject.getInt("x");
            }
            if (!jsonObject.isNull("y")) {
                y = jsonObject.getInt("y");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Uses the shared fields, so omitted geometry comes from an earlier call, and a field
        // never set is Java's int default, 0.
        lViewEntry.width = (int)(webviewScale * width);
        lViewEntry.height = (int)(webviewScale * height);
        lViewEntry.x = (int)(webviewScale * x);
        lViewEntry.y = (int)(webviewScale * y);

        ImpWindow mwebwindow = webview.getImpWindow();
        msg = mwebwindow.winHandler.obtainMessage(Constant.OPEN_CONTENT);
        msg.obj = lViewEntry;
        mwebwindow.winHandler.sendMessage(msg);
    }

    private void setPosition(JSONObject jsonObject) {
        // Holds the instance lock while filling and posting, so two setPosition calls on this
        // object cannot interleave their field updates; the other handlers do not take this lock.
        synchronized (this) {
            try {
                if (!jsonObject.isNull("id")) {
                    lViewEntry.viewName = jsonObject.getString("id");
                }
                if (!jsonObject.isNull("height")) {
                    height = jsonObject.getInt("height");
                }
                if (!jsonObject.isNull("width")) {
                    width = jsonObject.getInt("width");
                }
                if (!jsonObject.isNull("x")) {
                    x = jsonObject.getInt("x");
                }
                if (!jsonObject.isNull("y")) {
                    y = jsonObject.getInt("y");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            lViewEntry.width = (int)(webviewScale * width);
            lViewEntry.height = (int)(webviewScale * height);
            lViewEntry.x = (int)(webviewScale * x);
            lViewEntry.y = (int)(webviewScale * y);

            ImpWindow mWindow = webview.getImpWindow();

            msg = mWindow.winHandler.obtainMessage(Constant.SET_POSITION);
            msg.obj = lViewEntry;
            mWindow.winHandler.sendMessage(msg);

        }
    }

    private void executeScript(JSONObject jsonObject) {
        try {
            if (!(jsonObject.isNull("winId"))) {
                lViewEntry.windName = jsonObject.getString("winId");
            }
            if (!(jsonObject.isNull("contentId"))) {
                lViewEntry.viewName = jsonObject
                        .getString("contentId");
            }
            if (!(jsonObject.isNull("script"))) {
                // The script text travels in the entry's url field.
                lViewEntry.url = jsonObject.getString("script");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImpWindow lwindow = webview.getImpWindow();
        ImpWidget widget = lwindow.getWidget();
        WindowStack windowStack = widget.getWindowStack();
        ImpWindow localWindow;
        // With a winId the script goes to that named window, otherwise to the widget's current
        // window; an id not found in the stack sends nothing.
        if (lViewEntry.windName != null) {
            localWindow = windowStack.getWindow(lViewEntry.windName);
        } else {
            localWindow = widget.getCurrentWindow();
        }
        if (localWindow != null) {

            msg = localWindow.winHandler.obtainMessage(Constant.EXECUTE_SCRIPT);
            msg.obj = lViewEntry;
            localWindow.winHandler.sendMessage(msg);
        }

    }

    private void executeWinScript(JSONObject jsonObject) {
        try {
            if (!(jsonObject.isNull("winId"))) {
                lViewEntry.windName = jsonObject.getString("winId");
            }
            if (!(jsonObject.isNull("script"))) {
                lViewEntry.url = jsonObject.getString("script");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        ImpWindow lwindow = webview.getImpWindow();
        ImpWidget widget = lwindow.getWidget();
        WindowStack windowStack = widget.getWindowStack();
        ImpWindow localWindow = null;
        // Unlike executeScript, a missing winId does not fall back to the current window, so
        // nothing is sent.
        if (lViewEntry.windName != null) {
            localWindow = windowStack.getWindow(lViewEntry.windName);
        }
        if (localWindow != null) {

            msg = localWindow.winHandler.obtainMessage(Constant.EXECUTE_WINSCRIPT);
            msg.obj = lViewEntry;
            localWindow.winHandler.sendMessage(msg);
        }

    }

    private void toggleSideMenu(JSONObject jsonObject) {
        try {
            if (!jsonObject.isNull("id")) {
                lViewEntry.windName = jsonObject.getString("id");
            }
            if (!jsonObject.isNull("url")) {
                // The url is always prefixed with Constant.FILE_PATH, even if it starts with
                // "http".
                lViewEntry.url = Constant.FILE_PATH
                        + jsonObject.getString("url");
            }
            if (!jsonObject.isNull("width")) {
                width = jsonObject.getInt("width");
            }
            if (!jsonObject.isNull("height")) {
                height = jsonObject.getInt("height");
            }
            if (!jsonObject.isNull("x")) {
                x = jsonObject.getInt("x");
            }
            if (!jsonObject.isNull("y")) {
                y = jsonObject.getInt("y");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        lViewEntry.width = (int)(webviewScale * width);
        lViewEntry.height = (int)(webviewScale * height);
        lViewEntry.x = (int)(webviewScale * x);
        lViewEntry.y = (int)(webviewScale * y);
        // The duration is fixed at 275 ms; no animDuration argument is read here.
        lViewEntry.animDuration = 275;
        lViewEntry.animId = Constant.OPEN_SIDEMENU;
        ImpWindow lwindow = webview.getImpWindow();
        ImpWidget widget = lwindow.getWidget();

        // Chooses the animation from the left edge as a fraction of widget width, rounded to two
        // decimals. On a 1080-pixel widget, x 530 gives 0.49 and OPEN_SIDEMENU, while x 539 rounds
        // 0.499 up to 0.50 and gives HORIZONTAL_OPEN.
        if(Math.round(((double)lViewEntry.x / (double)widget.getWidth()) * 100) / 100.0d < 0.5){
            lViewEntry.animId = Constant.OPEN_SIDEMENU;
        } else {
            lViewEntry.animId = Constant.HORIZONTAL_OPEN;
        }

        lViewEntry.obj = widget;
        // 侧边栏宽度占 widget 宽度的比例，侧滑动画按它移动
        lViewEntry.scale = (float) lViewEntry.width / widget.getWidth();
        msg = lwindow.winHandler.obtainMessage(Constant.OPEN_SIDEMENU);
        msg.obj = lViewEntry;
        lwindow.winHandler.sendMessage(msg);

    }

    private void refreshContent(JSONObject jsonObject) {
        try {
            // Prefixed with Constant.FILE_PATH without the http check that open makes.
            if (!jsonObject.isNull("url")) {
                lViewEntry.url = Constant.FILE_PATH
                        + jsonObject.getString("url");
            }
            if (!jsonObject.isNull("id")) {
                lViewEntry.viewName = jsonObject.getString("id");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImpWindow window = webview.getImpWindow();
        ImpWidget widget = window.getWidget();
        // Always targets the widget's current window, and "id" goes into viewName.
        ImpWindow localWindow = widget.getCurrentWindow();

        msg = localWindow.winHandler.obtainMessage(Constant.REFRESH_CONTENT);
        msg.obj = lViewEntry;
        localWindow.winHandler.sendMessage(msg);

    }


    private void overrideBackbutton(){
        // Only sets the flag; nothing in this class clears it.
        this.webview.bound = true;
    }

    @Override
    public void onDestroy() {

    }
}
