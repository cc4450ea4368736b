package com.orange.maichong.pages.accounteditpage;

import com.orange.maichong.bean.BindApi;

/**
 * The ways the user logs in: phone, QQ, WeChat, Weibo; bind or unbind them.
 */
public interface AccountEditContract {

    interface AccountEditView {
        void onDataReceived(Object data);

        /**
         * Asks to confirm unbinding.
         */
        void showDialog();

        void showBindState(BindApi info);
    }

    /**
     * What the account screen does (its presenter).
     */
    interface AccountEditInfo {
        /**
         * Shows the stored bind state, then the server's.
         */
        void start();

        /**
         * Unbinds the account whose confirmation was asked.
         */
        void unbind();

        /**
         * The phone binding screen bound a phone.
         */
        void onBindResult();

        void bindPhone();

        void bindWeixin();

        void bindQq();

        void bindWeibo();
    }
}
