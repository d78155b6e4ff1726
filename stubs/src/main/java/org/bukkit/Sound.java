// Stand-in for the Paper API (org.bukkit.Sound): a selection of the game's sounds with their keys.
package org.bukkit;

public enum Sound {
    ENTITY_PLAYER_LEVELUP("entity.player.levelup"), UI_BUTTON_CLICK("ui.button.click"),
    ENTITY_VILLAGER_NO("entity.villager.no"), ENTITY_VILLAGER_YES("entity.villager.yes"),
    BLOCK_NOTE_BLOCK_PLING("block.note_block.pling"), BLOCK_NOTE_BLOCK_BELL("block.note_block.bell"),
    ENTITY_EXPERIENCE_ORB_PICKUP("entity.experience_orb.pickup"), ENTITY_ITEM_PICKUP("entity.item.pickup"),
    BLOCK_CHEST_OPEN("block.chest.open"), BLOCK_ANVIL_LAND("block.anvil.land");

    private final NamespacedKey key;

    Sound(String key) {
        this.key = NamespacedKey.minecraft(key);
    }

    public NamespacedKey getKey() {
        return key;
    }
}
