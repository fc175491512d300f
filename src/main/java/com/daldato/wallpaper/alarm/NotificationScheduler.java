/*
 * Polls the content server on a repeating alarm and turns its JSON replies into launcher icon
 * broadcasts and status-bar notifications, through one shared instance. Construction starts the
 * repeating alarm, and refresh or refreshIfIdle submits a ContentFetchTask unless one is still
 * running. That task calls back into buildRequestUrl, getLastModifiedTime and handleResponse.
 * handleResponse parses the reply with parseResponse, which persists the fetch time and
 * Last-Modified value, then shows at most one notification: a server status-bar message limited by
 * a show count, or else a wake-up message keyed to the days since the user was last active.
 * notifyWithMessage shows a message only between 10:00 and 21:59 local time, and outside those
 * hours it stores the message and sets a one-shot alarm for 10:00. Persistent state lives in Prefs
 * under the key constants below.
 */
package com.daldato.wallpaper.alarm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.daldato.common.util.ThreadPool;
import com.daldato.wallpaper.R;
import com.daldato.wallpaper.activity.DXWallpaperActivity;
import com.daldato.wallpaper.config.AppConfig;
import com.daldato.wallpaper.image.Prefs;
import com.daldato.common.util.NetworkUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广播通知调度
 */
public class NotificationScheduler {
    /**
     * Created lazily by getInstance; the Context of the first caller is kept from then on.
     */
    private static NotificationScheduler instance;
    /**
     * Polling period: 30 minutes (1,800,000 ms) in debug mode, otherwise 24 hours (86,400,000 ms);
     * isNotifyDue also uses it as the minimum gap.
     */
    public static final int notifyInterval = (AppConfig.debugMode ? 1000 * 60 * 30 : 1000 * 60 * 60 * 24);

    /* 记得上一次发起后台请求的时间*/
    private static final String notify_time = "notify_time";
    /*
     * 最近一次活动时间
     */
    private static final String last_active = "last_active";
    /**
     * Prefs key for the server Last-Modified time in epoch ms, sent back as If-Modified-Since; -1
     * means none is stored.
     */
    public static final String last_modified_time = "last_modified_time";
    /* 广播通知信息内容最近更新时间*/
    public static final String content_modified_time = "content_modified_time";
    /* 状态栏通知消息的修改时间*/
    private static final String msg_modified_time = "msg_modified_time";
    /* 状态栏通知上的消息已经展示的次数， 可以通过编辑通知内容重新刷新*/
    private static final String msg_show_times = "msg_show_times";

    /**
     * Sorts wake messages by ascending day before they are stored in ServerResponse.
     */
    private static final Comparator dayComparator = new DayMessageComparator();

    Context context;
    Handler handler;
    private boolean alarmScheduled = false;
    /**
     * Future of the last submitted ContentFetchTask; refreshIfIdle checks it to avoid overlapping
     * fetches.
     */
    private Future fetchTask;
    /**
     * Obtained lazily when the first notification is shown.
     */
    private NotificationManager notificationManager;

