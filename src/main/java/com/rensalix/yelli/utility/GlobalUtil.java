package com.rensalix.yelli.utility;

import android.text.TextUtils;

import com.rensalix.yelli.pojo.YelliEducationData;
import com.rensalix.yelli.pojo.YelliWorkData;

/**
 * Static formatters for the location, education and work lines of a profile.
 */
public class GlobalUtil {

    /**
     * US locations show the state and all others the country. For example, "Austin" and "Texas"
     * in the United States give "Austin, Texas"; "Paris" in France gives "Paris, France". When
     * either part is empty only the other one is returned, with no separator.
     */
    public static String getLocationString(String country, String state, String city) {
        String place = Utility.normalizeString(city);
        String region;
        if (Utility.normalizeString(country).equals("United States")) {
            region = Utility.normalizeString(state);
        } else {
            region = Utility.normalizeString(country);
        }

        if (!TextUtils.isEmpty(place) && !TextUtils.isEmpty(region)) {
            return place.concat(", ").concat(region);
        }
        return place.concat(region);
    }

    /**
     * The degree followed by the institution in parentheses, for example
     * "Computer Science (State University)". Either part is left out when empty.
     */
    public static String parseEducationRow(YelliEducationData education) {
        return joinWithParentheses(education.getDegree(), education.getInstitution());
    }

    /**
     * The position followed by the company in parentheses, for example "Engineer (Acme)". Either
     * part is left out when empty.
     */
    public static String parseWorkExperienceRow(YelliWorkData work) {
        return joinWithParentheses(work.getPosition(), work.getCompany());
    }

    private static String joinWithParentheses(String main, String inParentheses) {
        String first = Utility.normalizeString(main);
        String second = Utility.normalizeString(inParentheses);
        if (TextUtils.isEmpty(second)) {
            return first;
        }
        if (TextUtils.isEmpty(first)) {
            return "(" + second + ")";
        }
        return first + " (" + second + ")";
    }
}
