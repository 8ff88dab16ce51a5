package com.rensalix.yelli.pojo;

/**
 * Element of MLocationInfoResult's address_components. Nothing reads its members.
 */
public class MLocationInfoResultComponent {

}