    private NotificationScheduler(Context context) {
        this.context = context;
        // The Handler binds to the constructing thread's Looper; ContentFetchTask posts
        // ProcessExitTask through it, so that work runs on this thread.
        this.handler = new Handler();
        initScheduling();
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static NotificationScheduler getInstance(Context context) {
        if (instance == null) {
            instance = new NotificationScheduler(context);
        }
        return instance;
    }

    /**
     * True when no fetch has been recorded yet (-1) or at least notifyInterval ms have passed
     * since the last one; with the 24-hour interval, a fetch at noon makes this true again from
     * noon the next day.
     */
    public boolean isNotifyDue() {
        long lastFetchTime = getNotifyTime();
        long now = System.currentTimeMillis();
        return (lastFetchTime == -1) || (now - lastFetchTime >= notifyInterval);
    }

    private void recordNotifyTime() {
        Prefs.putLong(context, notify_time, System.currentTimeMillis());
    }

    private long getNotifyTime() {
        return Prefs.getLong(context, notify_time, -1);
    }

    private void saveLastModifiedTime(long lastModified) {
        Prefs.putLong(context, last_modified_time, lastModified);
    }

    private long getContentModifiedTime() {
        return Prefs.getLong(context, content_modified_time, -1);
    }

    private void saveContentModifiedTime(long time) {
        Prefs.putLong(context, content_modified_time, time);
    }

    final long getLastModifiedTime(){
        return Prefs.getLong(context, last_modified_time, -1);
    }
    /**
     * Static so callers without the scheduler can stamp the current time; handleResponse counts
     * wake-up days from this value.
     */
    public static void markActive(Context context) {
        Prefs.putLong(context, last_active, System.currentTimeMillis());
    }

    private long getLastActive() {
        return Prefs.getLong(context, last_active, -1);
    }

    /**
     * Notifications are on by default when the preference was never set.
     */
    public static boolean isNotifyEnabled(Context context) {
        return Prefs.getBoolean(context, "pref_notify", true);
    }

    public void refresh() {
        refreshIfIdle(AppConfig.recommendUrl);
    }

    /**
     * 启动API轮询
     */
    private void initScheduling() {
        scheduleAlarm();
    }

    /**
     * 调度后台定时器
     */
    private void scheduleAlarm() {
        // cancelAlarm resets alarmScheduled, so the check below always passes and the alarm is
        // restarted from now.
        cancelAlarm();

        if (!alarmScheduled) {
            long now = System.currentTimeMillis();
            // 第一次提醒也是在一个固定的时间后
            long nextAlarm = now + notifyInterval;
            // The first alarm fires one full interval from now and then repeats every interval.
            AlarmScheduler.getInstance(context).startRepeatingAlarm("com.daldato.dxhot.intent.NOTIFY", nextAlarm, notifyInterval);
            alarmScheduled = true;
        }
    }

    public void cancelAlarm() {
        // Any RuntimeException from the cancel is swallowed, so the flag is still cleared.
        try {
            AlarmScheduler.getInstance(context).cancelAlarm("com.daldato.dxhot.intent.NOTIFY");
        } catch (RuntimeException e) {
        }
        alarmScheduled = false;
    }
 
    /**
     * 根据传递进来的url，拼装最终的url
     * 
     * @param oriUrl
     * @return
     */
    public String buildRequestUrl(String oriUrl) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(oriUrl);
        String params = NetworkUtil.buildParams(context);
        // Uses '&' when the base URL already has a query and '?' otherwise; for example "p?a=1"
        // becomes "p?a=1&" plus the params.
        char flag = oriUrl.indexOf('?') != -1 ? '&' : '?';
        urlBuilder.append(flag).append(params);
        return urlBuilder.toString();
    }

    /**
     * start fetch task if there is no active fetching
     */
    public void refreshIfIdle(String url) {
        // A fetch starts only when none was submitted yet or the previous Future has finished.
        if ((fetchTask == null) || fetchTask.isDone()) {
            startFetch(url);
        }
    }

    private void startFetch(String url) {
        // Only checked for null; ContentFetchTask builds its own URL from AppConfig.recommendUrl.
        if (null != url) {
            // Raised before submission; the ProcessExitTask that the fetch schedules lowers it by
            // one.
            BootReceiver.launchCount++;
            fetchTask = ThreadPool.submit(new ContentFetchTask(this));
        }
    }

