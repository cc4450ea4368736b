/*
 * Sends every class action to the server through request, which shows any failure as a toast and
 * runs the given action on the parsed response only on success. loadClasses and createClass fill
 * the view's list, and saveClass ends the screen through answer. The view must be the Activity,
 * whose intent carries the optional article id.
 */
package com.orange.maichong.pages.writingclasspage;

import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.orange.maichong.bean.ArticleClass;
import com.orange.maichong.settings.UserSession;
import com.orange.maichong.util.ApiClient;
import com.orange.maichong.util.ResponseParser;

import okhttp3.ResponseBody;
import rx.Observable;
import rx.functions.Action1;
import utils.ToastUtil;

/**
 * The user's classes from the server. The class picked goes back to the editor with result 87
 * ("li" id, "ln" name); for a published article (extra "a") the server moves it there first.
 */
public class ClassSelectPresenterImpl implements ClassSelectContract.ClassSelectPresenter {

    static final int RESULT_CLASS = 87;

    private final ClassSelectContract.ClassSelectView view;
    private final Activity activity;

    public ClassSelectPresenterImpl(ClassSelectContract.ClassSelectView view) {
        this.view = view;
        this.activity = (Activity) view;
        view.setPresenter(this);
    }

    @Override
    public void loadClasses() {
        request(ApiClient.service.getClassChoices(UserSession.TOKEN),
                answer -> view.showClasses(JSON.parseArray(answer.getString("data"), ArticleClass.class)));
    }

    @Override
    public void saveClass(int classId, String className) {
        // Without "a" the class is only for the editor, so no server call is made.
        String articleId = activity.getIntent().getStringExtra("a");
        if (articleId == null) {
            answer(classId, className);
        } else {
            // The screen closes only after the server accepts the new class; on failure it stays
            // open with a toast.
            request(ApiClient.service.setArticleClass(UserSession.TOKEN, articleId, classId),
                    answer -> answer(classId, className));
        }
    }

    private void answer(int classId, String className) {
        Intent data = new Intent();
        data.putExtra("li", classId);
        data.putExtra("ln", className);
        // setResult comes before finish, so the result code and the data are set when the screen
        // closes.
        activity.setResult(RESULT_CLASS, data);
        activity.finish();
    }

    @Override
    public void createClass(String name) {
        // The server's "data" is the new class, which is appended to the list instead of reloading
        // it.
        request(ApiClient.service.createArticleClass(UserSession.TOKEN, name),
                answer -> view.addClass(answer.getObject("data", ArticleClass.class)));
    }

    @Override
    public void moveToDraft(String articleId) {
        // The view gets onMovedToDraft only on success; a failure shows a toast through request.
        request(ApiClient.service.moveToDraft(UserSession.TOKEN, articleId), answer -> view.onMovedToDraft());
    }

    private void request(Observable<ResponseBody> call, Action1<JSONObject> done) {
        ResponseParser.request(call, done, msg -> ToastUtil.getToastError(msg, activity));
    }
}
