/*
 * Creates a player by reflection from its class, using AndroidMediaPlayer when null is given, and
 * returns null if instantiation fails.
 */
package com.soldaren.videoplayer.player;

/**
 * The factory to generate player.
 */

public class PlayerFactory {
    public static BasePlayer create(Class<? extends BasePlayer> playerClass) {
        if (playerClass == null) {
            playerClass = AndroidMediaPlayer.class;
        }
        try {
            return playerClass.newInstance();
        } catch (IllegalAccessException | InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }
}
