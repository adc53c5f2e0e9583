package net.velrinix.express.utils;

public class StringUtils {

    /** The sign-in SDK's phone, "+86-13800000000", as the local number "13800000000". */
    public static String localPhone(String phone) {
        return phone.substring(phone.indexOf('-') + 1);
    }

    /** A password is 6 to 20 letters or digits. */
    public static boolean validePassword(String password) {
        return password.matches("[A-Za-z0-9]{6,20}");
    }
}
