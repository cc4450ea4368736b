package utils;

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
}
