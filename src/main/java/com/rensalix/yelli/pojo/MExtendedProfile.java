/*
 * Response carrying error flag, number and message plus the list of extended profile sections.
 */
package com.rensalix.yelli.pojo;

import java.util.List;

// for extended profile section
public class MExtendedProfile {
    public String errFlag;
    public String errNum;
    public String errMsg;
    public List<MExtendedProfileSection> sections;

}
