/*
 * Part of the stand-in server (not Paper): the ItemMeta every stack gets.
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.NamespacedKey;
import org.bukkit.inventory.ItemFlag;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.persistence.PersistentDataContainer;
import org.bukkit.persistence.PersistentDataType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ItemMetaImpl implements ItemMeta {

    private Component displayName;
    private List<Component> lore;
    private Integer customModelData;
    private Boolean glintOverride;
    private EnumSet<ItemFlag> flags = EnumSet.noneOf(ItemFlag.class);
    private DataContainer data = new DataContainer();

    @Override
    public boolean hasDisplayName() {
        return displayName != null;
    }

    @Override
    @Nullable
    public Component displayName() {
        return displayName;
    }

    @Override
    public void displayName(@Nullable Component name) {
        this.displayName = name;
    }

    @Override
    public boolean hasLore() {
        return lore != null && !lore.isEmpty();
    }

    @Override
    @Nullable
    public List<Component> lore() {
        return lore == null ? null : new ArrayList<>(lore);
    }

    @Override
    public void lore(@Nullable List<Component> lines) {
        this.lore = lines == null ? null : new ArrayList<>(lines);
    }

    @Override
    @Nullable
    public List<String> getLore() {
        if (lore == null) {
            return null;
        }
        List<String> legacy = new ArrayList<>();
        for (Component line : lore) {
            legacy.add(LegacyComponentSerializer.legacySection().serialize(line));
        }
        return legacy;
    }

    @Override
    public boolean hasCustomModelData() {
        return customModelData != null;
    }

    @Override
    public int getCustomModelData() {
        if (customModelData == null) {
            throw new IllegalStateException("We don't have CustomModelData! Check hasCustomModelData first!");
        }
        return customModelData;
    }

    @Override
    public void setCustomModelData(@Nullable Integer modelData) {
        this.customModelData = modelData;
    }

    @Override
    public void addItemFlags(@NotNull ItemFlag... itemFlags) {
        Collections.addAll(flags, itemFlags);
    }

    @Override
    @NotNull
    public Set<ItemFlag> getItemFlags() {
        return Collections.unmodifiableSet(flags);
    }

    @Override
    public boolean hasEnchantmentGlintOverride() {
        return glintOverride != null;
    }

    @Override
    @NotNull
    public Boolean getEnchantmentGlintOverride() {
        if (glintOverride == null) {
            throw new IllegalStateException("The glint override is not set");
        }
        return glintOverride;
    }

    @Override
    public void setEnchantmentGlintOverride(@Nullable Boolean override) {
        this.glintOverride = override;
    }

    @Override
    @NotNull
    public PersistentDataContainer getPersistentDataContainer() {
        return data;
    }

    @Override
    @NotNull
    public ItemMetaImpl clone() {
        try {
            ItemMetaImpl copy = (ItemMetaImpl) super.clone();
            copy.lore = lore == null ? null : new ArrayList<>(lore);
            copy.flags = EnumSet.copyOf(flags);
            copy.data = data.copy();
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Values stored under namespaced keys, each checked against the type it is read back as.
     */
    static final class DataContainer implements PersistentDataContainer {

        private final Map<NamespacedKey, Object> values = new HashMap<>();

        @Override
        public <P, C> void set(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type, @NotNull C value) {
            // The value is stored exactly as given and the type's toPrimitive is never called, so
            // nothing is converted or checked on the way in as Bukkit's container does.
            values.put(key, value);
        }

        @Override
        @Nullable
        public <P, C> C get(@NotNull NamespacedKey key, @NotNull PersistentDataType<P, C> type) {
            Object value = values.get(key);
            // A stored value of another class gives null here, where Bukkit throws
            // IllegalArgumentException when the stored tag cannot be read as the requested type.
            return type.getComplexType().isInstance(value) ? type.getComplexType().cast(value) : null;
        }

        DataContainer copy() {
            DataContainer copy = new DataContainer();
            copy.values.putAll(values);
            return copy;
        }
    }
}
