/*
 * Response carrying error flag, number and message plus the list of editable extended profile
 * sections.
 */
package com.rensalix.yelli.pojo;

import java.util.List;

// for edit extended profile
public class MEditExtendedProfile {
    public String errFlag;
    public String errNum;
    public String errMsg;
    public List<MEditExtendedProfileSection> sections;

}
