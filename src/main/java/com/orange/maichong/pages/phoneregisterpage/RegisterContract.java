package com.orange.maichong.pages.phoneregisterpage;

/**
 * Registration with a phone number: an SMS code, the code and a password, an optional nickname.
 */
public interface RegisterContract {

    interface RegisterView {

        void setPresenter(RegisterPresenter presenter);

        void setPhone(String info);

        /**
         * The complete button: 1 when the form can be sent, dimmed otherwise.
         */
        void setContentAlpha(float alpha);

        void setLoading(boolean isLoading);

        /**
         * The server sent the code: the send button counts down.
         */
        void onCodeSent();
    }

    interface RegisterPresenter {

        void start();

        void checkInput(String phone, String password, String code);

        void sendCode(String phone);

        void register(String phone, String password, String code, String nickname);
    }
}
