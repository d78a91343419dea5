/*
 * Holds fixed tuning numbers, each stored as an array indexed by level under a string key taken
 * from a static key array built when the class loads. The constructor fills the per-instance
 * HashMap with one array per key: mostly ten Double values covering levels 0 to 9, plus several
 * empty Integer arrays and one ten-entry Integer array. getValue is the read path. It finds the
 * array for a key and returns the entry at the given level, or null when the key or level has no
 * entry. The constructor also reads the guard from ConfigStore once, and if it is non-null it
 * calls Checker.setActive with Checker.isActive() after every entry is stored.
 */
package ixveza;

import java.util.HashMap;

// Configuration values
public class ValueTable {
    // Store values for each levels
    HashMap<String, Object[]> table = new HashMap<String, Object[]>();

    /**
     * Callers receive Object and must cast to the array's element type, which is Double for most
     * keys and Integer for the key[26] entry. When a guard is present the containsKey test is
     * skipped. A missing key still yields null, because table.get returns null and the arr == null
     * branch catches it. Without a guard, a missing key goes straight to the else branch.
     */
    public Object getValue(String key, int level) {
        if (ConfigStore.getGuard() != null || table.containsKey(key)) {
            Object[] arr = table.get(key);
            try {
                // Negative levels also throw ArrayIndexOutOfBoundsException and end in the catch.
                // For example, for the regenCost array level 3 gives 2.2 and level 10 gives null.
                // For keys mapped to an empty Integer array, every level gives null.
                return arr == null ? null : arr[level];
            } catch (ArrayIndexOutOfBoundsException ignore) { // Return null if
                                                                // the level is
                                                                // out of range
                return null;
            }
        } else
            return null;
    }

