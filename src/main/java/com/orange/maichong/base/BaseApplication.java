/*
 * Sets up the analytics, push, sharing, hot-patch and IM SDKs when the process starts, and routes
 * incoming LeanCloud IM messages. Each message is routed by the conversation's "conversationType"
 * attribute: "live" messages become kick, stop_live or live broadcasts, "group" messages are
 * dropped, and anything else is treated as a private chat. A private message is parsed from its
 * "data" attribute into a Talk, stored through TalkDao and TalkListDao, announced by notification
 * and a "chat" broadcast. Messages sent by the logged-in user go through handlerTalk instead,
 * which deduplicates them and fetches the other member's profile. Every path reads the shared
 * UserSession.LOGIN_USER and the static ChatActivity.currentChatId and LiveActivity.currentLiveId.
 */
package com.orange.maichong.base;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.multidex.MultiDex;

import okhttp3.ResponseBody;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.avos.avoscloud.AVAnalytics;
import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVOSCloud;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.FindCallback;
import com.avos.avoscloud.PushService;
import com.avos.avoscloud.im.v2.AVIMClient;
import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMConversationEventHandler;
import com.avos.avoscloud.im.v2.AVIMException;
import com.avos.avoscloud.im.v2.AVIMMessage;
import com.avos.avoscloud.im.v2.AVIMMessageHandler;
import com.avos.avoscloud.im.v2.AVIMMessageManager;
import com.avos.avoscloud.im.v2.callback.AVIMClientCallback;
import com.avos.avoscloud.im.v2.callback.AVIMConversationCallback;
import com.avos.avoscloud.im.v2.callback.AVIMMessagesQueryCallback;
import com.avos.avoscloud.im.v2.messages.AVIMTextMessage;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.orange.maichong.bean.Talk;
import com.orange.maichong.bean.TalkList;
import com.orange.maichong.bean.User;
import com.orange.maichong.config.AppConfig;
import com.orange.maichong.settings.ArticleStore;
import db.ShareDataDao;
import com.orange.maichong.settings.TalkDao;
import com.orange.maichong.settings.TalkListDao;
import com.orange.maichong.settings.UserSession;
import utils.OauthUtil;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.CacheUtils;
import utils.PlistUtil;
import utils.FileUtil;
import utils.ToastUtil;
import utils.FontUtil;
import utils.ImageUtil;
import com.orange.maichong.util.IntentUtils;
import com.orange.maichong.util.ResponseParser;
import com.orange.maichong.pages.chatpage.ChatActivity;
import com.orange.maichong.pages.mainpage.MainActivity;
import com.orange.maichong.pages.otherpages.LiveActivity;
import com.orange.maichong.receiver.MessageReceiver;
import com.tinkerpatch.sdk.TinkerPatch;
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.PlatformConfig;

