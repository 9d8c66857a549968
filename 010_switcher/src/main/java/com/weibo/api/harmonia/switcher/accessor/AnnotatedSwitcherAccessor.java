/*
 * Serves switcher reads, writes and listings from a map of switcher id to description built from
 * annotated static fields. Each lookup goes through getSwitcherDesc, and the actual field access
 * is handed to FieldAccessors, which picks a type-specific accessor for the field.
 */
package com.weibo.api.harmonia.switcher.accessor;

import com.weibo.api.harmonia.switcher.SwitcherAccessor;
import com.weibo.api.harmonia.switcher.SwitcherDescription;
import com.weibo.api.harmonia.switcher.SwitcherState;
import com.weibo.api.harmonia.switcher.field.FieldAccessors;
import com.weibo.api.harmonia.switcher.field.SwitcherDesc;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class AnnotatedSwitcherAccessor implements SwitcherAccessor {

    /**
     * Keyed by switcher id and stored as given, so later changes made to the map by its owner are
     * visible here.
     */
    private final Map<String, SwitcherDesc> descriptionMap;

    public AnnotatedSwitcherAccessor(Map<String, SwitcherDesc> descriptionMap) {
        this.descriptionMap = descriptionMap;
    }

    @Override
    public SwitcherState showSwitcher(String name) throws IllegalAccessException {
        SwitcherDesc desc = getSwitcherDesc(name);
        return FieldAccessors.getSwitcher(desc.getField());
    }

    /**
     * An unknown name throws the unchecked IllegalArgumentException rather than the declared
     * IllegalAccessException.
     */
    private SwitcherDesc getSwitcherDesc(String name) {
        SwitcherDesc switcherDesc = this.descriptionMap.get(name);
        if (switcherDesc == null) {
            throw new IllegalArgumentException("switcher " + name + " not found");
        }
        return switcherDesc;
    }

    @Override
    public SwitcherState setSwitcher(String name, SwitcherState state) throws IllegalAccessException {
        SwitcherDesc desc = getSwitcherDesc(name);
        // Read before writing so the caller gets the previous state, e.g. turning a closed
        // switcher OPEN returns CLOSED.
        SwitcherState original = FieldAccessors.getSwitcher(desc.getField());
        FieldAccessors.setSwitcher(desc.getField(), state);
        return original;
    }

    @Override
    public Collection<SwitcherDescription> listSwitchers() {
        Collection<SwitcherDescription> collection = new ArrayList<SwitcherDescription>();
        for (SwitcherDesc desc : this.descriptionMap.values()) {
            SwitcherDescription description = new SwitcherDescription();
            // The listed name is the declaration id, not its name attribute, and the order follows
            // the map's iteration.
            description.setName(desc.getId());
            description.setDescription(desc.getComment());
            collection.add(description);
        }
        return collection;
    }

}
