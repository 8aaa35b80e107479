// Stand-in for Cobblemon's NPCClass: plain data describing a kind of NPC. The values that only the real game
// interprets (hitbox, battle configuration, interaction, party provider, variations, config, behaviours) are
// passed through untyped.
package com.cobblemon.mod.common.api.npc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;

public final class NPCClass {
    private class_2960 id;
    private class_2960 resourceIdentifier;
    private List<class_2561> names = new ArrayList<>();
    private Set<String> aspects = new HashSet<>();
    private Object hitbox;
    private float modelScale = 1.0F;
    private Object battleConfiguration;
    private Object interaction;
    private boolean canDespawn = true;
    private Map<String, Object> variations = new HashMap<>();
    private List<Object> config = new ArrayList<>();
    private Object party;
    private int skill;
    private boolean autoHealParty = true;
    private boolean randomizePartyOrder;
    private class_2960 battleTheme;
    private List<Object> behaviours = new ArrayList<>();
    private boolean movable = true;
    private boolean invulnerable;
    private boolean leashable = true;
    private boolean allowProjectileHits = true;
    private boolean hideNameTag;

    public class_2960 getId() {
        return this.id;
    }

    public void setId(class_2960 id) {
        this.id = id;
    }

    public class_2960 getResourceIdentifier() {
        return this.resourceIdentifier;
    }

    public void setResourceIdentifier(class_2960 resourceIdentifier) {
        this.resourceIdentifier = resourceIdentifier;
    }

    public void setNames(List<class_2561> names) {
        this.names = names;
    }

    public Set<String> getAspects() {
        return this.aspects;
    }

    public void setAspects(Set<String> aspects) {
        this.aspects = aspects;
    }

    public Object getHitbox() {
        return this.hitbox;
    }

    public void setHitbox(Object hitbox) {
        this.hitbox = hitbox;
    }

    public float getModelScale() {
        return this.modelScale;
    }

    public void setModelScale(float modelScale) {
        this.modelScale = modelScale;
    }

    public Object getBattleConfiguration() {
        return this.battleConfiguration;
    }

    public void setBattleConfiguration(Object battleConfiguration) {
        this.battleConfiguration = battleConfiguration;
    }

    public Object getInteraction() {
        return this.interaction;
    }

    public void setInteraction(Object interaction) {
        this.interaction = interaction;
    }

    public void setCanDespawn(boolean canDespawn) {
        this.canDespawn = canDespawn;
    }

    public Map<String, Object> getVariations() {
        return this.variations;
    }

    public void setVariations(Map<String, Object> variations) {
        this.variations = variations;
    }

    public List<Object> getConfig() {
        return this.config;
    }

    public void setConfig(List<Object> config) {
        this.config = config;
    }

    public Object getParty() {
        return this.party;
    }

    public void setParty(Object party) {
        this.party = party;
    }

    public void setSkill(int skill) {
        this.skill = skill;
    }

    public void setAutoHealParty(boolean autoHealParty) {
        this.autoHealParty = autoHealParty;
    }

    public void setRandomizePartyOrder(boolean randomizePartyOrder) {
        this.randomizePartyOrder = randomizePartyOrder;
    }

    public class_2960 getBattleTheme() {
        return this.battleTheme;
    }

    public void setBattleTheme(class_2960 battleTheme) {
        this.battleTheme = battleTheme;
    }

    public List<Object> getBehaviours() {
        return this.behaviours;
    }

    public void setBehaviours(List<Object> behaviours) {
        this.behaviours = behaviours;
    }

    public void setMovable(boolean movable) {
        this.movable = movable;
    }

    public void setInvulnerable(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public void setLeashable(boolean leashable) {
        this.leashable = leashable;
    }

    public void setAllowProjectileHits(boolean allowProjectileHits) {
        this.allowProjectileHits = allowProjectileHits;
    }

    public void setHideNameTag(boolean hideNameTag) {
        this.hideNameTag = hideNameTag;
    }
}
