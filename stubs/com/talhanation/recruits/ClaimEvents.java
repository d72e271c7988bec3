// Stand-in for Recruits' ClaimEvents: holds the server's claim manager once the server runs.
package com.talhanation.recruits;

import com.talhanation.recruits.world.RecruitsClaimManager;

public class ClaimEvents {
    public static RecruitsClaimManager recruitsClaimManager;
}
