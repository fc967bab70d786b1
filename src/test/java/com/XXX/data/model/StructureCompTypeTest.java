/*
 * Pins the StructureCompType lookups and its dictionary form. Unknown or null numbers and names
 * fall back to OTHER, and toDictionary gives entries with fixed id, number, name, type and sort
 * values.
 */
package com.XXX.data.model;

import static com.XXX.data.model.StructureCompType.*;
import static org.junit.Assert.assertEquals;

import com.XXX.base.constant.DictionaryType;
import com.XXX.base.constant.EnumDictionary;
import org.junit.Test;

public class StructureCompTypeTest {

    @Test
    public void looksUpAndListsTypes() {
        assertEquals(STEEL_BEAM, StructureCompType.valueOf(101));
        assertEquals(CAST_PILLAR, OTHER.getEnumVal(3));
        assertEquals(OTHER, StructureCompType.valueOf(50));
        assertEquals(OTHER, StructureCompType.valueOf((Integer) null));
        assertEquals(PRECAST_FRAME, getEnumByName("预制桁架"));
        // The test requires this name to map to OTHER, not to STEEL_BEAM.
        assertEquals(OTHER, getEnumByName(STEEL_BEAM.getName()));
        assertEquals(OTHER, getEnumByName(null));

        EnumDictionary d = STEEL_BEAM.toDictionary().get(0);
        assertEquals(102101, (int) d.getId());
        assertEquals(101, (int) d.getNo());
        assertEquals("梁", d.getName());
        assertEquals(DictionaryType.STRUCTURE_COMPTYPE, d.getType());
        assertEquals(11, (int) d.getSort());
        assertEquals(STEEL_BEAM, d.getEnumVal());
        assertEquals(102000, (int) CAST_PLATE.toDictionary().get(0).getId());
    }
}
