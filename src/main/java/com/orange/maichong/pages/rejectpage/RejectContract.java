package com.orange.maichong.pages.rejectpage;

/**
 * Refusing a submission with the reasons picked.
 */
public interface RejectContract {

    interface RejectContractView {
        /**
         * Refuses the submission with reason (possibly empty) and closes the screen with result
         * 452.
         */
        void isDissure(String reason);
    }
}
