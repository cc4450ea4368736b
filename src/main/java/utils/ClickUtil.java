/*
 * Holds shared click listeners for list items and buttons: opening links, sharing, praising,
 * following and commenting. Each reads its data from the clicked view's tag and acts through the
 * static activity set by init. So init must run before any listener fires, and every listener uses
 * whichever activity was passed last. Network listeners check UserDao.LOGIN_USER first and show
 * the login dialog when it is null. Results are toasted through runOnUiThread, which posts to the
 * main thread from the HTTP callback.
 */
package utils;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import com.orange.maichong.bean.ArticleApi;
import com.orange.maichong.pages.articlecommentpage.ArticleCommentActivity;
import bean.ProductDetail;

import db.UserDao;

import org.json.JSONObject;

import com.orange.maichong.widget.ShareDialog;

public class ClickUtil {

    /**
     * The last activity passed to init, shared by all static listeners below for starting
     * activities, building dialogs and reaching the UI thread.
     */
    private static Activity activity;

    public static void init(Activity a) {
        activity = a;
    }

    /**
     * A static entry point that builds a throwaway instance only to reach closeActivity.
     */
    public static void finishActivity(View view, Activity activity) {
        new ClickUtil().closeActivity(view, activity);
    }

    /**
     * The activity parameter shadows the static field, so the click finishes the activity passed
     * here, not the one from init. A null view is ignored.
     */
    public void closeActivity(View view, final Activity activity) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        activity.finish();
                    }
                }
            });
        }
    }

    public static View.OnClickListener linkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                // The tag must be a String URI. A wrong tag type, a null link or no activity able
                // to handle the intent all end in the catch, so the click simply does nothing.
                String link = (String) v.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    public static View.OnClickListener mainShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ProductDetail articleApi = (ProductDetail) v.getTag();
            String id = SchemeUtil.getUrlMap(articleApi.getLink()).get("id").toString();
            String url = "http://www.app.example/Article/" + id;
            ShareDialog shareDialog = new ShareDialog(activity);
            // The arguments are the URL, title, description, image and two prepared share texts.
            // The texts differ only in "@脉冲书志" versus " 脉冲书志".
            shareDialog.setShareContent(url, articleApi.getName(), articleApi.getDesc(), articleApi.getImage(), "我在@脉冲书志 发现了文章 " + articleApi.getName() + "，点击查看:" + url, "我在 脉冲书志 发现了文章 " + articleApi.getName() + "，点击查看:" + url);
            shareDialog.show();
        }
    };

    /**
     * Same sharing flow as mainShareClick, but the tag is an ArticleApi and the id comes directly
     * from getId.
     */
    public static View.OnClickListener articleShareClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ArticleApi articleApi = (ArticleApi) v.getTag();
            String url = "http://www.app.example/Article/" + articleApi.getId();
            ShareDialog shareDialog = new ShareDialog(activity);
            shareDialog.setShareContent(url, articleApi.getTitle(), articleApi.getDesc(), articleApi.getImage(), "我在@脉冲书志 发现了文章 " + articleApi.getTitle() + "，点击查看:" + url, "我在 脉冲书志 发现了文章 " + articleApi.getTitle() + "，点击查看:" + url);
            shareDialog.show();
        }
    };

    public static View.OnClickListener mainPraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The view is passed along with the activity when no user is logged in.
            if (UserDao.LOGIN_USER == null) {
                OauthUtil.showLoginDialog(activity, v);
            } else {
                // The tag is the article id as a String, and the request is sent with the fixed
                // argument 0.
                HttpUtil.articlePraise((String) v.getTag(), 0, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            final int code = resultJson.getInt("code");
                            final String msg = resultJson.getString("msg");
                            // Code 0 means success. Any other code shows the server's msg, while
                            // bad JSON or a missing "code" or "msg" key shows a generic failure
                            // toast through the catch.
                            if (code == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastPraise(activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastError(msg, activity);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getToastError("点赞失败", activity);
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    public static View.OnClickListener magazinePraiseClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserDao.LOGIN_USER == null) {
                OauthUtil.showLoginDialog(activity, v);
            } else {
                // Sends the same praise request, with the same arguments and toasts, as
                // mainPraiseClick.
                HttpUtil.articlePraise((String) v.getTag(), 0, new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            final int code = resultJson.getInt("code");
                            final String msg = resultJson.getString("msg");
                            if (code == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastPraise(activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastError(msg, activity);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getToastError("点赞失败", activity);
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    public static View.OnClickListener magazineCommentClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag must be an ArticleApi with a non-null author. Its id goes in extra "a" and
            // the author id in "au" for ArticleCommentActivity.
            ArticleApi articleApi = (ArticleApi) v.getTag();
            Intent intent = new Intent(activity, ArticleCommentActivity.class);
            intent.putExtra("a", articleApi.getId());
            intent.putExtra("au", articleApi.getAuthor().getId());
            activity.startActivity(intent);
        }
    };

    public static View.OnClickListener mainMagazineClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserDao.LOGIN_USER == null) {
                OauthUtil.showLoginDialog(activity, v);
            } else {
                String id = (String) v.getTag();
                // Follows the tagged id with type "mook". Code 0 shows a success toast, otherwise
                // the server's msg.
                HttpUtil.addFollow(id, "mook", new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            final int code = resultJson.getInt("code");
                            final String msg = resultJson.getString("msg");

                            if (code == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastSuccess("订阅成功", activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastError(msg, activity);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getToastError("订阅失败", activity);
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    public static View.OnClickListener mainBookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserDao.LOGIN_USER == null) {
                OauthUtil.showLoginDialog(activity, v);
            } else {
                String id = (String) v.getTag();
                // The same follow flow with type "pook". The msg is read only so that a missing
                // key throws into the catch; every failure shows the fixed "订阅失败" text instead of
                // the server's msg.
                HttpUtil.addFollow(id, "pook", new HttpUtil.HttpRespond() {
                    @Override
                    public void respond(HTTPConfig.HttpResult result, String resultString) {
                        try {
                            JSONObject resultJson = new JSONObject(resultString);
                            final int code = resultJson.getInt("code");
                            resultJson.getString("msg");

                            if (code == 0) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastSuccess("订阅成功", activity);
                                    }
                                });
                            } else {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtil.getToastError("订阅失败", activity);
                                    }
                                });
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.getToastError("订阅失败", activity);
                                }
                            });
                        }
                    }
                });
            }
        }
    };

    public static View.OnClickListener magazineBookClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                String link = (String) v.getTag();
                Uri uri = Uri.parse(link);
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(uri);
                // The view's drawing-cache bitmap travels in extra "IS" alongside the link.
                intent.putExtra("IS", v.getDrawingCache());
                // On API 21 and above the tapped view is animated as a shared element named "bg";
                // older versions start the activity plainly.
                if (Build.VERSION.SDK_INT >= 21) {
                    ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity, v, "bg");
                    activity.startActivity(intent, options.toBundle());
                } else {
                    activity.startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

}
