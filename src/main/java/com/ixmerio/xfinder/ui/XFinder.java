/*
 * Main map screen of the app: it starts the location service, registers four broadcast receivers,
 * builds the home menu grid in cellLayout from a MenuItemStore, and creates most of its panels
 * lazily on rootLayout. onCreate starts SetupThread, which posts initLayout, and InitThread, which
 * may open Splash. Splash and Login report back through onActivityResult, which builds the driver
 * or non-driver menu, saves the login name and sets the message badge. Menu taps go through
 * MenuLayoutListener, and bind answers return in MainHandler. Location broadcasts start
 * AreaLoader, whose answer fills locationText. State is shared through MyApplication's static
 * fields, and teardown happens in finish() or, without finish(), in onDestroy.
 */
package com.ixmerio.xfinder.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.mapapi.map.MapActivity;
import com.ixmerio.app.view.BackStack;
import com.ixmerio.app.view.BasePanel;
import com.ixmerio.app.view.CellLayout;
import com.ixmerio.app.view.ConfirmDialog;
import com.ixmerio.app.view.LoadingDialog;
import com.ixmerio.app.view.OnItemChangeListener;
import com.ixmerio.app.view.OnLayoutListener;
import com.ixmerio.app.view.ThemedDialog;
import com.ixmerio.xfinder.AppUtil;
import com.ixmerio.xfinder.MyApplication;
import com.ixmerio.xfinder.db.MenuItem;
import com.ixmerio.xfinder.db.MenuItemStore;
import com.ixmerio.xfinder.db.MessageDatabase;
import com.ixmerio.xfinder.net.DownloadThread;
import com.ixmerio.xfinder.net.NetRequest;
import com.ixmerio.xfinder.protocol.RequestBuilder;
import com.ixmerio.xfinder.protocol.ServerResponse;
import com.ixmerio.xfinder.receiver.XFinderReceiver;
import com.ixmerio.xfinder.service.LocationService;
import com.ixmerio.xfinder.ui.message.MessageListPanel;
import com.ixmerio.xfinder.ui.message.MessagePanel;
import com.ixmerio.xfinder.ui.query.PositionQueryPanel;
import com.ixmerio.xfinder.ui.query.QueryOptionPanel;
import com.ixmerio.xfinder.ui.query.TrackQueryPanel;
import com.ixmerio.xfinder.ui.query.TypeQueryPanel;
import com.ixmerio.xfinder.ui.statistics.TaskMileagePanel;
import com.cpsdna.cheqitong.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The nested helper classes below are static and receive the activity through their constructors.
 * Each reaches the activity's fields and methods through that reference.
 */
public class XFinder extends MapActivity
{

    /**
     * onCreate registers messageReceiver for this action. The field is public and not final, so a
     * value assigned before onCreate runs is the one the filter uses.
     */
    public static String MSG_RECEIVE_ACTION = "com.ixmerio.xfinder4company.msg.receive";
    private final String tag = "XFinder";
    /**
     * Stays null until initLayout runs on the main thread after onCreate. The panel getters pass
     * this field to attachTo, so a getter called earlier hands it null.
     */
    public RelativeLayout rootLayout;
    public LoadingDialog toolbar;
    public MapPanel mapPanel;
    public GuidePanel guidePanel;
    public VehicleSelectPanel vehicleSelectPanel;
    /**
     * Replaced on each createSelectionPanel call, so resetState resets only the panel made last.
     */
    public SelectionPanel selectionPanel;
    SelectionPanel otherSelectionPanel;
    private VehicleOnlinePanel vehicleOnlinePanel;
    private PlateSearchPanel plateSearchPanel;
    private PositionQueryPanel positionQueryPanel;
    private TrackQueryPanel trackQueryPanel;
    private TypeQueryPanel typeQueryPanel;
    private QueryOptionPanel queryOptionPanel;
    private SystemSettingPanel systemSettingPanel;
    private PlaceSearchPanel placeSearchPanel;
    private FenceSettingPanel fenceSettingPanel;
    private VehicleStatusPanel vehicleStatusPanel;
    private VehicleAlarmPanel vehicleAlarmPanel;
    private MessageAlertPanel messageAlertPanel;
    private HelpPanel helpPanel;
    private RouteSettingPanel routeSettingPanel;
    private VehicleManagePanel vehicleManagePanel;
    private VehicleMonitorPanel vehicleMonitorPanel;
    private VehicleDetailPanel infoPanel;
    /**
     * Cleared by resetState together with MyApplication.tempList.
     */
    public ArrayList selectedItems = new ArrayList();
    public ArrayList cachedItems = new ArrayList();
    Context appContext;
    /**
     * Created once in onCreate and passed to startService. finish() stops the service with the
     * same intent.
     */
    private Intent locationIntent = null;
    public boolean loggedIn = false;
    /**
     * Each panel built by a getter, a create method or initLayout is appended here, and
     * hideAllDialogs walks this list. guidePanel, built in onCreate, is not added.
     */
    public ArrayList panels = new ArrayList();
    private MainPanel mainPanel;
    private VehiclePanel vehiclePanel;
    private WeatherPanel weatherPanel;
    private ReportPanel reportPanel;
    private PatrolOfflineAlarmPanel patrolOfflineAlarmPanel;
    private PatrolOutOfBoundsPanel patrolOutOfBoundsPanel;
    private PatrolStayTimeoutPanel patrolStayTimeoutPanel;
    private PatrolPositionPanel patrolPositionPanel;
    private PatrolMileagePanel patrolMileagePanel;
    private PatrolRecordPanel patrolRecordPanel;
    private DepartureSitePanel departureSitePanel;
    private TaskSpeedingPanel taskSpeedingPanel;
    private TaskDrivingLogPanel taskDrivingLogPanel;
    private TaskMileagePanel taskMileagePanel;
    private MessagePanel messagePanel;
    private MessageListPanel messageListPanel;
    private ToolsPanel toolsPanel;
    private AccountPanel accountPanel;
    /**
     * Registered in onCreate for the delayInit action. finish() unregisters it and then sets it to
     * null.
     */
    XFinderReceiver xfinderReceiver = new XFinderReceiver();
    /**
     * Built once, the first time onBackPressed finds nothing to go back to, and reused on later
     * presses.
     */
    ConfirmDialog exitDialog;
    ConfirmDialog installPlayerDialog;
    String userName;
    String userPassword;
    public CellLayout cellLayout;
    String tabNames[] = new String[]{
            "下班", "值守", "执行", "公干"
    };
    int selectedIndex = -1;
    /**
     * Passed to cellLayout by both menu builders, so a drag in either menu saves the new order to
     * cacheStore.
     */
    private OnItemChangeListener listener = new MenuItemChangeListener(this);
    /**
     * Also passed to cellLayout by both builders. It maps tapped item keys to panels or bind
     * requests.
     */
    private OnLayoutListener clickListener = new MenuLayoutListener(this);
    /**
     * Compared with requestCode in onActivityResult. The two codes differ, so a splash result is
     * never taken for a login result.
     */
    public final int REQUEST_SPLASH = 1001;
    public final int REQUEST_LOGIN = 1000;
    public String lastMessage = "";
    TextView locationText;
    /**
     * A single Toast created in onCreate with empty text. MainHandler sets its text and shows it
     * again, so repeated errors reuse the same toast.
     */
    Toast toast;
    /**
     * Stores the menu items in their grid order. It is read by the menu builders and rewritten on
     * drag and in finish().
     */
    private MenuItemStore cacheStore;
    /**
     * Passed to NetRequest for bind requests (command 83). Its answers arrive in
     * MainHandler.handleMessage.
     */
    Handler handler = new MainHandler(this);
    public BroadcastReceiver locationReceiver = new LocationStateReceiver(this);
    MessageReceiver messageReceiver = new MessageReceiver(this);
    /**
     * Created in onCreate just before it is registered for screen on and off.
     */
    ScreenStateReceiver screenReceiver;
    /**
     * Set by showDownloadDialog. CancelDownloadListener dismisses it.
     */
    public ThemedDialog downloadDialog;
    /**
     * Set by showDownloadDialog before its dialog is shown, so the cancel button always finds it
     * set.
     */
    DownloadThread downloadTask;