    /**
     * The static initializer has already filled key before any instance exists, so every key[i]
     * read here is set. If two indices held equal strings, the later put would replace the earlier
     * array. Each new ValueTable builds its own map and its own arrays.
     */
    public ValueTable() {
        // The variable is declared Object[] but holds a Double[], so storing a non-Double into it
        // would throw ArrayStoreException. Index i is the value for level i: here level 0 gives
        // 0.41 and level 9 gives 0.32.
        Object[] effectMultiplier = new Double[] { 0.41, 0.4, 0.39, 0.38, 0.37,
                0.36, 0.35, 0.34, 0.33, 0.32 };
        table.put(key[44], effectMultiplier);

        // The guard is read once, after the first entry is stored, and this same reference decides
        // the final Checker step at the end of the constructor.
        Checker[] guard = ConfigStore.getGuard();
        
        // These values rise with level, from 0.000025 at level 0 to 0.006 at level 9, while most
        // arrays in this table fall as level grows.
        Object[] farmlandDestroyChange = new Double[] { 0.000025, 0.0005, 0.001,
                0.002, 0.0024, 0.0027, 0.003, 0.004, 0.005, 0.006 };
        table.put(key[107], farmlandDestroyChange);
        
        Object[] saturationEatchange = new Double[] { 0.38, 0.36, 0.34, 0.32,
                0.3, 0.28, 0.26, 0.24, 0.22, 0.20 };
        table.put(key[4], saturationEatchange);
        
        Object[] awareness = new Double[] { 97.0, 95.0, 93.0, 91.0, 89.0, 87.0,
                85.0, 82.0, 78.0, 75.0 };
        table.put(key[65], awareness);
        
        // The values fall by 0.1 per level, from 2.5 at level 0 to 1.6 at level 9.
        Object[] regenCost = new Double[] { 2.5, 2.4, 2.3, 2.2, 2.1, 2.0, 1.9,
                1.8, 1.7, 1.6 };
        table.put(key[0], regenCost);
        
        // Repeated values, such as 10.0 at levels 0 and 1, mean neighbouring levels return the
        // same number, since getValue only indexes and never interpolates.
        Object[] superSwimChance = new Double[] { 10.0, 10.0, 9.0, 9.0, 9.0,
                8.0, 8.0, 8.0, 7.0, 7.0 };
        table.put(key[83], superSwimChance);
        
        Object[] noFallDamageHeight = new Double[] { 1.5, 1.45, 1.4, 1.35, 1.3,
                1.25, 1.2, 1.1, 1.0, 0.9 };
        table.put(key[97], noFallDamageHeight);
        
        // This holds the same ten numbers as noFallDamageHeight but in a separate array, so
        // editing one leaves the other unchanged.
        Object[] fallStunHeight = new Double[] { 1.5, 1.45, 1.4, 1.35, 1.3,
                1.25, 1.2, 1.1, 1.0, 0.9 };
        table.put(key[2], fallStunHeight);
        
        Object[] ultraFallHeight = new Double[] { 4.8, 4.75, 4.7, 4.65, 4.6,
                4.55, 4.5, 4.45, 4.4, 4.35 };
        table.put(key[27], ultraFallHeight);
        
        Object[] superFallHeight = new Double[] { 4.55, 4.525, 4.5, 4.475, 4.45,
                4.425, 4.4, 4.375, 4.35, 4.325 };
        table.put(key[51], superFallHeight);
        
        Object[] fallBelowHealthLossHeight = new Double[] { 5.6, 5.5, 5.4, 5.3,
                5.2, 5.1, 5.0, 4.9, 4.8, 4.7 };
        table.put(key[69], fallBelowHealthLossHeight);
        
        Object[] specialHealthRate = new Double[] { 11.0, 10.0, 10.0, 9.0, 9.0,
                8.0, 8.0, 8.0, 7.0, 6.0 };
        table.put(key[53], specialHealthRate);

        Object[] microHeal = new Double[] { 1.1, 1.0, 0.9, 0.8, 0.7, 0.6, 0.5,
                0.4, 0.3, 0.2 };
        table.put(key[90], microHeal);
        
        Object[] starveChance = new Double[] { 4.0, 4.0, 3.0, 3.0, 3.0, 2.0,
                2.0, 2.0, 2.0, 1.0 };
        table.put(key[102], starveChance);
        
        Object[] vanillaExhaustion = new Double[] { 0.55, 0.5, 0.45, 0.4, 0.35,
                0.3, 0.25, 0.2, 0.15, 0.1 };
        table.put(key[50], vanillaExhaustion);
        
        // This matches fallBelowHealthLossHeight value for value, but it is its own array stored
        // under a different key.
        Object[] fallHeightUp = new Double[] { 5.6, 5.5, 5.4, 5.3, 5.2, 5.1,
                5.0, 4.9, 4.8, 4.7 };
        table.put(key[63], fallHeightUp);
        
        Object[] megaHealRate = new Double[] { 0.08, 0.1, 0.12, 0.14, 0.16,
                0.18, 0.2, 0.25, 0.3, 0.35 };
        table.put(key[88], megaHealRate);
        
        Object[] digPunishPerc = new Double[] { 1.5, 1.75, 2.0, 2.25, 2.5, 2.75,
                3.0, 3.4, 3.8, 4.2 };
        table.put(key[34], digPunishPerc);
        
        Object[] superSpecialChance = new Double[] { 12.0, 11.0, 10.0, 10.0,
                9.0, 8.0, 7.0, 7.0, 6.0, 6.0 };
        table.put(key[89], superSpecialChance);
        
        Object[] doubleDamageCrit = new Double[] { 1.5, 1.4, 1.3, 1.2, 1.1, 1.0,
                0.9, 0.8, 0.7, 0.6 };
        table.put(key[57], doubleDamageCrit);
        
        Object[] bonusHealth = new Double[] { 0.6, 0.525, 0.5, 0.475, 0.45,
                0.425, 0.4, 0.35, 0.3, 0.25 };
        table.put(key[36], bonusHealth);
        
        Object[] potionEffectMult = new Double[] { 0.48, 0.45, 0.42, 0.39,
                0.36, 0.33, 0.3, 0.25, 0.2, 0.15 };
        table.put(key[20], potionEffectMult);
        
        Object[] sistersChance = new Double[] { 10.0, 9.0, 9.0, 8.0, 8.0, 7.0,
                7.0, 7.0, 6.0, 6.0 };
        table.put(key[11], sistersChance);
        
        Object[] damageReceived = new Double[] { 1.7, 1.6, 1.4, 1.3, 1.2, 1.1,
                1.0, 0.9, 0.8, 0.6 };
        table.put(key[86], damageReceived);
        
        Object[] itemDamChance = new Double[] { 0.16, 0.15, 0.14, 0.13, 0.12,
                0.11, 0.1, 0.085, 0.07, 0.055 };
        table.put(key[25], itemDamChance);

        // The step size is not constant: it is 0.025 per level up to level 3, then 0.075 from
        // level 3 to level 4.
        Object[] barDamageDec = new Double[] { 0.25, 0.275, 0.3, 0.325, 0.4,
                0.425, 0.45, 0.5, 0.55, 0.6 };
        table.put(key[47], barDamageDec);
        
        // Levels 5 and 6 both hold 0.030, so moving between those two levels changes nothing.
        Object[] wildSol = new Double[] { 0.04, 0.038, 0.036, 0.034, 0.032,
                0.030, 0.030, 0.0275, 0.025, 0.0225 };
        table.put(key[1], wildSol);
        
        Object[] swimChance = new Double[] { 0.013, 0.012, 0.011, 0.010, 0.009, 
                0.008, 0.007, 0.005, 0.004, 0.003 };
        table.put(key[31], swimChance);
        
        Object[] mossyChance = new Double[] { 0.0075, 0.007, 0.0065, 0.006,
                0.0055, 0.005, 0.0045, 0.004, 0.0035, 0.0025 };
        table.put(key[9], mossyChance);

        Object[] expNeed = new Double[] { 4.0, 4.5, 5.0, 5.5, 6.0, 6.5, 7.0, 8.0,
                9.0, 10.0 };
        table.put(key[56], expNeed);
        
        Object[] pvpMult = new Double[] { 11.0, 10.0, 9.0, 8.0, 8.0, 7.0,
                7.0, 7.0, 6.0, 5.0 };
        table.put(key[29], pvpMult);
        
        Object[] iceChance = new Double[] { 0.6, 0.575, 0.55, 0.525, 0.50, 0.475, 
                0.450, 0.400, 0.350, 0.300 };
        table.put(key[67], iceChance);
        
        Object[] darkBonus = new Double[] { 0.32, 0.30, 0.28, 0.26, 0.24, 0.22, 
                0.15, 0.10, 0.050, 0.025 };
        table.put(key[64], darkBonus);

        Object[] magicPatience = new Double[] { 7.0, 7.0, 6.0, 6.0, 5.0, 5.0, 5.0, 4.0,
                3.0, 2.0 };
        table.put(key[55], magicPatience);
        
        // The trailing comma after 6.0 is legal in a Java array initializer and adds no element,
        // so the array still has ten entries.
        Object[] ironResist = new Double[] { 20.0, 18.0, 16.0, 14.0, 12.0, 10.0, 8.0,
                7.0, 7.0, 6.0, };
        table.put(key[79], ironResist);

        Object[] wildPower = new Double[] { 6.0, 5.0, 5.0, 4.0, 4.0, 3.0, 3.0, 3.0, 2.0,
                1.0 };

        // Each put is the only link between an array and its key. Moving a declaration without its
        // put leaves the key unset, and getValue then returns null for it.
        table.put(key[12], wildPower);
        Object[] thickSize = new Double[] { 6.1, 6.0, 5.9, 5.8, 5.7, 5.6, 5.5, 5.4, 5.3,
                5.2 };
        table.put(key[91], thickSize);
        
        Object[] percPerLevel = new Double[] { 3.3, 3.25, 3.2, 3.15, 3.1, 3.05, 3.0,
                2.95, 2.9, 2.85 };
        table.put(key[13],percPerLevel);
        
        Object[] backSpeed = new Double[] { 1.65, 1.625, 1.6, 1.575, 1.55, 1.525, 1.5,
                1.475, 1.45, 1.425 };
        table.put(key[84], backSpeed);
        
        Object[] backChance = new Double[] { 2.2, 2.0, 1.8, 1.6, 1.4, 1.2, 1.0, 0.9,
                0.8, 0.7 };
        table.put(key[100], backChance);
        
        Object[] tridentReduce = new Double[] { 0.4, 0.5, 0.6, 0.75, 1.0, 1.25,
                1.5, 1.75, 2.0, 2.25 };
        table.put(key[8], tridentReduce);
        
        Object[] cutOffChance = new Double[] { 9.0, 8.0, 7.0, 7.0, 6.0, 6.0, 6.0,
                5.0, 4.0, 3.0 };
        table.put(key[28], cutOffChance);
        
        // Level 9 holds 0.0, which is a real stored value. Callers can tell it apart from the null
        // returned for an absent key or an out-of-range level.
        Object[] sneakStealth = new Double[] { 0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.2,
                0.1, 0.0 };
        table.put(key[81], sneakStealth);
        
        Object[] leapAttackChange = new Double[] { 1.0, 0.9, 0.8, 0.7, 0.6, 0.5,
                0.4, 0.275, 0.15, 0.0 };
        table.put(key[59], leapAttackChange);
        
        // The last step is 4 rather than 5, going from 60.0 at level 8 to 64.0 at level 9.
        Object[] rateOfFire = new Double[] { 20.0, 25.0, 30.0, 35.0, 40.0, 45.0,
                50.0, 55.0, 60.0, 64.0 };
        table.put(key[80], rateOfFire);
        
        Object[] repetitionDamage = new Double[] { 6.0, 10.0, 14.0, 18.0, 22.0,
                26.0, 30.0, 40.0, 50.0, 64.0 };
        table.put(key[58], repetitionDamage);
        
        Object[] magicLack = new Double[] { 26.0, 23.0, 20.0, 18.0, 16.0, 14.0, 12.0,
                10.0, 8.0, 6.0 };
        table.put(key[43], magicLack);
        
        Object[] repairChance = new Double[] { 20.0, 25.0, 30.0, 35.0, 40.0, 50.0, 60.0,
                70.0, 80.0, 90.0 };
        table.put(key[92], repairChance);
        
        Object[] bogSuffocate = new Double[] { 22.0, 20.0, 19.0, 18.0, 17.0, 16.0, 15.0,
                15.0, 14.0, 14.0 };
        table.put(key[85], bogSuffocate);
        
        Object[] swellPower = new Double[] { 0.52, 0.55, 0.58, 0.61, 0.64, 0.67, 0.7, 0.75, 0.8, 0.85 };
        table.put(key[74], swellPower);
        
        Object[] conqMult = new Double[] { 0.55, 0.6, 0.65, 0.7, 0.75, 0.8, 0.85, 0.9, 1.0, 1.1 };
        table.put(key[117], conqMult);
        
        Object[] chilledDuration = new Double[] { 5.0, 6.0, 6.0, 7.0, 7.0, 8.0, 8.0, 8.0, 9.0, 9.0 };
        table.put(key[111], chilledDuration);
        
        Object[] initReduce = new Double[] { 0.75, 0.725, 0.7, 0.675, 0.65, 0.625, 0.6, 0.55, 0.5, 0.45 };
        table.put(key[46], initReduce);
        
        Object[] vindAttack = new Double[] { 2.95, 2.925, 2.9, 2.875, 2.85, 2.825, 2.8, 2.75, 2.7, 2.65 };
        table.put(key[3], vindAttack);
        
        Object[] armourHealth = new Double[] { 31.0, 30.0, 29.0, 28.0, 27.0, 26.0, 25.0, 24.0, 23.0, 22.0 };
        // The values fall by exactly 1.0 per level, from 31.0 at level 0 to 22.0 at level 9.
        table.put(key[24], armourHealth);
        
        Object[] impalePer = new Double[] { 11.0, 10.0, 9.0, 8.0, 7.0, 6.0, 5.0, 4.0, 3.0, 2.0 };
        table.put(key[70], impalePer);
        
        Object[] shelledReduce = new Double[] { 37.0, 35.0, 33.0, 31.0, 29.0, 27.0, 25.0, 23.0, 21.0, 19.0 };
        table.put(key[103], shelledReduce);
        
        Object[] snowPathHeal = new Double[] { 1.7, 1.6, 1.5, 1.4, 1.3, 1.2, 1.1, 1.0, 0.9, 0.8 };
        table.put(key[78], snowPathHeal);
        
        Object[] leadDamage = new Double[] { 2.6, 2.5, 2.4, 2.3, 2.2, 2.1, 2.0, 1.8, 1.6, 1.4 };
        table.put(key[41], leadDamage);
        
        Object[] mistSpeed = new Double[] { 2.4, 2.3, 2.2, 2.1, 2.0, 1.9, 1.8, 1.7, 1.6, 1.5 };
        table.put(key[75], mistSpeed);
        
        Object[] diveMult = new Double[] { 0.16, 0.15, 0.14, 0.13, 0.12, 0.11, 0.10, 0.08, 0.06, 0.04 };
        table.put(key[21], diveMult);
        
        Object[] yuckMult = new Double[] { 2.6, 2.5, 2.4, 2.3, 2.2, 2.1, 2.0, 1.8, 1.6, 1.4 };
        table.put(key[115], yuckMult);
        
        Object[] vindCrit = new Double[] { 3.6, 3.5, 3.4, 3.3, 3.2, 3.1, 3.0, 2.8, 2.6, 2.4 };
        table.put(key[54], vindCrit);
        
        Object[] twined = new Double[] { 1.7, 1.6, 1.5, 1.4, 1.3, 1.2, 1.1, 1.05, 1.0, 0.98 };
        table.put(key[99], twined);
        
        Object[] sleekEffect = new Double[] { 1.7, 1.6, 1.5, 1.45, 1.4, 1.35, 1.3, 1.25, 1.2, 1.15 };
        table.put(key[40], sleekEffect);
        
        Object[] shellHealth = new Double[] { 9.0, 8.0, 7.0, 7.0, 6.0, 6.0, 5.0, 5.0, 4.0, 3.0 };
        table.put(key[104], shellHealth);
        
        Object[] serpCrit = new Double[] { 11.0, 10.0, 10.0, 9.0, 9.0, 8.0, 8.0, 7.0, 6.0, 5.0 };
        table.put(key[106], serpCrit);
        
        Object[] drenchMod = new Double[] { 0.8, 0.75, 0.7, 0.65, 0.6, 0.55, 0.5, 0.4, 0.3, 0.2 };
        table.put(key[114],drenchMod);
        
        Object[] fungalDur = new Double[] { 0.8, 0.75, 0.7, 0.65, 0.6, 0.55, 0.5, 0.4, 0.3, 0.2 };
        table.put(key[76],fungalDur);
        
        Object[] seapemviShield = new Double[] { 9.0, 8.0, 7.0, 6.0, 5.0, 5.0, 5.0, 4.0, 3.0, 2.0 };
        table.put(key[95],seapemviShield);
        
        Object[] mizukiKick = new Double[] { 1.1, 1.0, 0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.2 };
        table.put(key[49],mizukiKick);

        // From here on, arrays are built inline in the put call without a local name, so the key
        // index is the only handle on each entry.
        table.put(key[5], new Double[] { 0.5, 0.2, 0.15, 0.12, 0.09, 0.06, 0.03, 0.01, 0.005, 0.001 });
        table.put(key[66], new Double[] { 18.0, 17.0, 16.0, 15.0, 14.0, 13.0, 12.0, 10.0, 8.0, 6.0 });
        table.put(key[10], new Double[] { 0.35, 0.325, 0.3, 0.275, 0.25, 0.225, 0.2, 0.15, 0.1, 0.05 });
        table.put(key[22], new Double[] { 12.5, 12.3, 12.1, 11.95, 11.8, 11.65, 11.5, 11.3, 11.05, 10.7 });
        table.put(key[116], new Double[] { 1.6, 1.5, 1.4, 1.3, 1.2, 1.1, 1.0, 0.8, 0.6, 0.4 });
        table.put(key[73], new Double[] { 23.0, 22.0, 21.0, 20.0, 19.0, 18.0, 16.0, 13.0, 10.0, 7.0 });
        table.put(key[19], new Double[] { 19.0, 18.0, 17.0, 16.0, 15.0, 14.0, 13.0, 10.0, 7.0, 4.0 });
        table.put(key[37], new Double[] { 3.0, 2.8, 2.6, 2.4, 2.2, 2.0, 1.8, 1.6, 1.4, 1.2 });
        table.put(key[112], new Double[] { 1.4, 1.35, 1.325, 1.3, 1.3, 1.25, 1.25, 1.25, 1.2, 1.2 });
        table.put(key[18], new Double[] { 8.0, 7.0, 7.0, 6.0, 6.0, 5.0, 5.0, 4.0, 3.0, 2.0 });
        // An empty array still makes containsKey true, so the lookup proceeds. Every level then
        // lands in the catch and returns null, which is the same result as an absent key.
        table.put(key[15], new Integer[] {});
        table.put(key[61], new Double[] { 0.9, 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.7, 1.9, 2.0 });
        table.put(key[71], new Double[] { 3.0, 3.0, 3.0, 3.0, 2.0, 2.0, 2.0, 2.0, 2.0, 2.0 });
        table.put(key[45], new Double[] { 21.0, 20.0, 19.0, 18.0, 17.0, 16.0, 15.0, 13.0, 11.0, 9.0 });
        table.put(key[87], new Double[] { 9.0, 8.0, 7.0, 6.0, 5.0, 4.0, 4.0, 3.0, 2.0, 1.0 });
        // Levels 8 and 9 hold 0.0, a stored value rather than a missing one.
        table.put(key[38], new Double[] { 4.0, 4.0, 3.0, 3.0, 2.0, 2.0, 1.0, 1.0, 0.0, 0.0 });
        table.put(key[98], new Integer[] {});
        table.put(key[48], new Integer[] {});
        table.put(key[7], new Double[] { 0.7, 0.65, 0.6, 0.55, 0.5, 0.45, 0.4, 0.3, 0.2, 0.1 });
        table.put(key[16], new Integer[] {});
        table.put(key[23], new Integer[] {});
        table.put(key[42], new Double[] { 1.6, 1.5, 1.4, 1.3, 1.2, 1.1, 1.0, 0.75, 0.5, 0.25 });
        table.put(key[35], new Integer[] {});
        table.put(key[109], new Integer[] {});
        table.put(key[108], new Double[] { 1.1, 1.0, 0.9, 0.8, 0.7, 0.6, 0.5, 0.4, 0.3, 0.2 });
        table.put(key[72], new Integer[] {});
        // This is the only non-empty Integer array, so its values must be cast to Integer, not
        // Double. Levels 0 to 4 give 2 and levels 5 to 9 give 1.
        table.put(key[26], new Integer[] { 2, 2, 2, 2, 2, 1, 1, 1, 1, 1 });
        table.put(key[32], new Double[] { 7.0, 6.5, 6.0, 5.5, 5.0, 4.5, 4.0, 4.0, 4.0, 3.5 });
        table.put(key[93], new Integer[] {});
        table.put(key[113], new Double[] { 10.0, 9.0, 8.0, 7.0, 6.0, 5.0, 4.0, 4.0, 3.0, 2.0 });
        table.put(key[17], new Double[] { 0.55, 0.5, 0.45, 0.4, 0.35, 0.3, 0.25, 0.2, 0.15, 0.1 });
        table.put(key[105], new Integer[] {});
        table.put(key[6], new Integer[] {});
        table.put(key[110], new Integer[] {});
        table.put(key[52], new Integer[] {});
        table.put(key[62], new Double[] { 3.4, 3.0, 2.8, 2.6, 2.4, 2.2, 2.0, 1.7, 1.4, 1.1 });
        table.put(key[14], new Integer[] {});
        table.put(key[101], new Double[] { 2.0, 1.8, 1.6, 1.4, 1.2, 1.0, 1.0, 0.8, 0.6, 0.4 });
        table.put(key[94], new Double[] { 1.3, 1.25, 1.2, 1.15, 1.1, 1.05, 1.0, 0.85, 0.6, 0.45 });
        table.put(key[60], new Double[] { 14.0, 13.0, 12.0, 11.0, 10.0, 9.0, 8.0, 6.0, 4.0, 3.0 });
        table.put(key[30], new Double[] { 7.0, 6.0, 6.0, 5.0, 4.0, 3.0, 3.0, 3.0, 2.0, 1.0 });
        table.put(key[96], new Double[] { 2.0, 1.7, 1.5, 1.4, 1.3, 1.2, 1.0, 0.8, 0.4, 0.3 });
        table.put(key[77], new Double[] { 26.0, 23.0, 20.0, 18.0, 14.0, 12.0, 10.0, 8.0, 6.0, 4.0 });
        table.put(key[33], new Double[] { 5.3, 4.9, 4.5, 4.1, 3.8, 3.4, 3.0, 2.5, 2.2, 1.9 });
        table.put(key[82], new Double[] { 28.0, 26.0, 23.0, 20.0, 18.0, 15.0, 12.0, 9.0, 7.0, 5.0 });
        table.put(key[39], new Double[] { 28.0, 26.0, 23.0, 20.0, 18.0, 15.0, 12.0, 9.0, 7.0, 5.0 });
        table.put(key[68], new Double[] { 31.0, 28.0, 26.0, 23.0, 20.0, 18.0, 15.0, 12.0, 9.0, 7.0 });

        // Re-applies the checker state when a guard is present
        if (guard == null) {
            // Without a guard, the constructor ends here with the table already complete.
            return;
        }
        // This feeds the current result of Checker.isActive() back into Checker.setActive, and it
        // runs only after every entry has been stored.
        Checker.setActive(Checker.isActive());
    }

