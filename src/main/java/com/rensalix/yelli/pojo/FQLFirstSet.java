package com.rensalix.yelli.pojo;

/**
 * Element of the image list (fql_result_set1) of FacebookAlbumFQLResultData. Nothing reads its
 * members.
 */
public class FQLFirstSet {

}