    public XFinder()
    {
    }

    /**
     * Takes the answers of the requests sent with XFinder's handler: a bind/unbind (command 83)
     * sets the bound vehicle and rebuilds the driver menu; a failure is shown as a toast.
     */
    static final class MainHandler extends Handler
    {
        private final XFinder activity;

        MainHandler(XFinder activity)
        {
            // Bound to the main looper, so handleMessage runs on the UI thread even when
            // NetRequest sends from another thread. setupMainMenu and the toast need that thread.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // what 0 is taken as a successful reply. A success with any command other than 83 is
            // ignored.
            if (msg.what == 0)
            {
                ServerResponse response = (ServerResponse) msg.obj;
                if (response.command == 83)
                {
                    // optString returns "" when the key is absent. setupMainMenu then treats the
                    // vehicle as unbound and shows the getOn entry.
                    MyApplication.bindObjId = response.data.optString("bindObjId");
                    MyApplication.bindLpno = response.data.optString("bindLpno");
                    activity.setupMainMenu();
                }
            } else
            {
                // msg.obj must be a ServerResponse, whose message is shown, or a String. Any other
                // type makes the String cast throw a ClassCastException.
                activity.toast.setText(msg.obj instanceof ServerResponse ? ((ServerResponse) msg.obj).message : (String) msg.obj);
                activity.toast.show();
            }
        }
    }

    /**
     * Started by onCreate before setContentView: initLayout is posted to the main thread, which
     * runs it only after onCreate has returned, with the content view set.
     */
    static final class SetupThread extends Thread
    {
        private final XFinder activity;
        private final Context context;

        SetupThread(XFinder activity, Context context)
        {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public void run()
        {
            // The thread does no work besides posting, so initLayout itself always runs on the
            // main thread.
            new Handler(context.getMainLooper()).post(activity::initLayout);
        }
    }

    /**
     * Shows the splash screen (which runs the init request) while init has not finished: Splash
     * sets MyApplication.isInitialized once it has.
     */
    static final class InitThread extends Thread
    {
        private final XFinder activity;

        InitThread(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // The static flag is read on this thread, and showSplash is handed to the UI thread
            // only when init has not finished.
            if (!MyApplication.isInitialized)
                activity.runOnUiThread(activity::showSplash);
        }
    }

    /**
     * A menu item was dragged to a new place: the new order is saved.
     */
    static final class MenuItemChangeListener implements OnItemChangeListener
    {
        private final XFinder activity;

        MenuItemChangeListener(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemChanged(ArrayList items)
        {
            // The store is emptied and then refilled in the order of items, so a stored position
            // equals its place in the list. Each element is cast to MenuItem.
            activity.cacheStore.clearItems();
            for (Object item : items)
                activity.cacheStore.insert((MenuItem) item);
        }
    }

    /**
     * A tapped menu item opens its panel; the driver's getOn/getOff binds or unbinds the vehicle
     * through the server, and MainHandler rebuilds the menu with the answer.
     */
    static final class MenuLayoutListener implements OnLayoutListener
    {
        private final XFinder activity;

        MenuLayoutListener(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onItemClick(View view, String key)
        {
            // These keys match the ones the menu builders create. A key with no branch here does
            // nothing.
            if ("myCar".equals(key))
                activity.getVehiclePanel().show();
            else if ("statistics".equals(key))
                activity.getReportPanel().show();
            else if ("monitorArea".equals(key))
                activity.getFenceSettingPanel().show();
            else if ("message".equals(key))
                activity.getMessagePanel().showMessageType(null);
            else if ("vehicleSearch".equals(key))
                activity.getPlateSearchPanel().show();
            else if ("systemSetting".equals(key))
                activity.getSystemSettingPanel().show();
            else if ("getOn".equals(key) || "getOff".equals(key))
            {
                // The flag is true for getOn and false for getOff. A driver menu built with an
                // empty bindObjId therefore sends true.
                String content = RequestBuilder.buildBind(MyApplication.serverUserId, "getOn".equals(key));
                // Command 83 is the one MainHandler checks, so the answer updates bindObjId and
                // bindLpno and rebuilds the menu.
                new NetRequest(activity.handler, 83, content, true, activity).start();
            }
        }
    }

