package com.orange.maichong.pages.modifypasswordpage;

/**
 * A new password for a registered phone number, proven by an SMS code.
 */
public interface ModifyPasswordContract {

    interface ModifyPasswordView {

        void bindPresenter(Object presenter);

        void setPhone(String account);

        /**
         * The complete button: 1 when the form can be sent, dimmed otherwise.
         */
        void setContentAlpha(float alpha);

        void showLoading(boolean bool);

        /**
         * The server sent the code: the send button counts down.
         */
        void onSmsSent();
    }

    interface ModifyPasswordPresenter {

        void start();

        void checkInput(String phone, String password, String code);

        void sendSms(String phone);

        void modifyPassword(String phone, String password, String code);
    }
}
