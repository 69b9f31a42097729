/*
 * Builds random identifiers with SecureRandom: pinGen gives 7 characters from 36 uppercase letters
 * and digits, and quePinGen gives 11 characters from 62 mixed-case letters and digits.
 */
package in.zenrovo.quizit;

import java.security.SecureRandom;

public class PinGenarator {

    public static String pinGen() {
        int i;
        StringBuilder string = new StringBuilder();
        String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890";
        SecureRandom rand = new SecureRandom();

        while(string.length() < 7){
            // nextFloat is in [0,1), so scaling by 36 and truncating yields an index from 0 to 35.
            i = (int) (rand.nextFloat() * alpha.length());
            string.append(alpha.charAt(i));
        }

        return string.toString();
    }

    public static String quePinGen() {
        int i;
        StringBuilder string = new StringBuilder();
        String alpha = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890";
        SecureRandom rand = new SecureRandom();

        while(string.length() < 11){
            i = (int) (rand.nextFloat() * alpha.length());
            string.append(alpha.charAt(i));
        }

        return string.toString();
    }
}