    /**
     * The exit dialog's exit button closes the app.
     */
    static final class ExitListener implements DialogInterface.OnClickListener
    {
        private final XFinder activity;

        ExitListener(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // XFinder's finish() override stops the location service, unregisters the receivers
            // and saves the menu.
            activity.finish();
        }
    }

    /**
     * The exit dialog's logout button: the screen is reset, the user signed out with autologin
     * off, and the login screen shown.
     */
    static final class LogoutListener implements DialogInterface.OnClickListener
    {
        private final XFinder activity;

        LogoutListener(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // Panels, selections and the map are cleared before the login screen opens, so the
            // next user starts from an empty screen.
            activity.resetState();
            MyApplication.isLogin = false;
            // This is the same preferences file that onActivityResult writes loginname to.
            SharedPreferences.Editor editor = activity.getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE).edit();
            editor.putBoolean("autologin", false);
            editor.commit();
            // A successful login returns under REQUEST_LOGIN, and onActivityResult then rebuilds
            // the menu for the new user.
            activity.showLogin();
        }
    }

    /**
     * Downloads the video player's APK from the server's files.
     */
    static final class InstallPlayerOkListener implements DialogInterface.OnClickListener
    {
        private final XFinder activity;

        InstallPlayerOkListener(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
            // The same name is given as the download title and the local file name.
            activity.showDownloadDialog("player.apk", "player.apk");
        }
    }

    /**
     * Dismisses the dialog only. The activity argument is not kept.
     */
    static final class InstallPlayerCancelListener implements DialogInterface.OnClickListener
    {
        InstallPlayerCancelListener(XFinder activity)
        {
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            dialog.dismiss();
        }
    }

    /**
     * The download dialog's install button installs the downloaded file.
     */
    static final class InstallApkListener implements View.OnClickListener
    {
        private final XFinder activity;
        private final String fileName;

        InstallApkListener(XFinder activity, String fileName)
        {
            this.activity = activity;
            this.fileName = fileName;
        }

        @Override
        public void onClick(View view)
        {
            // fileName is the name DownloadThread was given in showDownloadDialog.
            AppUtil.installApk(activity, fileName);
        }
    }

    /**
     * The download dialog's cancel button stops the download and closes the dialog.
     */
    static final class CancelDownloadListener implements View.OnClickListener
    {
        private final XFinder activity;

        CancelDownloadListener(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View view)
        {
            // Cancelling the download does not close the dialog by itself, so it is dismissed
            // here.
            activity.downloadTask.cancel();
            activity.downloadDialog.dismiss();
        }
    }

    /**
     * Returns null until MyApplication.appResources is set, which onCreate does before building
     * any menu.
     */
    public static String getResString(int i)
    {
        if (MyApplication.appResources != null)
            return MyApplication.appResources.getString(i);
        else
            return null;
    }

