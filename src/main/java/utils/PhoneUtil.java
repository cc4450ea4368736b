package utils;

import com.orange.garlalor.R;

public class PhoneUtil {
    /**
     * Only the length is checked, so any 11-character string passes and null fails.
     */
    public static boolean isMobileNumber(String mobiles) {
        if (mobiles != null && mobiles.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The register and reset-password forms: a phone number, a 4-character SMS code and a password
     * of at least 6 characters, checked in that order. Answers the message of the first one wrong,
     * or 0 when all are right.
     */
    public static int checkAccountInput(String phone, String code, String password) {
        if (!isMobileNumber(phone)) {
            return R.string.err_phone;
        }
        if (code.length() != 4) {
            return R.string.err_code;
        }
        if (password.length() < 6) {
            return R.string.err_password;
        }
        return 0;
    }
}
