package com.umeng.analytics;

/** Stand-in for the UMeng SDK's MobclickAgent: only the scenario type enum. */
public class MobclickAgent {
    public enum EScenarioType {
        E_UM_GAME
    }
}
