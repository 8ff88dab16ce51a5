/*
 * Wraps one CurrentMatchData in a public final field that the constructor sets.
 */
package com.rensalix.yelli.event;

import com.rensalix.yelli.pojo.CurrentMatchData;

public class UpdateMatchedDataEvent {

    public final CurrentMatchData mData;


    public UpdateMatchedDataEvent(CurrentMatchData data) {
        mData = data;
    }
}
