/*
 * At process start, adds the old screens' setup to the shared application class: notice settings,
 * push tags and the notification limit, image, file, plist and Meizu helpers, online config, and
 * share platform keys.
 */
package activity;

import cn.jpush.android.api.JPushInterface;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.umeng.analytics.MobclickAgent;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.socialize.PlatformConfig;

import db.CancelNoticeDao;
import db.ShareDataDao;

import java.util.HashSet;
import java.util.Set;

import utils.FileUtil;
import utils.ImageUtil;
import utils.MeizuUtil;
import utils.PlistUtil;

/**
 * Runs once per process before any activity, setting up push, analytics, images and sharing: the
 * new generation's init (super.onCreate), then what the old screens need on top of it.
 */
public class BaseApplication extends com.orange.maichong.base.BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();

        CancelNoticeDao.init(this);

        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);
        // The six tags are set together, which replaces any earlier tag set for this device.
        Set<String> stringSet = new HashSet<String>();
        stringSet.add("notifyClose");
        stringSet.add("receiveClose");
        stringSet.add("recommendClose");
        stringSet.add("reprintClose");
        stringSet.add("markClose");
        stringSet.add("articleCommentClose");
        JPushInterface.setTags(this, stringSet, null);

        // Only the newest push notification is kept in the notification bar.
        JPushInterface.setLatestNotificationNumber(this, 1);

        MobclickAgent.setDebugMode(false);

        ImageUtil.init(this);
        FileUtil.init(this);

        OnlineConfigAgent.getInstance().updateOnlineConfig(this);

        Fresco.initialize(this);

        PlistUtil.parsePlist(this);

        MeizuUtil.init();

        // ShareDataDao is initialised before setShareAndOauth, which reads the app ids and keys it
        // holds.
        ShareDataDao.init(this);
        MobclickAgent.openActivityDurationTrack(false);
        OnlineConfigAgent.getInstance().setDebugMode(false);

        setShareAndOauth();
    }

    /**
     * Registers keys for the share and sign-in platforms. WeChat and QQ read theirs from
     * ShareDataDao, while Weibo gets fixed values.
     */
    private void setShareAndOauth() {

        // 配置微信
        String weixinAppId = ShareDataDao.getWxAppid();
        String weixinAppSecret = ShareDataDao.getWxAppsecret();
        PlatformConfig.setWeixin(weixinAppId, weixinAppSecret);

        // 配置微博
        PlatformConfig.setSinaWeibo("YOUR_WEIBO_APP_KEY", "YOUR_WEIBO_APP_SECRET");

        // 配置QQ
        String qqAppid = ShareDataDao.getQqAppid();
        String qqAppSecret = ShareDataDao.getQqAppkey();
        PlatformConfig.setQQZone(qqAppid, qqAppSecret);
    }
}
