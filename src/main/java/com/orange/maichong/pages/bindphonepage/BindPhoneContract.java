package com.orange.maichong.pages.bindphonepage;

/**
 * Binding a phone: SMS code to the phone, then code and a password.
 */
public interface BindPhoneContract {

    interface View {
        void setPresenter(Presenter presenter);

        void setPhoneText(String phone);

        /**
         * Full for a form ready to send, faded otherwise.
         */
        void setLogoAlpha(float alpha);

        void showLoading(boolean show);

        /**
         * The code was sent: the send button counts down.
         */
        void onCodeSent();
    }

    interface Presenter {
        /**
         * Fills in the phone the account last had, if any.
         */
        void start();

        void onInputChanged(String phone, String code, String password);

        void sendCode(String phone);

        void submit(String phone, String code, String password);
    }
}
