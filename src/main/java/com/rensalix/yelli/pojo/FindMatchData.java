package com.rensalix.yelli.pojo;

import java.util.ArrayList;

/**
 * Today's candidates from findMatches. errNum 21 means none are left, 61 that the daily number
 * was reached, 9 an expired session and 31 an invalid one.
 */
public class FindMatchData extends EntityResponseObject {

    private ArrayList<MatchesData> matches;

    public ArrayList<MatchesData> getMatches() {
        return matches;
    }

}
