package ixveza;

import com.gmail.nossr50.api.AbilityAPI;

import org.bukkit.entity.Player;
import org.bukkit.event.Listener;

public class AbilityListener implements Listener {
    public boolean hasCombatAbility(Player player) {
        if (PluginCore2.abilityOverride) {
            return true;
        }
        try {
            if (AbilityAPI.berserkEnabled(player)) {
                return true;
            }
            if (AbilityAPI.serratedStrikesEnabled(player)) {
                return true;
            }
            if (AbilityAPI.skullSplitterEnabled(player)) {
                return true;
            }
            if (AbilityAPI.superBreakerEnabled(player)) {
                return true;
            }
            if (AbilityAPI.gigaDrillBreakerEnabled(player)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public boolean hasMiningAbility(Player player) {
        if (PluginCore2.abilityOverride) {
            return true;
        }
        try {
            if (AbilityAPI.superBreakerEnabled(player)) {
                return true;
            }
            if (AbilityAPI.gigaDrillBreakerEnabled(player)) {
                return true;
            }
            if (AbilityAPI.berserkEnabled(player)) {
                return true;
            }
            if (AbilityAPI.greenTerraEnabled(player)) {
                return true;
            }
            if (AbilityAPI.treeFellerEnabled(player)) {
                return true;
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }
}
