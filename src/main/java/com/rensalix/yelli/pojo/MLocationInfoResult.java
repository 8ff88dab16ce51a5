/*
 * One location result. The snake_case keys address_components, formatted_address and place_id bind
 * to camel-case fields; types binds under its own name.
 */
package com.rensalix.yelli.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MLocationInfoResult {
    public @SerializedName("address_components")
    List<MLocationInfoResultComponent> addressComponents;
    public @SerializedName("formatted_address")
    String formattedAddress;
    public @SerializedName("place_id")
    String placeId;
    public List<String> types;

}