    /**
     * 处理服务器返回的信息内容, 并做相应的处理，目前是两类:1是广播信息更新，2是通知栏通知相关操作
     */
    final void handleResponse(String response, long lastModified) {
        boolean isIndependentNotify = true;
        // Null when the body is not valid JSON, lacks a required field, or has errcode other than
        // 200; nothing further happens then.
        ServerResponse resp = parseResponse(response, lastModified);
        if (resp != null) {
            // 处理icon更新
            boolean iconNeedClear = false;
            long oldContentModifiedTime = getContentModifiedTime();
            // A new positive contentModified triggers one icon-update broadcast and is saved, so
            // the same value does not trigger it again.
            if (resp.contentModified > 0 && resp.contentModified != oldContentModifiedTime) {
                sendUpdateIconBroadcast();
                iconNeedClear = true;
                saveContentModifiedTime(resp.contentModified);
            }

            if (isNotifyEnabled(context)) {

                boolean needNotify = false;
                // A new modifiedTime with times > 0 resets the count to 1; the same modifiedTime
                // shows again while the count is below times; a message with both values 0 shows
                // on every response while no count has been stored. With times 3, three responses
                // show the message and the fourth does not.
                if (resp.statusMessage != null && resp.statusMessage.trim().length() > 0) {
                    long msgModifiedTime = Prefs.getLong(context, msg_modified_time, 0);
                    int msgShowTimes = Prefs.getInt(context,msg_show_times, 0);
                    if(resp.modifiedTime != msgModifiedTime && resp.times > 0) {//新消息
                        Prefs.putLong(context, msg_modified_time, resp.modifiedTime);
                        Prefs.putInt(context, msg_show_times, 1);
                        needNotify = true;
                    } else if (resp.modifiedTime == msgModifiedTime && msgShowTimes < resp.times){
                        Prefs.putInt(context, msg_show_times, msgShowTimes + 1);
                        needNotify = true;
                    } else if (msgModifiedTime == 0 && msgShowTimes == 0 && resp.modifiedTime == 0 && resp.times == 0) {//未设置修改时间和次数的消息也展示
                        needNotify = true;
                    }
                }
                if (needNotify) {
                    // 图标已更新过时不再重复发送更新广播
                    notifyWithMessage(resp.statusMessage, resp.statusChannel,
                            iconNeedClear ? false : isIndependentNotify);
                    // A shown status-bar message suppresses any wake-up message in the same
                    // response.
                    return;
                }
            }

            if (!DXWallpaperActivity.isResumed && isNotifyEnabled(context)) {// activity未启动
                long lastActiveTime = getLastActive(); // 上次与用户交互的时间
                if (lastActiveTime != -1 && resp.wakeMessages != null) {
                    long now = System.currentTimeMillis();
                    // Whole days since the last activity, truncated; for example, 47 hours gives
                    // 1.
                    int days = (int) ((now - lastActiveTime) / (1000 * 60 * 60 * 24));
                    if (days > 0) { // at least one day since last active
                        // messages are sorted by day
                        int len = resp.wakeMessages.length;
                        for (int i = 0; i < len; i++) {
                            DayMessage wakeMessage = resp.wakeMessages[i];
                            // the first message fires on its exact day, later ones every 'day' days
                            if (wakeMessage.day > 0 && ((i > 0 && days % wakeMessage.day == 0) || (i == 0 && days == wakeMessage.day))) {
                                notifyWithMessage(wakeMessage.message, null, iconNeedClear ? false : isIndependentNotify);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    private void sendUpdateIconBroadcast() {
        Intent updateIconIntent = new Intent("com.daldato.launcher.ACTION.update_icon_by_content");
        updateIconIntent.putExtra("update_icon_by_content_extra_pkg_name", context.getPackageName());
        updateIconIntent.putExtra("update_icon_by_content_extra_class_name", DXWallpaperActivity.class.getName());
        updateIconIntent.putExtra("update_icon_by_content_extra_msg",
                context.getString(R.string.update_icon_by_content_extra_msg));
        context.sendBroadcast(updateIconIntent);
    }

    /**
     * 获取从现在计起到上午10点钟之间的小时数，10点到21点之间返回0
     */
    private int getDelayHours() {
        int delay = 0;
        int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Hours until 10:00: hours 10 through 21 give 0, 7 gives 3, and 22 gives 24 - 22 + 10 =
        // 12.
        if (hours >= 10 && hours <= 21) {
            delay = 0;
        } else if (hours < 10) {
            delay = 10 - hours;
        } else {
            delay = 24 - hours + 10;
        }
        return delay;
    }

    private void notifyWithMessage(String msg, String channel, boolean iconNeedClear) {
        if (iconNeedClear) {
            // The icon broadcast is sent even when the message turns out to be empty.
            sendUpdateIconBroadcast();
        }
        if (msg == null || "".equals(msg)) { // message is empty
            return;
        }
        // only notify between 10:00 and 21:59, otherwise delay until 10:00
        int delayHrs = getDelayHours();
        // Outside the window, the message and channel are stored and a one-shot RTC alarm is set
        // to broadcast DELAYED_NOTIFY. Subtracting the current minutes and seconds lands the alarm
        // on the hour: at 07:25:40 with a delay of 3, it fires at 10:00:00.
        if (delayHrs != 0) {
            Prefs.putString(context, "msg_notify", msg);
            Prefs.putString(context, "msg_channel", channel);
            Intent alarmIntent = new Intent("com.daldato.dxhome.intent.DELAYED_NOTIFY");
            // Request code 0 and flags 0 give the same PendingIntent each time, so a later
            // deferral replaces the previous alarm.
            PendingIntent operation = PendingIntent
                    .getBroadcast(context, 0, alarmIntent, 0);

            AlarmManager manager = (AlarmManager) context
                    .getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);
            manager.set(AlarmManager.RTC, System.currentTimeMillis() + delayHrs * 60 * 60 * 1000 
                    - minute * 60 * 1000 - second * 1000, operation);
            return;
        }

        // clear stored delayed message
        if (!"".equals(Prefs.getString(context, "msg_notify", ""))) {
            Prefs.putString(context, "msg_notify", "");
            Prefs.putString(context, "msg_channel", "");
        }

        // report notification stat
        ThreadPool.execute(new NotifyStatTask(this, channel));
        if (notificationManager == null) { // lazy load
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        //clear old notify first
        String appName = context.getResources().getString(R.string.app_name);
        // The fixed id 0x88 keeps at most one such notification visible; the old one is cancelled
        // before the new one is posted.
        notificationManager.cancel(0x88);

        Intent intent = new Intent(context, DXWallpaperActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (AppConfig.debugMode) {
            Log.d("DXHOT3", "notifyWithMessage channel is : " + channel);
        }
        // A non-empty channel is passed as the url extra and flags the launch as dxinfo.
        if (channel != null && channel.length() > 0) {
            intent.putExtra("url", channel);
            intent.putExtra("dxinfo", true);
        }
        intent.putExtra("activity_start_from_notification", true);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing PendingIntent with request code
        // 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notify = new Notification(R.drawable.wallpaper_keyguard_statusbar_icon,
                msg, System.currentTimeMillis());
        // Auto-cancel removes the notification when the user taps it.
        notify.flags = Notification.FLAG_AUTO_CANCEL;
        notify.setLatestEventInfo(context, appName, msg, pendingIntent);
        notificationManager.notify(0x88, notify);
    }

    /**
     * Replays the deferred message without an icon broadcast; an empty stored message returns at
     * once, and outside 10:00–21:59 the message is deferred again.
     */
    public void notifyStoredMessage() {
        notifyWithMessage(Prefs.getString(context, "msg_notify", ""),
                Prefs.getString(context, "msg_channel", ""), false);
    }

    /**
     * Returns null for a null or malformed body and for any errcode other than 200.
     */
    public ServerResponse parseResponse(String result, long lastModified) {
        ServerResponse resp = null;
        if (result != null) {
            try {
                resp = new ServerResponse();
                JSONObject json = new JSONObject(result);
                JSONObject responseHeader = json.getJSONObject("responseHeader");
                resp.errcode = responseHeader.getInt("errcode");
                // The fetch time and Last-Modified are saved as soon as errcode parses, even when
                // errcode is not 200 or later fields fail.
                recordNotifyTime();
                saveLastModifiedTime(lastModified);
                if (resp.errcode == 200) {
                    resp.time = responseHeader.getLong("time");
                    JSONObject response = json.getJSONObject("response");
                    resp.id = response.getString("id");
                    resp.title = response.getString("title");
                    resp.description = response.getString("description");
                    resp.icon = response.getString("icon");
                    resp.action = response.getInt("action");
                    resp.type = response.getInt("type");
                    resp.next = response.getLong("next");

                    JSONArray datas = response.getJSONArray("datas");
                    // Only the first element of datas is read; an empty array throws JSONException
                    // and the result is null.
                    JSONObject data = datas.getJSONObject(0);
                    JSONArray wakeups = data.optJSONArray("wakeuser");
                    if (wakeups != null) {
                        int arrayLen = wakeups.length();
                        List<DayMessage> messages = new ArrayList<DayMessage>();
                        for (int i = 0; i < arrayLen; i++) {
                            JSONObject wakeNode = wakeups.getJSONObject(i);
                            if (wakeNode != null) {
                                DayMessage dayMessage = new DayMessage();
                                dayMessage.message = wakeNode.getString("message");
                                try {
                                    dayMessage.day = wakeNode.getInt("day");
                                } catch (JSONException e) {
                                    continue;
                                }
                                messages.add(dayMessage);
                            }
                        }
                        // With no usable entries, wakeMessages stays null and wake-up handling is
                        // skipped.
                        if (messages.size() > 0) {
                            Collections.sort(messages, dayComparator);
                            resp.wakeMessages = new DayMessage[messages.size()];
                            messages.toArray(resp.wakeMessages);
                        }
                    }

                    // A missing contentModified gives 0, which handleResponse ignores.
                    resp.contentModified = data.optLong("contentModified");

                    JSONObject statusBarMsg = data.optJSONObject("statusbar");
                    if (statusBarMsg != null) {
                        // channel, modifiedTime and times default to an empty string or 0 when
                        // absent; message is required.
                        resp.statusChannel = statusBarMsg.optString("channel");
                        resp.statusMessage = statusBarMsg.getString("message");
                        resp.modifiedTime = statusBarMsg.optLong("modifiedTime");
                        resp.times = statusBarMsg.optInt("times");
                    }
                    return resp;
                } else {
                    return null;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