import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs after super.onCreate so the application context is ready for every init call.
        appInit();
    }

    public void appInit() {
        ApiClient.init(this);
        MobclickAgent.setDebugMode(false);
        ImageUtil.init(this);
        FileUtil.init(this);
        ToastUtil.init(this);
        Fresco.initialize(this);
        PlistUtil.parsePlist(this);
        // Must precede setShareAndOauth, which reads the Weixin and QQ credentials from
        // ShareDataDao.
        ShareDataDao.init(this);
        FontUtil.init(this);
        ArticleStore.init(this);
        OauthUtil.init(this);
        UserSession.init(this);
        CacheUtils.init(this);
        // Called before every later call that reads AppConfig.umengChannel: analytics, crash
        // reporting and the patch channel.
        AppConfig.setup(com.d.a.a.a_2.a(this));
        //友盟配置
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, "YOUR_UMENG_APP_KEY", AppConfig.umengChannel));
        //avos 配置
        AVOSCloud.initialize(this, "YOUR_LEANCLOUD_APP_ID", "YOUR_LEANCLOUD_APP_KEY");
        AVAnalytics.setAppChannel(AppConfig.umengChannel);
        AVAnalytics.enableCrashReport(this, true);
        // Pushes that carry no explicit target open MainActivity.
        PushService.setDefaultPushCallback(this, MainActivity.class);
        // Automatic activity timing is off, so page durations come only from the
        // onPageStart/onPageEnd calls in StartActivity and BaseFragment.
        MobclickAgent.openActivityDurationTrack(false);
        setShareAndOauth();
        //集成IM
        AVIMClient.setOfflineMessagePush(true);
        // Given the application context so the long-lived handler holds no activity.
        AVIMMessageManager.registerDefaultMessageHandler(new IMMessageHandler(getApplicationContext()));
        AVIMMessageManager.setConversationEventHandler(new ConversationEventHandler());
        //tinkerfix基本配置
        tinkerInit();
    }

    /**
     * Configures hot patching: rollback and restart are deferred until the screen turns off, then
     * a patch update is fetched and tagged with the app channel.
     */
    private void tinkerInit() {
        TinkerPatch.init(TinkerPatchApplicationLike.getTinkerPatchApplicationLike())
                .reflectPatchLibrary()
                .setPatchRollbackOnScreenOff(true)
                .setPatchRestartOnSrceenOff(true);
        TinkerPatch.with().fetchPatchUpdate(true);
        TinkerPatch.with().setAppChannel(AppConfig.umengChannel);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext, before onCreate, so classes in secondary dex files can
        // load by the time appInit runs.
        MultiDex.install(base);
    }

    public static class IMMessageHandler extends AVIMMessageHandler {

        private Context context;

        public IMMessageHandler(Context context) {
            this.context = context;
        }

        @Override
        public void onMessage(AVIMMessage message, AVIMConversation conversation, final AVIMClient client) {
            // Re-initialised on every message so LOGIN_USER is loaded before the account checks
            // below.
            UserSession.init(context);
            //只能登陆一个账号
            if (client != null && UserSession.LOGIN_USER != null && !client.getClientId().equals(UserSession.LOGIN_USER.getId())) {
                client.close(new AVIMClientCallback() {
                    @Override
                    public void done(AVIMClient client, AVIMException e) {

                    }
                });
            } else {
                // A null conversation or a missing type attribute skips both the live and group
                // branches and lands in the private-chat path.
                if (conversation != null && conversation.getAttribute("conversationType") != null && "live".equals(conversation.getAttribute("conversationType").toString())) {
                    if (message instanceof AVIMTextMessage) {
                        Map<String, Object> attrs = ((AVIMTextMessage) message).getAttrs();
                        Object type = attrs != null ? attrs.get("type") : null;
                        // Matches only an Integer 20; missing attrs or another numeric type (e.g.
                        // a Long 20) fall through to the ordinary live-message handling.
                        if (Integer.valueOf(20).equals(type)) {
                            // The attribute map is round-tripped through a JSON string to bind it
                            // to Talk.
                            Talk talk = JSON.parseObject(JSON.toJSONString(attrs.get("live_data")), Talk.class);
                            Map<String, String> object = talk != null ? talk.getRemovedUser() : null;
                            if (object != null && UserSession.LOGIN_USER != null && object.get("id") != null && object.get("id").equals(UserSession.LOGIN_USER.getId())) {
                                //被管理员T了
                                Intent kick = new Intent();
                                // The conversation id travels under the "url" extra, the same key
                                // onKicked uses.
                                kick.putExtra("url", conversation.getConversationId());
                                kick.setAction("kick");
                                context.getApplicationContext().sendBroadcast(kick);
                            }
                            // Type-20 messages are never forwarded as chat, whether or not this
                            // user was the one removed.
                            return;
                        } else if (Integer.valueOf(30).equals(type)) {
                            JSONObject liveEndMessage = JSON.parseObject(JSON.toJSONString(attrs.get("live_data")));
                            if (liveEndMessage == null) {
                                return;
                            }
                            Intent liveEnd = new Intent();
                            // getIntValue yields 0 when "liveId" is absent, so the broadcast still
                            // goes out with 0.
                            int liveId = liveEndMessage.getIntValue("liveId");
                            liveEnd.putExtra("url", liveId);
                            liveEnd.setAction("stop_live");
                            context.getApplicationContext().sendBroadcast(liveEnd);
                            return;
                        }
                    }
                    //需要判断当前是否是此直播的聊天界面
                    if (!IntentUtils.isActivityOpen("com.orange.maichong.pages.otherpages.LiveActivity")) {
                        conversation.quit(new AVIMConversationCallback() {
                            @Override
                            public void done(AVIMException e) {

                            }
                        });
                    } else {
                        // Open but in the background: notify, linking to
                        // LiveActivity.currentLiveId; the live broadcast below is sent either way.
                        if (!IntentUtils.isActivityOnTop(context, "com.orange.maichong.pages.otherpages.LiveActivity")) {
                            int liveId = LiveActivity.currentLiveId;
                            MessageReceiver.showNotification(context, "有读故事", "有读直播收到一条消息", "garlalor://live?id=" + liveId, 123257);
                        }
                        Intent liveMessage = new Intent();
                        liveMessage.setAction("live");
                        liveMessage.putExtra("live", Talk.messageToTalk(message));
                        context.sendBroadcast(liveMessage);
                    }
                } else if (conversation != null && conversation.getAttribute("conversationType") != null && "group".equals(conversation.getAttribute("conversationType").toString())) {
                    // Group conversations are ignored entirely here.
                    return;
                } else {
                    if (message instanceof AVIMTextMessage) {
                        if (((AVIMTextMessage) message).getAttrs() != null && ((AVIMTextMessage) message).getAttrs().get("data") != null) {
                            Talk talk = JSON.parseObject(JSON.toJSONString(((AVIMTextMessage) message).getAttrs().get("data")), Talk.class);
                            Object type = ((AVIMTextMessage) message).getAttrs().get("type");
                            // Drops messages whose data doesn't parse or whose type isn't an
                            // Integer, e.g. a string "1".
                            if (talk == null || !(type instanceof Integer)) {
                                return;
                            }
                            // Envelope fields (conversation, timestamp, text, id) overwrite
                            // whatever the data payload carried; sendStatus 0 marks it as
                            // received.
                            talk.setConId(message.getConversationId());
                            talk.setTime(message.getTimestamp() + "");
                            talk.setValue(((AVIMTextMessage) message).getText());
                            talk.setType((Integer) type);
                            talk.setId(message.getMessageId());
                            talk.setSendStatus(0);
                            if (talk.getUser() == null || UserSession.LOGIN_USER == null) {
                                return;
                            }
                            Object userId = talk.getUser().get("id");
                            // The sender id must be a String; a numeric JSON id makes the message
                            // be dropped.
                            if (!(userId instanceof String)) {
                                return;
                            }
                            // Own messages (the same account on another device) go to handlerTalk,
                            // which stores them once and builds the list entry from the other
                            // member's profile.
                            if (userId.equals(UserSession.LOGIN_USER.getId())) {
                                handlerTalk(context, talk);
                                return;
                            } else if (userId.equals(UserSession.LOGIN_USER.getId()) && talk.getType() == 10) {
                                return;
                            }
                            // Stored under the logged-in user's id so each account keeps its own
                            // history.
                            TalkDao dao = new TalkDao(context);
                            //保存到数据库
                            dao.insert(talk, UserSession.LOGIN_USER.getId());
                            TalkList talkList = TalkList.createTalkList(talk);
                            // Marked read only when ChatActivity is in front and showing this
                            // sender; otherwise unread plus a notification.
                            if (IntentUtils.isActivityOnTop(context, "com.orange.maichong.pages.chatpage.ChatActivity") && userId.equals(ChatActivity.currentChatId)) {
                                talkList.setIsRead(1);
                            } else {
                                talkList.setIsRead(0);
                                // The notification id depends only on the sender, so the same
                                // sender always gets the same id.
                                MessageReceiver.showNotification(context, "有读故事", talk.getUser().get("nickname") + "发了一条私信", "garlalor://chat/get?id=" + (String) userId, notificationId((String) userId));
                            }
                            Intent chat = new Intent();
                            chat.setAction("chat");
                            chat.putExtra("chat", talk);
                            context.sendBroadcast(chat);
                            TalkListDao talkListDao = new TalkListDao(context);
                            // The conversation-list row is saved after the broadcast, under the
                            // logged-in user's id.
                            talkListDao.save(talkList, UserSession.LOGIN_USER.getId());

                        }
                    }
                }
            }
        }


        /**
         * Delivery receipts are not handled.
         */
        @Override
        public void onMessageReceipt(AVIMMessage message, AVIMConversation conversation, AVIMClient client) {

        }
    }

    /**
     * Inner rather than static so it can use the outer Application's getApplicationContext.
     */
    public class ConversationEventHandler extends AVIMConversationEventHandler {


        @Override
        public void onMemberLeft(AVIMClient client, AVIMConversation conversation, List<String> members, String kickedBy) {

        }

        @Override
        public void onMemberJoined(AVIMClient client, AVIMConversation conversation, List<String> members, String invitedBy) {

        }

        @Override
        public void onKicked(AVIMClient client, AVIMConversation conversation, String kickedBy) {
            // Only kicks aimed at the logged-in account produce the same "kick" broadcast as a
            // type-20 removal.
            if (conversation != null && UserSession.LOGIN_USER != null && client.getClientId().equals(UserSession.LOGIN_USER.getId())) {
                Intent kick = new Intent();
                kick.putExtra("url", conversation.getConversationId());
                kick.setAction("kick");
                getApplicationContext().sendBroadcast(kick);
            }
        }

        @Override
        public void onInvited(AVIMClient client, final AVIMConversation conversation, String kickedBy) {

        }

        @Override
        public void onOfflineMessagesUnread(AVIMClient client, AVIMConversation conversation, final int count) {
            if (client != null && UserSession.LOGIN_USER != null && client.getClientId().equals(UserSession.LOGIN_USER.getId())) {
                if (count > 0) {
                    // Fetches the latest count messages and repeats the private-chat steps of
                    // IMMessageHandler.onMessage on each, skipping rather than returning on bad
                    // entries.
                    conversation.queryMessages(count, new AVIMMessagesQueryCallback() {
                        @Override
                        public void done(List<AVIMMessage> messages, AVIMException e) {
                            // A query error drops the whole batch; nothing is retried.
                            if (e == null && UserSession.LOGIN_USER != null) {
                                for (AVIMMessage message : messages) {
                                    if (!(message instanceof AVIMTextMessage) || ((AVIMTextMessage) message).getAttrs() == null || ((AVIMTextMessage) message).getAttrs().get("data") == null) {
                                        continue;
                                    }
                                    Talk talk = JSON.parseObject(JSON.toJSONString(((AVIMTextMessage) message).getAttrs().get("data")), Talk.class);
                                    Object type = ((AVIMTextMessage) message).getAttrs().get("type");
                                    if (talk == null || !(type instanceof Integer)) {
                                        continue;
                                    }
                                    talk.setConId(message.getConversationId());
                                    talk.setTime(message.getTimestamp() + "");
                                    talk.setSendStatus(0);
                                    talk.setValue(((AVIMTextMessage) message).getText());
                                    talk.setType((Integer) type);
                                    talk.setId(message.getMessageId());
                                    if (talk.getUser() == null || UserSession.LOGIN_USER == null) {
                                        continue;
                                    }
                                    Object userId = talk.getUser().get("id");
                                    if (!(userId instanceof String)) {
                                        continue;
                                    }
                                    if (userId.equals(UserSession.LOGIN_USER.getId())) {
                                        // As in onMessage, own messages take the handlerTalk path.
                                        handlerTalk(BaseApplication.this.getApplicationContext(), talk);
                                        continue;
                                    } else if (userId.equals(UserSession.LOGIN_USER.getId()) && talk.getType() == 10) {
                                        continue;
                                    }
                                    TalkDao dao = new TalkDao(BaseApplication.this.getApplicationContext());
                                    //保存到数据库
                                    dao.insert(talk, UserSession.LOGIN_USER.getId());
                                    TalkList talkList = TalkList.createTalkList(talk);
                                    // Same read/notify rule as onMessage: read only when that
                                    // sender's chat is in front.
                                    if (IntentUtils.isActivityOnTop(BaseApplication.this.getApplicationContext(), "com.orange.maichong.pages.chatpage.ChatActivity") && userId.equals(ChatActivity.currentChatId)) {
                                        talkList.setIsRead(1);
                                    } else {
                                        talkList.setIsRead(0);
                                        MessageReceiver.showNotification(BaseApplication.this.getApplicationContext(), "有读故事", talk.getUser().get("nickname") + "发了一条私信", "garlalor://chat/get?id=" + (String) userId, notificationId((String) userId));
                                    }
                                    Intent chat = new Intent();
                                    chat.setAction("chat");
                                    chat.putExtra("chat", talk);
                                    BaseApplication.this.getApplicationContext().sendBroadcast(chat);
                                    TalkListDao talkListDao = new TalkListDao(BaseApplication.this.getApplicationContext());
                                    talkListDao.save(talkList, UserSession.LOGIN_USER.getId());
                                }

                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * @param context 上下文
     * @param talk    Talk类，此处为接收到的消息
     * @功能描述 处理Talk类
     */

    private static void handlerTalk(Context context, Talk talk) {
        // Lookup by message id and user deduplicates: a Talk already stored causes no further
        // work.
        TalkDao talkDao = new TalkDao(context);
        Talk target = talkDao.find(talk.getId(), UserSession.LOGIN_USER.getId());
        if (target == null) {
            //来自于自己的邀请不插入数据库
            if (talk.getType() != 10) {
                talkDao.insert(talk, UserSession.LOGIN_USER.getId());
            }
            // Queries the IM conversation record by id to get its member list from the "m" field.
            AVQuery<AVObject> avQuery = new AVQuery<>("_conversation");
            avQuery.whereEqualTo("objectId", talk.getConId());
            avQuery.findInBackground(new FindCallback<AVObject>() {
                @Override
                public void done(List<AVObject> list, AVException e) {
                    if (e == null) {
                        if (list != null && list.size() > 0) {
                            List<String> members = list.get(0).getList("m");
                            for (int index = 0; members != null && index < members.size(); index++) {
                                // Every member other than the logged-in user gets the same
                                // handling; a two-person chat yields exactly one broadcast check
                                // and one profile request.
                                if (!members.get(index).equals(UserSession.LOGIN_USER.getId())) {
                                    if (IntentUtils.isActivityOnTop(context, "com.orange.maichong.pages.chatpage.ChatActivity") && members.get(index).equals(ChatActivity.currentChatId)) {
                                        //发送广播，更新ChatActivity的UI
                                        Intent intent = new Intent();
                                        intent.setAction("chat");
                                        intent.putExtra("chat", talk);
                                        context.sendBroadcast(intent);
                                    }
                                    // One profile request per other member.
                                    getUserInfo(talk, context, members.get(index));
                                }
                            }
                        }
                    }

                }
            });


        }
    }

    /**
     * Requests the profile on an IO thread, parses it there, and delivers it on the main thread;
     * errors and completion are ignored.
     */
    private static void getUserInfo(final Talk talk, final Context context, String userId) {
        ApiClient.apiService
                .getUserInfo(UserSession.TOKEN, userId)
                .subscribeOn(Schedulers.io())
                .flatMap(BaseApplication::parseUserResponse)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(data -> onUserInfo(talk, context, data), BaseApplication::onUserInfoError, BaseApplication::onUserInfoComplete);
    }

    private static void onUserInfoError(Throwable throwable) {

    }

    private static void onUserInfoComplete() {

    }

    /**
     * Parsing runs before observeOn, so it stays on the IO thread.
     */
    static Observable<JSONObject> parseUserResponse(final ResponseBody response) {
        return Observable.just(ResponseParser.parse(response));
    }

    static void onUserInfo(Talk talk, Context context, JSONObject data) {
        handlerPersonData(data, talk, context);
    }

    private static void handlerPersonData(JSONObject object, Talk talk, Context context) {
        // Only a response code of 0 is handled; other codes leave no list entry.
        if (object.getInteger("code") == 0) {
            //这里可以保存一份个人信息，
            User user = JSON.parseObject(object.getString("data"), User.class);
            TalkList talkList = TalkList.createTalkList(talk);
            // Marked read because the message was sent by the logged-in user; the row is keyed by
            // the other user.
            talkList.setIsRead(1);
            talkList.setUserId(user.getId());
            talkList.setUserName(user.getNickname());
            talkList.setAuthorId(UserSession.LOGIN_USER.getId());
            talkList.setUserAvatar(user.getAvatar());
            talkList.setUser(JSON.toJSONString(user));
            TalkListDao talkListDao = new TalkListDao(context);
            talkListDao.save(talkList, UserSession.LOGIN_USER.getId());
            if (talk.getType() == 10 && talk.getMook() != null) {
                // Builds the invitation text from the invitee's nickname and the magazine title
                // before storing the Talk.
                talk.setValue("您邀请" + user.getNickname() + "成为《" + talk.getMook().getTitle() + "》杂志编辑");
                TalkDao dao = new TalkDao(context);
                dao.insert(talk, UserSession.LOGIN_USER.getId());
            }
        }
    }

    /**
     * Numeric ids map directly, e.g. "42" to 42. A non-numeric or overflowing id such as
     * "12345678901" falls back to its String hashCode.
     */
    private static int notificationId(String userId) {
        try {
            return Integer.parseInt(userId);
        } catch (NumberFormatException e) {
            return userId.hashCode();
        }
    }

    //分享和授权配置
    private void setShareAndOauth() {
        // Weixin and QQ keys are read from ShareDataDao, which appInit initialises first.
        PlatformConfig.setWeixin(ShareDataDao.getWxAppid(), ShareDataDao.getWxAppsecret());
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET");
        PlatformConfig.setQQZone(ShareDataDao.getQqAppid(), ShareDataDao.getQqAppkey());
    }
}