    /**
     * Does nothing for a null view or one without a window token.
     * MyApplication.inputMethodManager must already be set, which onCreate does.
     */
    public static void hideSoftInput(View view)
    {
        if (view != null)
            if (MyApplication.inputMethodManager.isActive() && view.getWindowToken() != null)
                MyApplication.inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    // Checks whether the external video player app is installed
    final boolean isPlayerInstalled()
    {
        // Flag 0 asks for basic package info only. The list is scanned for the player's package
        // name, and the first match returns true.
        List<PackageInfo> installedPackages = getPackageManager().getInstalledPackages(0);
        int size = installedPackages.size();
        for (int i = 0; i < size; i++)
        {
            if ("com.temobi.android.tplayer".equals(installedPackages.get(i).packageName))
                return true;
        }
        return false;
    }

    final void showInstallPlayerDialog()
    {
        // null is passed as the middle button's text, so only OK and Cancel get listeners. A new
        // dialog is built on each call, and the field keeps the last one.
        installPlayerDialog = new ConfirmDialog(this, getString(R.string.remind), getString(R.string.tip_installplayer), getString(R.string.btn_ok), null, getString(R.string.btn_cancel));
        installPlayerDialog.setPositiveListener(new InstallPlayerOkListener(this));
        installPlayerDialog.setNegativeListener(new InstallPlayerCancelListener(this));
        installPlayerDialog.show();
    }

    /**
     * Lazy getter: the first call creates the panel, attaches it to rootLayout and records it in
     * panels. Later calls return that same instance. The getters below follow this pattern.
     */
    public final PatrolMileagePanel getPatrolMileagePanel()
    {
        if (patrolMileagePanel == null)
        {
            patrolMileagePanel = new PatrolMileagePanel(this);
            patrolMileagePanel.attachTo(rootLayout);
            panels.add(patrolMileagePanel);
        }
        return patrolMileagePanel;
    }

    public final PatrolRecordPanel getPatrolRecordPanel()
    {
        if (patrolRecordPanel == null)
        {
            patrolRecordPanel = new PatrolRecordPanel(this);
            patrolRecordPanel.attachTo(rootLayout);
            panels.add(patrolRecordPanel);
        }
        return patrolRecordPanel;
    }

    public final PatrolPositionPanel getPatrolPositionPanel()
    {
        if (patrolPositionPanel == null)
        {
            patrolPositionPanel = new PatrolPositionPanel(this);
            patrolPositionPanel.attachTo(rootLayout);
            panels.add(patrolPositionPanel);
        }
        return patrolPositionPanel;
    }

    public final PatrolOfflineAlarmPanel getPatrolOfflineAlarmPanel()
    {
        if (patrolOfflineAlarmPanel == null)
        {
            patrolOfflineAlarmPanel = new PatrolOfflineAlarmPanel(this);
            patrolOfflineAlarmPanel.attachTo(rootLayout);
            panels.add(patrolOfflineAlarmPanel);
        }
        return patrolOfflineAlarmPanel;
    }

    public final PatrolOutOfBoundsPanel getPatrolOutOfBoundsPanel()
    {
        if (patrolOutOfBoundsPanel == null)
        {
            patrolOutOfBoundsPanel = new PatrolOutOfBoundsPanel(this);
            patrolOutOfBoundsPanel.attachTo(rootLayout);
            panels.add(patrolOutOfBoundsPanel);
        }
        return patrolOutOfBoundsPanel;
    }

    public final DepartureSitePanel getDepartureSitePanel()
    {
        if (departureSitePanel == null)
        {
            departureSitePanel = new DepartureSitePanel(this);
            departureSitePanel.attachTo(rootLayout);
            panels.add(departureSitePanel);
        }
        return departureSitePanel;
    }

    public final PatrolStayTimeoutPanel getPatrolStayTimeoutPanel()
    {
        if (patrolStayTimeoutPanel == null)
        {
            patrolStayTimeoutPanel = new PatrolStayTimeoutPanel(this);
            patrolStayTimeoutPanel.attachTo(rootLayout);
            panels.add(patrolStayTimeoutPanel);
        }
        return patrolStayTimeoutPanel;
    }

    public final TaskSpeedingPanel getTaskSpeedingPanel()
    {
        if (taskSpeedingPanel == null)
        {
            taskSpeedingPanel = new TaskSpeedingPanel(this);
            taskSpeedingPanel.attachTo(rootLayout);
            panels.add(taskSpeedingPanel);
        }
        return taskSpeedingPanel;
    }

    public final TaskDrivingLogPanel getTaskDrivingLogPanel()
    {
        if (taskDrivingLogPanel == null)
        {
            taskDrivingLogPanel = new TaskDrivingLogPanel(this);
            taskDrivingLogPanel.attachTo(rootLayout);
            panels.add(taskDrivingLogPanel);
        }
        return taskDrivingLogPanel;
    }

    /**
     * Unlike the getters, this creates a new panel on every call. Earlier ones stay attached and
     * listed in panels, so hideAllDialogs still hides them.
     */
    public final TaskMileagePanel createTaskMileagePanel()
    {
        taskMileagePanel = new TaskMileagePanel(this);
        taskMileagePanel.attachTo(rootLayout);
        panels.add(taskMileagePanel);
        return taskMileagePanel;
    }

    public final MessagePanel getMessagePanel()
    {
        if (messagePanel == null)
        {
            messagePanel = new MessagePanel(this);
            messagePanel.attachTo(rootLayout);
            panels.add(messagePanel);
        }
        return messagePanel;
    }

    public final MessageListPanel getMessageListPanel()
    {
        if (messageListPanel == null)
        {
            messageListPanel = new MessageListPanel(this);
            messageListPanel.attachTo(rootLayout);
            panels.add(messageListPanel);
        }
        return messageListPanel;
    }

    public final ToolsPanel getToolsPanel()
    {
        if (toolsPanel == null)
        {
            toolsPanel = new ToolsPanel(this);
            toolsPanel.attachTo(rootLayout);
            panels.add(toolsPanel);
        }
        return toolsPanel;
    }

    public final AccountPanel getAccountPanel()
    {
        if (accountPanel == null)
        {
            accountPanel = new AccountPanel(this);
            accountPanel.attachTo(rootLayout);
            panels.add(accountPanel);
        }
        return accountPanel;
    }

    /**
     * The splash result comes back under REQUEST_SPLASH in onActivityResult.
     */
    public final void showSplash()
    {
        Intent i = new Intent(this, Splash.class);
        startActivityForResult(i, REQUEST_SPLASH);
    }

    /**
     * The login result comes back under REQUEST_LOGIN in onActivityResult.
     */
    public final void showLogin()
    {
        Intent i = new Intent(this, Login.class);
        startActivityForResult(i, REQUEST_LOGIN);
    }

    /**
     * Only panels that have been created are in panels, and only shown panels are hidden. The
     * back stack is emptied after the panels are hidden.
     */
    public final void hideAllDialogs()
    {
        // Raw Iterator over panels. Each element is cast to BasePanel.
        Iterator it = panels.iterator();
        for (; it.hasNext(); )
        {
            BasePanel panel = (BasePanel) it.next();
            if (panel.getVisibility() == View.VISIBLE)
                panel.hide();
        }

        BackStack.clear();
    }

    public final void resetState()
    {
        // guidePanel is set in onCreate, so this check only matters before then. The value 200
        // goes to dismiss as given.
        if (guidePanel != null)
            guidePanel.dismiss(200);
        if (vehicleSelectPanel != null)
            vehicleSelectPanel.clearSelection();
        if (selectionPanel != null)
            selectionPanel.resetSelection();
        if (mapPanel != null)
            mapPanel.clearMap();
        // Both lists are emptied, not replaced, so code holding a reference to them sees the same
        // list empty.
        selectedItems.clear();
        MyApplication.tempList.clear();
        // Static flags shared across the app, so they reset for every screen, not only this one.
        MyApplication.canReadStatistics = false;
        MyApplication.isSyncing = false;
        // Runs last, after the state that a hidden panel might read has already been cleared.
        hideAllDialogs();
    }

    public final void showJsonError()
    {
        Toast.makeText(this, getResString(R.string.errjsondata), Toast.LENGTH_SHORT).show();
    }

    public final void loadArea()
    {
        // Called on the main thread by LocationStateReceiver. Work moves to a new thread at once.
        Log.e("XFinder", "getArea");
        // Each call starts a new thread and request, so quick location changes can overlap. The
        // reply that arrives last sets locationText.
        new Thread(new AreaLoader(this)).start();
    }

    public final boolean hasNewData()
    {
        // A fresh database is opened and closed on each call, on the calling thread. Receivers and
        // onActivityResult call it from the main thread.
        MessageDatabase database = new MessageDatabase();
        database.open(this);
        boolean hasData = database.hasUnreadMessages();
        database.close();
        return hasData;
    }

    public final void showMessageIcon()
    {
        Log.e("test", "showIconMessage-----");
        // getItemData holds the items currently in the grid. Only the first item keyed "message"
        // is used.
        List itemList = cellLayout.getItemData();
        int i = 0;
        // Stops at the end of the list without effect when no item is keyed "message", as in a
        // menu that has none.
        do
        {
            if (i >= itemList.size())
                break;
            if (((MenuItem) itemList.get(i)).key.equals("message"))
            {
                final MenuItem btn = (MenuItem) itemList.get(i);
                // A no-argument Handler binds to the calling thread's looper. On the main thread,
                // the badge change runs after the current message finishes.
                Handler handler = new Handler();
                handler.post(new MessageIconTask(this, btn));
                break;
            }
            i++;
        } while (true);
    }

    public final void hideMessageIcon()
    {
        Log.e("test", "hideIconMessage-----");
        // Same search as showMessageIcon, but the badge is hidden at once instead of through a
        // posted task.
        List itemList = cellLayout.getItemData();
        int i = 0;
        do
        {
            if (i >= itemList.size())
                break;
            if (((MenuItem) itemList.get(i)).key.equals("message"))
            {
                ((MenuItem) itemList.get(i)).badge.setShown(false);
                break;
            }
            i++;
        } while (true);
    }

    @Override
    public void finish()
    {
        // The location service is stopped, receivers are unregistered and the menu is saved when
        // the activity is closed through finish(); onDestroy releases the receivers and the store
        // when the system destroys it without finish().
        super.finish();
        Log.e("XFinder", "release");
        // locationIntent is set in onCreate, so the service is stopped whenever onCreate ran
        // first.
        if (locationIntent != null)
            stopService(locationIntent);
        if (xfinderReceiver != null)
            unregisterReceiver(xfinderReceiver);
        // Set to null after unregistering, so a second finish() skips this receiver.
        xfinderReceiver = null;
        if (screenReceiver != null)
            unregisterReceiver(screenReceiver);
        if (messageReceiver != null)
            unregisterReceiver(messageReceiver);
        if (locationReceiver != null)
            unregisterReceiver(locationReceiver);
        if (cacheStore != null)
        {
            // getItemData's items are copied into a new list first. The store is then emptied and
            // refilled in that order, so the saved order matches the grid at close.
            List list = new ArrayList();
            list.addAll(cellLayout.getItemData());
            cacheStore.clearItems();
            Iterator components = list.iterator();
            while (components.hasNext())
                cacheStore.insert((MenuItem) components.next());

            // The store is closed but the field keeps the reference. onDestroy skips its own close
            // because isFinishing is true after finish().
            cacheStore.close();
        }
        Log.i("finish", "finish");
    }

    /**
     * title is passed only to DownloadThread. The dialog header always shows the download_apk
     * string.
     */
    public final void showDownloadDialog(String title, String fileName)
    {
        // A new dialog and a new DownloadThread are built on each call. The fields point at the
        // latest pair.
        downloadDialog = new ThemedDialog(this, R.style.ThemeTranslucentDialog);
        downloadDialog.setContentView(R.layout.dialog_download);
        ((TextView) downloadDialog.findViewById(R.id.Title)).setText(getResString(R.string.download_apk));
        TextView content = (TextView) downloadDialog.findViewById(R.id.downloadTextView);
        ProgressBar progressBar = (ProgressBar) downloadDialog.findViewById(R.id.downloadProgressBar);
        Button btnDownload = (Button) downloadDialog.findViewById(R.id.downloadButton);
        btnDownload.setText(getResString(R.string.install));
        // Install starts disabled. The button is handed to DownloadProgressHandler, which can
        // enable it.
        btnDownload.setEnabled(false);
        btnDownload.setOnClickListener(new InstallApkListener(this, fileName));
        ((Button) downloadDialog.findViewById(R.id.cancelButton)).setOnClickListener(new CancelDownloadListener(this));
        // The handler gets the text view, the progress bar and the install button, so download
        // progress can update them.
        DownloadProgressHandler downloadListener = new DownloadProgressHandler(this, content, progressBar, btnDownload);
        // The -1L argument is passed as given. start() runs the download on the thread's own path.
        downloadTask = new DownloadThread(downloadListener, title, fileName, -1L, this);
        downloadTask.start();
        // The back key cannot close the dialog. The cancel button, which stops the download first,
        // dismisses it.
        downloadDialog.setCancelable(false);
        downloadDialog.show();
    }

    public final void setupMainMenu()
    {
        // cacheStore is set in onCreate, so this returns only when the method is called before
        // onCreate.
        if (cacheStore == null)
            return;
        // The stored list is reused but cleared, and the store is emptied. The driver menu is
        // rebuilt from the fixed four items each time, and any dragged order is dropped.
        List btns = cacheStore.getItems();
        cacheStore.clearItems();
        boolean add = true;
        if (btns == null)
            btns = new ArrayList();
        else
            btns.clear();
        // Old item views are removed before setItems adds the new set, so a rebuild after a bind
        // does not duplicate buttons.
        cellLayout.removeAllViews();
        // No bound vehicle (an empty bindObjId) yields the "getOn" entry and any other value the
        // "getOff" entry. Either way, that entry takes position 0.
        if (AppUtil.isEmpty(MyApplication.bindObjId))
            add = false;
        // With bindObjId "" the list becomes getOn 0, myCar 1, message 2, systemSetting 3. A bound
        // id swaps only position 0 for getOff.
        if (add)
            btns.add(new MenuItem("getOff", getString(R.string.getoff), 0, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.getoff)));
        else
            btns.add(new MenuItem("getOn", getString(R.string.geton), 0, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.geton)));
        btns.add(new MenuItem("myCar", getString(R.string.my_vehicle), 1, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.mycar)));
        MenuItem messageBtn = new MenuItem("message", getString(R.string.messagealert), 2, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.message));
        btns.add(messageBtn);
        btns.add(new MenuItem("systemSetting", getString(R.string.user_setting), 3, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.syssetting)));
        // The fourth argument of each item is its grid position, 0 to 3 here.
        cellLayout.setItems(btns);
        cellLayout.setItemChangeListener(listener);
        cellLayout.setLayoutListener(clickListener);
        // The badge is initialised and hidden. onActivityResult shows it afterwards when
        // hasNewData finds unread messages.
        messageBtn.badge.init();
        messageBtn.badge.setShown(false);
    }

    public final void initLayout()
    {
        // locationService may still be null if the started service has not set it. The activity is
        // then not handed over here.
        if (MyApplication.locationService != null)
            MyApplication.locationService.setActivity(this);
        // Runs only after setContentView, because SetupThread posts this to the main thread during
        // onCreate.
        rootLayout = (RelativeLayout) findViewById(R.id.RelativeLayout01);
        // The guard keeps a second initLayout call from adding a second map panel. rootLayout is
        // still looked up again.
        if (mapPanel == null)
        {
            mapPanel = new MapPanel(this);
            mapPanel.attachTo((RelativeLayout) findViewById(R.id.RelativeLayout01));
            panels.add(mapPanel);
        }
    }

    public final MainPanel getMainPanel()
    {
        if (mainPanel == null)
        {
            mainPanel = new MainPanel(this);
            mainPanel.attachTo(rootLayout);
            panels.add(mainPanel);
        }
        return mainPanel;
    }

    public final VehiclePanel getVehiclePanel()
    {
        if (vehiclePanel == null)
        {
            vehiclePanel = new VehiclePanel(this);
            vehiclePanel.attachTo(rootLayout);
            panels.add(vehiclePanel);
        }
        return vehiclePanel;
    }

    public final VehicleDetailPanel getVehicleDetailPanel()
    {
        if (infoPanel == null)
        {
            infoPanel = new VehicleDetailPanel(this);
            infoPanel.attachTo(rootLayout);
            panels.add(infoPanel);
        }
        return infoPanel;
    }

    public final VehicleOnlinePanel getVehicleOnlinePanel()
    {
        if (vehicleOnlinePanel == null)
        {
            vehicleOnlinePanel = new VehicleOnlinePanel(this);
            vehicleOnlinePanel.attachTo(rootLayout);
            panels.add(vehicleOnlinePanel);
        }
        return vehicleOnlinePanel;
    }

    public final PlateSearchPanel getPlateSearchPanel()
    {
        if (plateSearchPanel == null)
        {
            plateSearchPanel = new PlateSearchPanel(this);
            plateSearchPanel.attachTo(rootLayout);
            panels.add(plateSearchPanel);
        }
        return plateSearchPanel;
    }

    public final PositionQueryPanel getPositionQueryPanel()
    {
        if (positionQueryPanel == null)
        {
            positionQueryPanel = new PositionQueryPanel(this);
            positionQueryPanel.attachTo(rootLayout);
            panels.add(positionQueryPanel);
        }
        return positionQueryPanel;
    }

    public final TrackQueryPanel getTrackQueryPanel()
    {
        if (trackQueryPanel == null)
        {
            trackQueryPanel = new TrackQueryPanel(this);
            trackQueryPanel.attachTo(rootLayout);
            panels.add(trackQueryPanel);
        }
        return trackQueryPanel;
    }

    public final TypeQueryPanel getTypeQueryPanel()
    {
        if (typeQueryPanel == null)
        {
            typeQueryPanel = new TypeQueryPanel(this);
            typeQueryPanel.attachTo(rootLayout);
            panels.add(typeQueryPanel);
        }
        return typeQueryPanel;
    }

    public final QueryOptionPanel getQueryOptionPanel()
    {
        if (queryOptionPanel == null)
        {
            queryOptionPanel = new QueryOptionPanel(this);
            queryOptionPanel.attachTo(rootLayout);
            panels.add(queryOptionPanel);
        }
        return queryOptionPanel;
    }

    /**
     * Builds a new panel on every call, like createTaskMileagePanel. The field and resetState see
     * only the newest one.
     */
    public final SelectionPanel createSelectionPanel()
    {
        selectionPanel = new SelectionPanel(this);
        selectionPanel.attachTo(rootLayout);
        panels.add(selectionPanel);
        return selectionPanel;
    }

    public final VehicleSelectPanel getVehicleSelectPanel()
    {
        if (vehicleSelectPanel == null)
        {
            vehicleSelectPanel = new VehicleSelectPanel(this);
            vehicleSelectPanel.attachTo(rootLayout);
            panels.add(vehicleSelectPanel);
        }
        return vehicleSelectPanel;
    }

    public final SystemSettingPanel getSystemSettingPanel()
    {
        if (systemSettingPanel == null)
        {
            systemSettingPanel = new SystemSettingPanel(this);
            systemSettingPanel.attachTo(rootLayout);
            panels.add(systemSettingPanel);
        }
        return systemSettingPanel;
    }

    public final PlaceSearchPanel getPlaceSearchPanel()
    {
        if (placeSearchPanel == null)
        {
            placeSearchPanel = new PlaceSearchPanel(this);
            placeSearchPanel.attachTo(rootLayout);
            panels.add(placeSearchPanel);
        }
        return placeSearchPanel;
    }

    public final FenceSettingPanel getFenceSettingPanel()
    {
        if (fenceSettingPanel == null)
        {
            fenceSettingPanel = new FenceSettingPanel(this);
            fenceSettingPanel.attachTo(rootLayout);
            panels.add(fenceSettingPanel);
        }
        return fenceSettingPanel;
    }

    public final VehicleStatusPanel getVehicleStatusPanel()
    {
        if (vehicleStatusPanel == null)
        {
            vehicleStatusPanel = new VehicleStatusPanel(this);
            vehicleStatusPanel.attachTo(rootLayout);
            panels.add(vehicleStatusPanel);
        }
        return vehicleStatusPanel;
    }

    public final VehicleAlarmPanel getVehicleAlarmPanel()
    {
        if (vehicleAlarmPanel == null)
        {
            vehicleAlarmPanel = new VehicleAlarmPanel(this);
            vehicleAlarmPanel.attachTo(rootLayout);
            panels.add(vehicleAlarmPanel);
        }
        return vehicleAlarmPanel;
    }

    public final MessageAlertPanel getMessageAlertPanel()
    {
        if (messageAlertPanel == null)
        {
            messageAlertPanel = new MessageAlertPanel(this);
            messageAlertPanel.attachTo(rootLayout);
            panels.add(messageAlertPanel);
        }
        return messageAlertPanel;
    }

    public final HelpPanel getHelpPanel()
    {
        if (helpPanel == null)
        {
            helpPanel = new HelpPanel(this);
            helpPanel.attachTo(rootLayout);
            panels.add(helpPanel);
        }
        return helpPanel;
    }

    public final RouteSettingPanel getRouteSettingPanel()
    {
        if (routeSettingPanel == null)
        {
            routeSettingPanel = new RouteSettingPanel(this);
            routeSettingPanel.attachTo(rootLayout);
            panels.add(routeSettingPanel);
        }
        return routeSettingPanel;
    }

    public final VehicleManagePanel getVehicleManagePanel()
    {
        if (vehicleManagePanel == null)
        {
            vehicleManagePanel = new VehicleManagePanel(this);
            vehicleManagePanel.attachTo(rootLayout);
            panels.add(vehicleManagePanel);
        }
        return vehicleManagePanel;
    }

    public final VehicleMonitorPanel getVehicleMonitorPanel()
    {
        if (vehicleMonitorPanel == null)
        {
            vehicleMonitorPanel = new VehicleMonitorPanel(this);
            vehicleMonitorPanel.attachTo(rootLayout);
            panels.add(vehicleMonitorPanel);
        }
        return vehicleMonitorPanel;
    }

    public final ReportPanel getReportPanel()
    {
        if (reportPanel == null)
        {
            reportPanel = new ReportPanel(this);
            reportPanel.attachTo(rootLayout);
            panels.add(reportPanel);
        }
        return reportPanel;
    }

    public final WeatherPanel getWeatherPanel()
    {
        if (weatherPanel == null)
        {
            weatherPanel = new WeatherPanel(this);
            weatherPanel.attachTo(rootLayout);
            panels.add(weatherPanel);
        }
        return weatherPanel;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A splash result of RESULT_OK (no automatic login) leads on to the login screen.
        if (requestCode == REQUEST_SPLASH && resultCode == RESULT_OK)
            showLogin();
        // A login result of RESULT_OK, or a splash result of RESULT_FIRST_USER (an automatic
        // login), counts as a finished login. data must then be non-null and carry a "userId"
        // extra, or the next line throws a NullPointerException.
        if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK || requestCode == REQUEST_SPLASH && resultCode == RESULT_FIRST_USER)
        {
            // toLowerCase uses the default locale. The lowered name is what gets saved as
            // loginname below.
            MyApplication.loginName = data.getStringExtra("userId").toLowerCase();
            MyApplication.loginPassword = data.getStringExtra("password");
            MyApplication.isLogin = true;
            // Non-drivers get a six-item menu that keeps a saved order. Drivers get
            // setupMainMenu's fixed four-item menu.
            if (!MyApplication.isDriver())
            {
                // With no store the grid is left unchanged. The login name is still saved and the
                // badge still set below.
                if (cacheStore != null)
                {
                    cellLayout.removeAllViews();
                    List btns = cacheStore.getItems();
                    MenuItem messageBtn = null;
                    // Exactly six stored items are taken as a saved non-driver menu and kept in
                    // their order. Any other count, such as the four of a driver menu, is replaced
                    // by the default six.
                    if (btns != null && btns.size() == 6)
                    {
                        Iterator iterator = btns.iterator();
                        // Walks the saved items until the first "message" key or the end. Without
                        // such an item messageBtn stays null, and the badge steps below are
                        // skipped.
                        do
                        {
                            if (iterator.hasNext())
                            {
                                MenuItem btn = (MenuItem) iterator.next();
                                if (!"message".equals(btn.key))
                                    continue;
                                messageBtn = btn;
                            }
                            break;
                        } while (true);
                    } else
                    {
                        // The store is emptied here but not refilled. The default order reaches it
                        // through a later drag or finish().
                        cacheStore.clearItems();
                        if (btns == null)
                            btns = new ArrayList();
                        else
                            btns.clear();
                        // Default non-driver order: myCar 0, statistics 1, monitorArea 2, message
                        // 3, vehicleSearch 4, systemSetting 5.
                        btns.add(new MenuItem("myCar", getString(R.string.myvehicle), 0, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.mycar)));
                        btns.add(new MenuItem("statistics", getString(R.string.statistics), 1, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.statistics)));
                        btns.add(new MenuItem("monitorArea", getString(R.string.my_fence), 2, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.monitorarea)));
                        messageBtn = new MenuItem("message", getString(R.string.messagealert), 3, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.message));
                        btns.add(messageBtn);
                        btns.add(new MenuItem("vehicleSearch", getString(R.string.vehicle_search), 4, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.vehiclesearch)));
                        btns.add(new MenuItem("systemSetting", getString(R.string.user_setting), 5, (BitmapDrawable) MyApplication.appResources.getDrawable(R.drawable.syssetting)));
                    }
                    // Both paths hand setItems a list of six, so the six-item check matches on a
                    // later login if the menu was saved.
                    cellLayout.setItems(btns);
                    cellLayout.setItemChangeListener(listener);
                    cellLayout.setLayoutListener(clickListener);
                    if (messageBtn != null)
                    {
                        messageBtn.badge.init();
                        messageBtn.badge.setShown(false);
                    }
                }
            } else
            {
                // Drivers get the four-item menu whose first entry follows
                // MyApplication.bindObjId.
                setupMainMenu();
            }
            // commit() writes synchronously on the calling thread.
            SharedPreferences.Editor editor = getSharedPreferences("xfinder.xml", Context.MODE_PRIVATE).edit();
            editor.putString("loginname", MyApplication.loginName);
            editor.commit();
            // Runs after the menu is built, because showMessageIcon and hideMessageIcon search the
            // grid for the message item.
            if (hasNewData())
                showMessageIcon();
            else
                hideMessageIcon();
        }
    }

    @Override
    public void onBackPressed()
    {
        // goBack returning false is what leads to the exit dialog.
        if (!BackStack.goBack())
        {
            if (exitDialog == null)
            {
                // Three buttons: exit closes the app, logout signs out, and cancel has no listener
                // set here.
                exitDialog = new ConfirmDialog(this, getString(R.string.remind), getString(R.string.tip_exit), getString(R.string.btn_exit), getString(R.string.btn_logout), getString(R.string.cancel));
                exitDialog.setCancelable(true);
                exitDialog.setPositiveListener(new ExitListener(this));
                exitDialog.setNeutralListener(new LogoutListener(this));
            }
            exitDialog.show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        Log.e("XFinder", "onCreate");
        // The theme is set before super.onCreate and before any view is inflated, so the layout is
        // styled with ThemeMain.
        setTheme(R.style.ThemeMain);
        super.onCreate(savedInstanceState);
        com.umeng.a.a.c(this);
        // Created once with empty text. Later errors only change its text.
        toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
        // Set early because getResString and the menu builders read MyApplication.appResources.
        if (MyApplication.appResources == null)
            MyApplication.appResources = getResources();
        // Opened here and closed in finish(), or in onDestroy when the system destroys the activity.
        // While it is null, setupMainMenu and the login result leave the menu untouched.
        cacheStore = new MenuItemStore();
        cacheStore.open(getApplicationContext());
        // The default display's size in pixels is stored for use across the app.
        MyApplication.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        MyApplication.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        if (locationIntent == null)
            locationIntent = new Intent(this, LocationService.class);
        // startService runs on every onCreate. A service that is already running keeps running.
        startService(locationIntent);
        (new SetupThread(this, this)).start();
        (new InitThread(this)).start();
        MyApplication.activityStack.add(this);
        // setContentView runs here, so initLayout, posted by SetupThread, can find
        // RelativeLayout01 when it runs after onCreate.
        setContentView(R.layout.main);
        appContext = this;
        cellLayout = (CellLayout) findViewById(R.id.mainCell);
        locationText = (TextView) findViewById(R.id.loca_txt);
        // hideSoftInput depends on this field.
        MyApplication.inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Created here but not added to panels, so hideAllDialogs does not hide it. resetState
        // dismisses it instead.
        guidePanel = new GuidePanel(this);
        Log.e("test", "initBroadcast--------------");
        IntentFilter filter = new IntentFilter("com.android.broadcasttest.delayInit");
        registerReceiver(xfinderReceiver, filter);
        screenReceiver = new ScreenStateReceiver(this);
        // Screen on and off broadcasts are only delivered to receivers registered in code, as
        // here.
        filter = new IntentFilter("android.intent.action.SCREEN_ON");
        filter.addAction("android.intent.action.SCREEN_OFF");
        registerReceiver(screenReceiver, filter);
        // Location changes lead to loadArea through locationReceiver.
        filter = new IntentFilter("com.ixmerio.locationchage");
        registerReceiver(locationReceiver, filter);
        filter = new IntentFilter(MSG_RECEIVE_ACTION);
        registerReceiver(messageReceiver, filter);
    }

    @Override
    protected void onDestroy()
    {
        Log.e(tag, "destroy");
        // Reset on each destroy, whether or not finish() ran.
        MyApplication.counter = 0;
        // isFinishing is true once finish() has run, and finish() already unregistered the
        // receivers and closed the store. The two paths therefore do not release twice.
        if (!isFinishing())
        {
            unregisterReceiver(xfinderReceiver);
            unregisterReceiver(screenReceiver);
            unregisterReceiver(locationReceiver);
            unregisterReceiver(messageReceiver);
            cacheStore.close();
        }
        super.onDestroy();
    }

    /**
     * Until init has finished, InitThread is restarted on each new intent. After it the login
     * screen is shown instead while not logged in. An intent with action
     * "message.receiver.onclick" opens the message panel filtered by its "msgType" extra.
     */
    @Override
    public void onNewIntent(Intent intent)
    {
        // Each new intent starts another InitThread while init is unfinished. Each thread checks
        // the flag again before showing the splash.
        if (!MyApplication.isInitialized)
            (new InitThread(this)).start();
        if (!MyApplication.isLogin && MyApplication.isInitialized)
            showLogin();
        if ("message.receiver.onclick".equals(intent.getAction()))
        {
            String msgType = intent.getStringExtra("msgType");
            // getStringExtra returns null without a msgType extra, which is the same value a menu
            // tap passes.
            getMessagePanel().showMessageType(msgType);
        }
        super.onNewIntent(intent);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Paired with the onResume call below, so the analytics library sees each time this screen
        // leaves the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * MessageService has stored new messages (MSG_RECEIVE_ACTION): the menu badge shows while any
     * is unread.
     */
    static final class MessageReceiver extends BroadcastReceiver
    {
        private final XFinder activity;

        MessageReceiver(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // This only shows the badge and never hides it. Hiding happens on screen on or at
            // login.
            if (activity.hasNewData())
                activity.showMessageIcon();
        }
    }

    /**
     * When the screen comes on, the badge follows the unread messages; screen off changes nothing.
     */
    static final class ScreenStateReceiver extends BroadcastReceiver
    {
        private final XFinder activity;

        ScreenStateReceiver(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Screen-off broadcasts return here without touching the badge.
            if (!Intent.ACTION_SCREEN_ON.equals(intent.getAction()))
                return;
            if (activity.hasNewData())
                activity.showMessageIcon();
            else
                activity.hideMessageIcon();
        }
    }

    /**
     * Posted by showMessageIcon: shows the item's badge.
     */
    static final class MessageIconTask implements Runnable
    {
        private final MenuItem item;

        MessageIconTask(XFinder activity, MenuItem item)
        {
            // Only the item is kept. The activity argument is unused by the task.
            this.item = item;
        }

        @Override
        public void run()
        {
            item.badge.setShown(true);
        }
    }

    /**
     * LocationService moved MyApplication's position ("com.ixmerio.locationchage"): the area name is
     * loaded again.
     */
    static final class LocationStateReceiver extends BroadcastReceiver
    {
        private final XFinder activity;

        LocationStateReceiver(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Each broadcast starts a new AreaLoader thread through loadArea.
            activity.loadArea();
        }
    }

    /**
     * Run on its own thread by loadArea: asks the server (command 82) for the name of the place
     * nearest MyApplication.latitude/longitude; the answer comes back on the main looper, where
     * the name is shown in locationText.
     */
    static final class AreaLoader implements Runnable, Handler.Callback
    {
        private final XFinder activity;

        AreaLoader(XFinder activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            // The coordinates are read from MyApplication's static fields when the thread runs,
            // not when the broadcast arrived.
            String content = RequestBuilder.buildGetArea(MyApplication.latitude, MyApplication.longitude);
            // The handler uses the main looper with this object as its callback, so handleMessage
            // below runs on the UI thread and can set locationText.
            new NetRequest(new Handler(Looper.getMainLooper(), this), 82, content, false, activity).start();
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            // optString returns "" when the reply has no address, which clears the text.
            if (msg.what == 0)
                activity.locationText.setText(((ServerResponse) msg.obj).data.optString("address"));
            else
                Log.e("XFinder", "getArea failed: " + msg.obj);
            // true marks the message as handled, so the Handler's own handleMessage is not called.
            return true;
        }
    }

}
