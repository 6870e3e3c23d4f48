/*
 * Bundles three lists (accounts, roles and streams) so they can be passed or returned together as
 * one value.
 */
package com.dalsanix.anywhereworks.object;

import java.util.List;

public class AwCollection {

    List<AWAccountJDO> AwAccountJDOList;
    List<RoleJDONew> RoleJDOList;
    List<StreamJDO> StreamJDOList;

    /**
     * Stores the given list references without copying them, so later changes to those lists show
     * through the getters. Any argument may be null and is kept as null.
     */
    public AwCollection(List<AWAccountJDO> awAccountJDOList, List<RoleJDONew> roleJDOList, List<StreamJDO> streamJDOList) {
        AwAccountJDOList = awAccountJDOList;
        RoleJDOList = roleJDOList;
        StreamJDOList = streamJDOList;
    }

    public List<AWAccountJDO> getAwAccountJDOList() {
        return AwAccountJDOList;
    }

    public List<RoleJDONew> getRoleJDOList() {
        return RoleJDOList;
    }

    public List<StreamJDO> getStreamJDOList() {
        return StreamJDOList;
    }

    public void setAwAccountJDOList(List<AWAccountJDO> awAccountJDOList) {
        AwAccountJDOList = awAccountJDOList;
    }

    public void setRoleJDOList(List<RoleJDONew> roleJDOList) {
        RoleJDOList = roleJDOList;
    }

    public void setStreamJDOList(List<StreamJDO> streamJDOList) {
        StreamJDOList = streamJDOList;
    }
}
