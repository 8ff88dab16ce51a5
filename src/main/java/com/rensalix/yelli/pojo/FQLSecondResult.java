package com.rensalix.yelli.pojo;

/**
 * Element of the album list (fql_result_set) of FacebookAlbumFQLResultData. Nothing reads its
 * members.
 */
public class FQLSecondResult {

}
