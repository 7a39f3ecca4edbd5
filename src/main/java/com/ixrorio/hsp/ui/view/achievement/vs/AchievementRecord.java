/*
 * Pairs the owner's achievement with the opponent's at the same index.
 */
package com.ixrorio.hsp.ui.view.achievement.vs;

import com.ixrorio.hsp.HSPAchievement;

public class AchievementRecord {
    HSPAchievement achievement;
    HSPAchievement vsAchievement;
}
