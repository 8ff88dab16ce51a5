package com.rensalix.yelli.pojo;

/**
 * Answer to a like or pass. errNum 55 means the like was mutual and made a match.
 */
public class InviteActionData extends EntityResponseObject {

}
