// Stand-in for Minecraft's PackRepository: the available resource packs by id and the selected ones, in order.
package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PackRepository {
    private final Set<String> available = new LinkedHashSet<>();
    private final List<String> selected = new ArrayList<>();

    public void addPack(String id) {
        this.available.add(id);
    }

    public Collection<String> getAvailableIds() {
        return List.copyOf(this.available);
    }

    public Collection<String> getSelectedIds() {
        return List.copyOf(this.selected);
    }

    public void setSelected(Collection<String> ids) {
        this.selected.clear();
        ids.stream().filter(this.available::contains).distinct().forEach(this.selected::add);
    }
}