    // Keys, decoded from the obfuscated string table
    private static final String[] key;

    static {
        // The key array is built once at class load, before any constructor or getValue call can
        // read it. It has slots 0 to 117, and 117 is the highest index the constructor uses; count
        // is the next free slot.
        String[] decoded = new String[118];
        int count = 0;
        // The loop runs two passes over a character sequence, each with its own starting part
        // length and mask. secondPart records which pass is running.
        String data = "";
        int dataLength = data.length();
        int partLength = 29;
        // pos starts at -1 because the loop increments it before reading, so the first part begins
        // at position 0.
        int pos = -1;
        int mask = 124;
        boolean secondPart = false;
        // Each iteration cuts one part, transforms it and stores it. The only exit is the break
        // after the second pass runs out of data.
        while (true) {
            pos++;
            // The part spans pos to pos + partLength - 1. A part that runs past the end of data
            // throws StringIndexOutOfBoundsException, and an exception in a static initializer
            // stops the class from loading.
            String part = data.substring(pos, pos + partLength);
            char[] chars = part.toCharArray();
            int index = 0;
            // The do-while runs its body before testing, so a zero-length part would touch
            // chars[0] and throw ArrayIndexOutOfBoundsException.
            do {
                int salt;
                // The salt cycles through seven fixed values by index % 7. Characters 0, 7 and 14
                // share one salt, characters 1, 8 and 15 share the next, and so on.
                switch (index % 7) {
                    case 0:
                        salt = 110;
                        break;
                    case 1:
                        salt = 25;
                        break;
                    case 2:
                        salt = 54;
                        break;
                    case 3:
                        salt = 39;
                        break;
                    case 4:
                        salt = 67;
                        break;
                    case 5:
                        salt = 91;
                        break;
                    default:
                        salt = 120;
                        break;
                }
                // XOR is its own inverse, so applying the same mask ^ salt at the same index again
                // would restore the input character. mask stays fixed within a pass, so only the
                // salt varies along a part.
                chars[index] = (char) (chars[index] ^ (mask ^ salt));
                index++;
            } while (index < chars.length);
            // intern() makes the key the same instance as any equal string literal. HashMap
            // compares keys with equals, so lookups work either way. count must stay below 118, or
            // this store throws.
            decoded[count++] = new String(chars).intern();
            // If the advanced pos is still inside data, the char there is read as the next part's
            // length, and the following pos++ skips it. For example, with pos 0 and partLength 29,
            // pos becomes 29, the char at 29 sets the next length, and the next part starts at 30.
            if ((pos += partLength) < dataLength) {
                partLength = data.charAt(pos);
                continue;
            }
            // When a pass runs out of data, the first pass falls through to set up the second, and
            // the second pass breaks out of the loop.
            if (secondPart) {
                break;
            }
            // Resets the reading state for the second pass with new data, starting length 27, pos
            // back to -1 and a different mask. count is not reset, so the second pass's strings
            // follow the first pass's in decoded.
            data = "";
            dataLength = data.length();
            partLength = 27;
            pos = -1;
            mask = 33;
            secondPart = true;
        }
        // key is assigned only after both passes finish. The order in which parts were read fixes
        // the index that each constructor put relies on.
        key = decoded;
    }

}
